/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.colors;

public interface ColorsChangedListener {
    void onColorsChanged();
}
