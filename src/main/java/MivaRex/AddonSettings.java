/*
 * Holds the overlay's user-adjustable options: a map of named colors and integer limits for font
 * sizing, alert volume, display volume and minimum trade size. The annotation marks these as
 * version 1 settings and lists no older compatible versions. AddonOverlay reads the numeric values
 * through the getters on every image refresh and copies them into its own fields.
 */
package MivaRex;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import velox.api.layer1.settings.StrategySettingsVersion;

@StrategySettingsVersion(currentVersion = 1, compatibleVersions = { })
public class AddonSettings {
    private boolean enabled;
    private Map<String, Color> colors;

    public static final Color DEFAULT_BID_BG_COLOR = new Color(0, 100, 0, 128);
    public static final Color DEFAULT_ASK_BG_COLOR = new Color(100, 0, 0, 128);
    public static final Color DEFAULT_BID_FG_COLOR = new Color(255, 255, 255, 128);
    public static final Color DEFAULT_ASK_FG_COLOR = new Color(255, 255, 255, 128);
    public static final Color DEFAULT_HIGH_VOLUME_FRAME_COLOR = new Color(100, 100, 0, 128);

    // The defaults give a font range of 20 to 40 over a volume range of 20 to 40; no setter checks
    // ranges or the order of minimum and maximum.
    private int vapMinFontSize = 20;
    private int vapMaxFontSize = 40;
    private int vapMinVol = 20;
    private int vapMaxVol = 40;
    // A threshold of 0 leaves AddonOverlay's volume alerts off, and 0 for the display and trade
    // limits lets every nonzero trade through.
    private int alertThresholdVol = 0;
    private int highlightThresholdVol = 0;
    private int minDispVol = 0;
    private int minTradeSize = 0;

    public AddonSettings() {
    }

    // Copies only the enabled flag; the colors and numeric limits of the new instance keep their
    // defaults.
    public AddonSettings(AddonSettings object) {
        this.enabled = object.enabled;
    }

    public Color getColor(String colorName) {
        // Either accessor creates the map on first use, so getColor returns null for a name that
        // was never set instead of failing.
        if (colors == null) {
            colors = new HashMap<>();
        }
        return colors.get(colorName);
    }

    public void setColor(String colorName, Color color) {
        if (colors == null) {
            colors = new HashMap<>();
        }
        colors.put(colorName, color);
    }


    public int getVapMinFontSize() {
        return vapMinFontSize;
    }
    public void setVapMinFontSize(int value) { this.vapMinFontSize  = value; }

    public int getVapMaxFontSize() {
        return vapMaxFontSize;
    }
    public void setVapMaxFontSize(int value) { this.vapMaxFontSize  = value; }

    public int getVapMinVol() {return vapMinVol;}
    public void setVapMinVol(int value) { this.vapMinVol = value; }

    public int getVapMaxVol() {
        return vapMaxVol;
    }
    public void setVapMaxVol(int value) { this.vapMaxVol = value; }

    public int getAlertThresholdVol() {return alertThresholdVol;}
    public void setAlertThresholdVol(int value) { this.alertThresholdVol = value; }

    public int getHighlightThresholdVol() {return highlightThresholdVol;}
    public void setHighlightThresholdVol(int value) { this.highlightThresholdVol = value; }

    public int getMinDispVol() {return minDispVol;}
    public void setMinDispVol(int value) {this.minDispVol = value;}

    public int getMinTradeSize() {return minTradeSize;}
    public void setMinTradeSize(int value) {this.minTradeSize = value;}
}
