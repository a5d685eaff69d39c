/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.annotations;

public enum Layer1ApiVersionValue {
    VERSION2
}
