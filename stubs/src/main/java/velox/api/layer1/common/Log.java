/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.common;

public class Log {
    public static void warn(String message) {
        System.err.println("WARN " + message);
    }
}
