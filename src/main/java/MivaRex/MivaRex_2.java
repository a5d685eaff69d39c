/*
 * Draws a horizontal tape of trades over the chart for each instrument alias and builds the
 * settings panels that tune it. Each trade reaches onTrade, which passes it to the overlay that
 * createScreenSpacePainter registered under the same alias in the inherited overlays map. Settings
 * are loaded lazily per alias through settingsAccess and cached in settingsByAlias, so
 * acceptSettingsInterface must run before any settings lookup. The spinners are shared fields
 * rebuilt by each getCustomGuiFor, and reloadGui binds them to one alias's settings object, which
 * settingsChanged saves on each edit. Colors are stored under the pseudo-alias "global" and copied
 * into AddonOverlay's static fields.
 */
package MivaRex;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import velox.api.layer1.Layer1ApiProvider;
import velox.api.layer1.Layer1CustomPanelsGetter;
import velox.api.layer1.Layer1Descripted;
import velox.api.layer1.annotations.Layer1ApiVersion;
import velox.api.layer1.annotations.Layer1ApiVersionValue;
import velox.api.layer1.annotations.Layer1Attachable;
import velox.api.layer1.annotations.Layer1StrategyDateLicensed;
import velox.api.layer1.annotations.Layer1StrategyName;
import velox.api.layer1.common.Log;
import velox.api.layer1.data.TradeInfo;
import velox.api.layer1.layers.strategies.interfaces.Layer1IndicatorColorInterface;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvasFactory;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvasFactory.ScreenSpaceCanvasType;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpacePainter;
import velox.api.layer1.messages.indicators.IndicatorColorInterface;
import velox.api.layer1.messages.indicators.SettingsAccess;
import velox.api.layer1.settings.Layer1ConfigSettingsInterface;
import velox.colors.ColorsChangedListener;
import velox.gui.StrategyPanel;
import velox.gui.colors.ColorsConfigItem;

