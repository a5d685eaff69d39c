/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1;

/** The platform side: takes user messages and the listeners that it delivers events to. */
public interface Layer1ApiProvider {
    void sendUserMessage(Object data);

    void addListener(Object listener);
}
