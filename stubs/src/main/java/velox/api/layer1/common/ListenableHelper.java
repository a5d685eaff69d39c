/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.common;

import velox.api.layer1.Layer1ApiProvider;

public class ListenableHelper {
    /** Registers the listener with the provider, which delivers to it the callbacks it implements. */
    public static void addListeners(Layer1ApiProvider provider, Object listener) {
        provider.addListener(listener);
    }
}
