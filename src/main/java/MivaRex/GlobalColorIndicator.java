/*
 * Adapts MivaRex_2 to the color interface the platform's color items use, always under the
 * "global" alias, so a color applies to every instrument. Writes go through setColor, which saves
 * them and updates the overlays' static colors; reads come from the stored settings.
 */
package MivaRex;

import java.awt.Color;

import velox.api.layer1.messages.indicators.IndicatorColorInterface;
import velox.colors.ColorsChangedListener;

class GlobalColorIndicator implements IndicatorColorInterface {
    
    final MivaRex_2 addon;
    
    GlobalColorIndicator(MivaRex_2 addon) {
        this.addon = addon;
    }
    
    @Override
    public void set(String name, Color color) {
        addon.setColor("global", name, color);
    }

    @Override
    public Color getOrDefault(String name, Color defaultColor) {
        // Falls back to the caller's default, not the defaults in
        // MivaRex_2.getColor.
        Color color = addon.getSettingsFor("global").getColor(name);
        if (color == null) {
            color = defaultColor;
        }

        return color;
    }

    /**
     * Listeners are dropped, so no one is told when set changes a color.
     */
    @Override
    public void addColorChangeListener(ColorsChangedListener listener) {
        // do nothing
    }
}
