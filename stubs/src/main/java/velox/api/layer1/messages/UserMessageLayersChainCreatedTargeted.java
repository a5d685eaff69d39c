/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.messages;

/** Sent by the platform when it has built a layers chain for the given add-on class. */
public class UserMessageLayersChainCreatedTargeted {
    public final Class<?> targetClass;

    public UserMessageLayersChainCreatedTargeted(Class<?> targetClass) {
        this.targetClass = targetClass;
    }
}
