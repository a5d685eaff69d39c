/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.layers.strategies.interfaces;

/** Marks an add-on that keeps indicator colours; nothing here calls its members. */
public interface Layer1IndicatorColorInterface {
}
