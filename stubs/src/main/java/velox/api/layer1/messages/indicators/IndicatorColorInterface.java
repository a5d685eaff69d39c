/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.messages.indicators;

import java.awt.Color;

import velox.colors.ColorsChangedListener;

public interface IndicatorColorInterface {
    void set(String name, Color color);

    Color getOrDefault(String name, Color defaultColor);

    void addColorChangeListener(ColorsChangedListener listener);
}