@Layer1Attachable
@Layer1StrategyName("Horizontal Tape Overlay")
@Layer1ApiVersion(Layer1ApiVersionValue.VERSION2)
@Layer1StrategyDateLicensed("MARKETPLACE_LICENSE_ID_PLACEHOLDER")
public class MivaRex_2 extends MivaRexBase implements 
        Layer1CustomPanelsGetter,  Layer1Descripted,
        Layer1IndicatorColorInterface,
        Layer1ConfigSettingsInterface {

    /**
     * Alpha 128 makes each default half transparent; these values serve both as the panel defaults
     * and as the fallbacks in getColor.
     */
    private final static Color defaultBidColor = new Color(100, 0, 0, 128);
    private final static Color defaultAskColor = new Color(0, 100, 0, 128);
    private final static Color defaultBidTextColor = new Color(255, 255, 255, 128);
    private final static Color defaultAskTextColor = new Color(255, 255, 255, 128);
    private final static Color defaultHighlightColor = new Color(100, 100, 0, 128);
    
    /**
     * Passed to settingsAccess.getSettings so that the stored object comes back as an
     * AddonSettings, which the cast in getSettingsFor relies on.
     */
    private final Class<?> settingsClass = AddonSettings.class;
    protected final String userReadableStrategyName = "Horizontal Time and Sales";
    /**
     * Key under which settingsAccess stores and loads settings, and the prefix of the log
     * warnings.
     */
    protected final String strategyName = "MivaRex";
    
    /**
     * A null result from settingsAccess is cached as well, but get then returns null again, so the
     * next lookup for that alias asks settingsAccess again.
     */
    private Map<String, AddonSettings> settingsByAlias = new HashMap<>();
    private SettingsAccess settingsAccess;
    protected StrategyPanel[] lastPanels;
    
    
    
    /**
     * Guards the settings cache and the spinner and listener fields; Java's intrinsic locks are
     * reentrant, so the nested calls from getCustomGuiFor into reloadGui and getSettingsFor take
     * it again without blocking.
     */
    private Object settingsLock = new Object();

    /**
     * Each getCustomGuiFor call replaces these with new spinners, so the fields always point at
     * the most recently built panels.
     */
    private JSpinner minFontSizeSpinner;
    private JSpinner maxFontSizeSpinner;
    private JSpinner minVolSpinner;
    private JSpinner maxVolSpinner;
    private JSpinner minDispVolSpinner;
    private JSpinner minTradeSizeSpinner;
    private JSpinner highlightThresholdSpinner;
    private JSpinner alertThresholdSpinner;
    
    /**
     * Kept so that reloadGui can detach the listener it added earlier before it binds a new one.
     */
    private javax.swing.event.ChangeListener minFontSizeListener;
    private javax.swing.event.ChangeListener maxFontSizeListener;
    private javax.swing.event.ChangeListener minVolListener;
    private javax.swing.event.ChangeListener maxVolListener;
    private javax.swing.event.ChangeListener minDispVolListener;
    private javax.swing.event.ChangeListener minTradeSizeListener;
    private javax.swing.event.ChangeListener highlightThresholdListener;
    private javax.swing.event.ChangeListener alertThresholdListener;
    
    private ColorsConfigItem highlightColorItem;
    private ColorsConfigItem askColorItem;
    private ColorsConfigItem bidColorItem;
    private ColorsConfigItem askTextColorItem;
    private ColorsConfigItem bidTextColorItem;

    private javax.swing.JFileChooser soundFileChooser;
    private javax.swing.JFileChooser alternateSoundFileChooser;


    public MivaRex_2(Layer1ApiProvider provider) {
        super(provider);
    }
    
    @Override
    public ScreenSpacePainter createScreenSpacePainter(String indicatorName, String indicatorAlias,
            ScreenSpaceCanvasFactory canvasFactory) {
        ScreenSpaceCanvas canvas = canvasFactory.createCanvas(ScreenSpaceCanvasType.HEATMAP);
        AddonOverlay addonOverlay = new AddonOverlay(canvas, indicatorAlias, lastVaps);
        // Map.put replaces any earlier overlay for the same alias, so onTrade and getSettingsFor
        // reach only the newest painter.
        overlays.put(indicatorAlias, addonOverlay);
        
        
        // The overlay is already registered, so a first load inside getSettingsFor attaches the
        // settings itself; the assignment below covers settings that were cached earlier, when
        // there was no overlay yet to attach them to.
        AddonSettings settings       = getSettingsFor(indicatorAlias);
        
        // These are static fields, so each new painter resets the colors for all overlays; a
        // color never stored gets its default from getColor.
        AddonOverlay.BID_COLOR = getColor("global", "Bid Color");
        AddonOverlay.ASK_COLOR = getColor("global", "Ask Color");
        AddonOverlay.BID_TEXT_COLOR = getColor("global", "Bid Text Color");
        AddonOverlay.ASK_TEXT_COLOR = getColor("global", "Ask Text Color");
        AddonOverlay.HIGHLIGHT_COLOR = getColor("global", "Highlight Color");
        
        if(addonOverlay != null)
            addonOverlay.settings = settings;
        else
            System.out.println("\n\nERROR: addonOverlay is null!\n");
        
        
        return addonOverlay;
    }
    
    @Override
    public StrategyPanel[] getCustomGuiFor(String alias, String name) {
        // Held for the whole build so that reloadGui and the listener fields cannot be changed
        // midway by another panel request.
        synchronized(settingsLock) {
            // The result is discarded; the call only makes sure this alias's settings are loaded
            // into the cache.
            getSettingsFor(alias);

            final StrategyPanel colorPanel = new StrategyPanel("Color Settings (global)");
            final StrategyPanel iconPanel = new StrategyPanel("Icon Settings (global)");
            final StrategyPanel soundPanel = new StrategyPanel("Sound Settings (global)");
            final StrategyPanel volumePanel = new StrategyPanel("Volume Thresholds (per instrument)");

            // One adapter and one listener are shared by all five color items, and both act on the
            // "global" alias, so these colors are the same for every instrument.
            final IndicatorColorInterface colorInterface = new GlobalColorIndicator(this);
            final ColorsChangedListener colorsChangedListener = new OverlayColorsListener(this);

            // Initial values 10 and 40 in the range 1 to 1000; reloadGui below replaces them with
            // the stored values.
            minFontSizeSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 1000, 1));
            maxFontSizeSpinner = new JSpinner(new SpinnerNumberModel(40, 1, 1000, 1));

            // Volume spinners accept 0 to 10000 in steps of 1.
            minVolSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 10000, 1));
            maxVolSpinner = new JSpinner(new SpinnerNumberModel(40, 0, 10000, 1));
            minDispVolSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 1));
            minTradeSizeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 1));
            highlightThresholdSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 1));
            alertThresholdSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 1));
            

            soundFileChooser = new JFileChooser();
            alternateSoundFileChooser = new JFileChooser();

            // Each item name must match a case in setColor and getColor, or the color is logged as
            // unknown and gets no fallback.
            bidColorItem = new ColorsConfigItem("Bid Color", defaultBidColor, colorInterface,
                    colorsChangedListener);
            askColorItem = new ColorsConfigItem("Ask Color", defaultAskColor, colorInterface,
                    colorsChangedListener);
            bidTextColorItem = new ColorsConfigItem("Bid Text Color", defaultBidTextColor, colorInterface,
                    colorsChangedListener);
            askTextColorItem = new ColorsConfigItem("Ask Text Color", defaultAskTextColor, colorInterface,
                    colorsChangedListener);
            highlightColorItem = new ColorsConfigItem("Highlight Color", defaultHighlightColor, colorInterface,
                    colorsChangedListener);

            // Must run after every spinner above exists, since it dereferences each one to load
            // its stored value and bind its listener.
            this.reloadGui(alias);
            
            
            // One constraints object is reused for every panel; GridBagLayout keeps its own copy
            // of the constraints on each add, so changing c afterwards does not move components
            // already placed.
            GridBagConstraints c = new java.awt.GridBagConstraints();
            c.gridx = 0;
            // Weight 1 with horizontal fill stretches each component to the panel's width.
            c.weightx = 1;
            c.insets = new Insets(5, 5, 5, 5);
            c.fill = GridBagConstraints.HORIZONTAL;
            int index;


            // color panel;
            colorPanel.setLayout(new java.awt.GridBagLayout());
            index = 0;

            // Rows 0 to 4 stack the five color items vertically.
            c.gridy = index++;
            colorPanel.add(bidColorItem, c);

            c.gridy = index++;
            colorPanel.add(askColorItem, c);

            c.gridy = index++;
            colorPanel.add(bidTextColorItem, c);

            c.gridy = index++;
            colorPanel.add(askTextColorItem, c);

            c.gridy = index++;
            colorPanel.add(highlightColorItem, c);

            // icon panel (row index continues from the color panel)
            iconPanel.setLayout(new java.awt.GridBagLayout());
            // index is not reset here, so the icon row sits at gridy 5 in its own panel;
            // GridBagLayout packs empty rows, so it still renders at the top.
            c.gridy = index++;

            // One row with five columns: caption, "Min:", minimum spinner, "Max:", maximum
            // spinner.
            c.gridx = 0;
            iconPanel.add(new JLabel("Icon Fontsize"), c);
            c.gridx = 1;
            iconPanel.add(new JLabel("Min:"), c);
            c.gridx = 2;
            iconPanel.add(minFontSizeSpinner, c);
            c.gridx = 3;
            iconPanel.add(new JLabel("Max:"), c);
            c.gridx = 4;
            iconPanel.add(maxFontSizeSpinner, c);

            // sound panel
            soundPanel.setLayout(new java.awt.GridBagLayout());
            index = 0;

            // Column is reset because the icon row left gridx at 4.
            c.gridx = 0;
            c.gridy = index++;
            
            
            
            JTextArea inputArea = new javax.swing.JTextArea(""
                    + "This version has no GUI settings for sound file selection. To play alert sound, copy your own wave files in Bookmap's Config directory "
                    + "and name them bid_alert.wav and ask_alert.wav. Those files will be played when volume is above non zero sound alert threshold." 
            );

            // Without wrapping, the long instruction text would stay on a single line and widen
            // the panel.
            inputArea.setLineWrap(true);
            inputArea.setWrapStyleWord(true);
            soundPanel.add(inputArea, c);
             
            // volume panel
            volumePanel.setLayout(new java.awt.GridBagLayout());
            index = 0;

            c.gridx = 0;
            c.gridy = index++;
            
            c.gridx = 0;
            volumePanel.add(new JLabel("Min Size"), c);
            
            c.gridx = 1;
            volumePanel.add(minVolSpinner, c);
            
            // Each following row puts a label in column 0 and its spinner in column 1, giving six
            // rows, 0 to 5.
            c.gridy = index++;
            c.gridx = 0;
            volumePanel.add(new JLabel("Max Size"), c);
            
            c.gridx = 1;
            volumePanel.add(maxVolSpinner, c);
            
            c.gridy = index++;
            c.gridx = 0;
            volumePanel.add(new JLabel("Minimal Diplayed Volume"), c);
            
            c.gridx = 1;
            volumePanel.add(this.minDispVolSpinner, c);
            
            c.gridy = index++;
            c.gridx = 0;
            volumePanel.add(new JLabel("Minimal Trade Size"), c);
            
            c.gridx = 1;
            volumePanel.add(this.minTradeSizeSpinner, c);
            
            c.gridy = index++;
            c.gridx = 0;
            volumePanel.add(new JLabel("Highlight in Map"), c);
            
            c.gridx = 1;
            volumePanel.add(this.highlightThresholdSpinner, c);
            
            c.gridy = index++;
            c.gridx = 0;
            volumePanel.add(new JLabel("Sound Alert"), c);
            
            c.gridx = 1;
            volumePanel.add(this.alertThresholdSpinner, c);
        
        
            // The volume panel comes before the sound panel here even though it was built after
            // it. The array is kept so that reloadGui can repaint these panels.
            lastPanels = new StrategyPanel[] {colorPanel, iconPanel, volumePanel, soundPanel};
            
            return lastPanels;
        }
    }
    
    /**
     * Returns the cached settings for an alias, loading them on first use and attaching them to
     * the alias's overlay if one is registered. If settingsAccess yields null, null is returned.
     */
    protected  AddonSettings getSettingsFor(String alias) {
        synchronized(settingsLock) {
            AddonSettings settings = settingsByAlias.get(alias);

            if(settings == null) {
                settings = (AddonSettings) settingsAccess.getSettings(alias, strategyName, settingsClass);

                if(settings == null)
                    System.out.println("\n\nWARNING: settings for alias: " + alias + " is still null\n\n");
                
                settingsByAlias.put(alias, settings);
                
                // When the settings are loaded before a painter exists, for example by opening the
                // panels first, there is no overlay yet; createScreenSpacePainter attaches the
                // settings once it registers one.
                AddonOverlay overlay = overlays.get(alias);
                
                if(overlay == null) {
                    System.out.print("\n\n");
                    System.out.println("WARNING: overlay is null pointer!");
                    System.out.println("while overlays is object: " + overlays);
                    System.out.print("\n\n");
                } else {
                   overlay.settings = settings;
                }
            }       

                
            return settings;
        }
    }
    
    
    
    @Override
    public void acceptSettingsInterface(SettingsAccess settingsAccess) 
    {
        // Every settings lookup dereferences this field, so the platform must call this method
        // before any panel, painter or color request.
        this.settingsAccess = settingsAccess;
    }
    
    /**
     * Copies stored values into the spinners and rebinds their listeners to this alias's settings
     * object. Each listener reads the spinner that fired it, so spinners of panels opened later
     * for other aliases do not change what it stores.
     */
    protected void reloadGui(String alias) {
        synchronized(settingsLock) {
            AddonSettings settings = getSettingsFor(alias);

            // Removing first means that setValue, which fires change events, cannot reach the
            // listener bound earlier and write the loaded value back. Adding the new listener only
            // after setValue keeps loading from calling settingsChanged. On the first run the
            // field is null, which Swing ignores when removing.
            minFontSizeSpinner.removeChangeListener(minFontSizeListener);
            minFontSizeSpinner.setValue(settings.getVapMinFontSize());
            minFontSizeListener = e -> {
                // The models were built from int arguments, so getValue returns an Integer and the
                // cast holds; the lambda captures this call's alias and settings object.
                settings.setVapMinFontSize((Integer) ((JSpinner) e.getSource()).getValue());
                settingsChanged(alias, settings);
            };
            minFontSizeSpinner.addChangeListener(minFontSizeListener);

            maxFontSizeSpinner.removeChangeListener(maxFontSizeListener);
            maxFontSizeSpinner.setValue(settings.getVapMaxFontSize());
            maxFontSizeListener = e -> {
                settings.setVapMaxFontSize((Integer) ((JSpinner) e.getSource()).getValue());
                settingsChanged(alias, settings);
            };
            maxFontSizeSpinner.addChangeListener(maxFontSizeListener);

            minVolSpinner.removeChangeListener(minVolListener);
            minVolSpinner.setValue(settings.getVapMinVol());
            minVolListener = e -> {
                settings.setVapMinVol((Integer) ((JSpinner) e.getSource()).getValue());
                settingsChanged(alias, settings);
            };
            minVolSpinner.addChangeListener(minVolListener);

            maxVolSpinner.removeChangeListener(maxVolListener);
            maxVolSpinner.setValue(settings.getVapMaxVol());
            maxVolListener = e -> {
                settings.setVapMaxVol((Integer) ((JSpinner) e.getSource()).getValue());
                settingsChanged(alias, settings);
            };
            maxVolSpinner.addChangeListener(maxVolListener);

            minDispVolSpinner.removeChangeListener(minDispVolListener);
            minDispVolSpinner.setValue(settings.getMinDispVol());
            minDispVolListener = e -> {
                settings.setMinDispVol((Integer) ((JSpinner) e.getSource()).getValue());
                settingsChanged(alias, settings);
            };
            minDispVolSpinner.addChangeListener(minDispVolListener);
            
            
            minTradeSizeSpinner.removeChangeListener(minTradeSizeListener);
            minTradeSizeSpinner.setValue(settings.getMinTradeSize());
            minTradeSizeListener = e -> {
                settings.setMinTradeSize((Integer) ((JSpinner) e.getSource()).getValue());
                settingsChanged(alias, settings);
            };
            minTradeSizeSpinner.addChangeListener(minTradeSizeListener);

            alertThresholdSpinner.removeChangeListener(alertThresholdListener);
            alertThresholdSpinner.setValue(settings.getAlertThresholdVol());
            alertThresholdListener = e -> {
                settings.setAlertThresholdVol((Integer) ((JSpinner) e.getSource()).getValue());
                settingsChanged(alias, settings);
            };
            alertThresholdSpinner.addChangeListener(alertThresholdListener);
            
            



            highlightThresholdSpinner.removeChangeListener(highlightThresholdListener);
            highlightThresholdSpinner.setValue(settings.getHighlightThresholdVol());
            highlightThresholdListener = e -> {
                settings.setHighlightThresholdVol((Integer) ((JSpinner) e.getSource()).getValue());
                settingsChanged(alias, settings);
            };
            highlightThresholdSpinner.addChangeListener(highlightThresholdListener);
            
            

            // On the first getCustomGuiFor call lastPanels is still null, because it is only set
            // after reloadGui returns; on later calls the panels returned last time are refreshed.
            if (lastPanels == null)
                return;

            for (StrategyPanel panel : lastPanels) {
                panel.invalidate();
                panel.repaint();
            }
        } // synchronized
        
    } // method
    
    
    /**
     * Saves the whole settings object for the alias under strategyName, using the object's runtime
     * class as the settings type.
     */
    protected void settingsChanged(String alias, AddonSettings settings) {
        synchronized(settingsLock) {
                // Only makes sure the alias has a cache entry; the settings passed in are what
                // gets saved.
                getSettingsFor(alias);
                settingsAccess.setSettings(alias, strategyName, settings, settings.getClass());
        }
    }
    
    
    /**
     * Stores the color in the alias's settings and saves them, then copies it into the matching
     * static overlay field so the next repaint uses it without creating a new painter.
     */
    public void setColor(String alias, String name, Color color) {
        AddonSettings settings = getSettingsFor(alias);
        
        settings.setColor(name, color);
        settingsChanged(alias, settings);
        
        switch(name) {
            case "Bid Color"        : AddonOverlay.BID_COLOR        = color; break;
            case "Ask Color"        : AddonOverlay.ASK_COLOR        = color; break;
            case "Bid Text Color"   : AddonOverlay.BID_TEXT_COLOR   = color; break;
            case "Ask Text Color"   : AddonOverlay.ASK_TEXT_COLOR   = color; break;
            case "Highlight Color"  : AddonOverlay.HIGHLIGHT_COLOR   = color; break;
            // An unknown name is still stored and saved; only the overlay field update is skipped.
            default: Log.warn(strategyName + ": unknown color name " + name);
        }
    }
    
    /**
     * Every color the panel offers has a fallback here; an unknown name is logged and returns gray.
     */
    public Color getColor(String alias, String name) {
        // Example: if "Ask Color" was never set, the settings return null and the result is
        // defaultAskColor, (0, 100, 0, 128).
        Color color = getSettingsFor(alias).getColor(name);
        if (color == null) {
            switch(name) {
                case "Bid Color" : color = defaultBidColor; break;
                case "Ask Color" : color = defaultAskColor; break;
                case "Bid Text Color" : color = defaultBidTextColor; break;
                case "Ask Text Color" : color = defaultAskTextColor; break;
                case "Highlight Color" : color = defaultHighlightColor; break;

                default:
                    Log.warn(strategyName + ": unknown color name " + name);
                    color = Color.GRAY;
            }
        }
        return color;
    }
    
    
    /**
     * A no-op, so any registered listener is never called.
     */
    public void addColorChangeListener(ColorsChangedListener listener) {
        // do nothing
    }
    
    @Override
    public void onTrade(String alias, double price, int size, TradeInfo tradeInfo) {
        // Trades for an alias with no registered painter are dropped; isBidAggressor tells the
        // overlay which side started the trade.
        AddonOverlay overlay = overlays.get(alias);
        
        if(overlay != null)
            overlay.onLastTrade(price, size, tradeInfo.isBidAggressor);
    }
    
    @Override
    public String getDescription() {
        return "horizontal tape overlay - pro: addon version 1.4-beta3<br>\n" +
                "for support or feedbacks mailto:support@tapetools.example";
    } 
}
