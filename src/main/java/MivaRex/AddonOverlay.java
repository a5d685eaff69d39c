/*
 * Draws a running tape of trade-volume labels on one instrument's heatmap canvas. Each trade that
 * onLastTrade accepts does one of two things: it adds to the volume of the current VAP when the
 * price and aggressor side match, or it archives the current icon and starts a new VAP. redraw
 * turns the VAP into an image through prepareImage, which also refreshes settings, sizes the font
 * and plays alerts. It then places the image at a fixed horizontal spot centred on the price.
 * Archived icons sit in a bounded queue and shift left by the space the newest label takes. The
 * trade, redraw and image steps all lock on this instance.
 */
package MivaRex;

import com.google.common.collect.EvictingQueue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import velox.api.layer1.common.Log;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas.CanvasIcon;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas.CompositeCoordinateBase;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas.CompositeHorizontalCoordinate;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas.CompositeVerticalCoordinate;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas.PreparedImage;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpacePainterAdapter;

// Drawable horizontal tape object
public class AddonOverlay
        implements ScreenSpacePainterAdapter {

    /* Display/alerts settings are initialized with default values,
    and then replaced with settings values if exists */
    private int warnLevel = 0;

    // Base icon size (initial values - just for sketching)
    private int iconHeight = 16;
    /**
     * prepareImage overwrites iconWidth and iconHeight with the measured text size, so these
     * starting values only matter before the first image is built.
     */
    private int iconWidth = 16;

    // Parametrize ASAP
    private int maxIcons = 200;

    // Parameters of horizontal tape
    private int widthPercent = 50;

    // Label width before the latest redraw; starts as iconWidth
    private int baseWidth = iconWidth;

    // Local copies of the display/alerts settings
    private int vapMinVol = 20;
    /**
     * These local copies are replaced from settings at the start of every prepareImage call, so a
     * change in options takes effect at the next redraw; until then onLastTrade filters with the
     * previous values.
     */
    private int vapMaxVol = 50;
    private float vapMinFontSize = 20.0F;
    private float vapMaxFontSize = 50.0F;
    private float alertThresholdVol = 50.0F;
    private float highlightThresholdVol = 50.0F;
    private int minDispVol = 0;
    private int minTradeSize = 0;

    // The colors we use to draw, must be linked with settings asap
    public static Color BID_COLOR = new Color(100,0,0,128);
    /**
     * Static, so every overlay shares these colors; prepareImage picks ASK_COLOR when the VAP's
     * hasBidTrade is set and BID_COLOR otherwise.
     */
    public static Color ASK_COLOR = new Color(0,100,0,128);
    public static Color HIGHLIGHT_COLOR = new Color(100,100,0,128);

    /**
     * Font size of the latest image, recomputed on every prepareImage call from the VAP volume.
     */
    private float currentFontSize = 18;
    public static Color BID_TEXT_COLOR = new Color(255,255,128);
    public static Color ASK_TEXT_COLOR = new Color(255,128,255);

    // Settings - all values must be extracted from here
    public AddonSettings settings = null;

    // Ring buffer of icons
    private Queue<CanvasIcon> icons = EvictingQueue.create(maxIcons);

    // Current icon, used mainly for overwrite
    private CanvasIcon currentIcon;

    // Canvas
    private final ScreenSpaceCanvas canvas;
    /**
     * Instrument alias this overlay draws for; used as the key into lastVaps and in the warning
     * log line.
     */
    private final String alias;
    /**
     * Pixel sizes reported by the canvas callbacks below; redraw reads them to place the current
     * icon, and they stay zero until the first callback arrives.
     */
    int heatmapPixelsHeight;
    int heatmapFullPixelsWidth;
    int rightOfTimelineWidth;

    // To turn off/on, use available source of such info
    boolean drawing = true;

    // One lonely value (or zero)
    VAP vap;

    public AddonOverlay(ScreenSpaceCanvas canvas, String alias,
                          Map<String, VAP> lastVaps) {
        this.canvas = canvas;
        this.alias = alias;
        // Reuses the VAP stored for this alias if there is one, otherwise starts from a fresh VAP;
        // getOrDefault does not insert it, so a fresh one is not put into the shared map.
        vap = lastVaps.getOrDefault(alias, new VAP());
    }
    @Override
    public void onHeatmapPixelsHeight(int pixelsHeight) {
        this.heatmapPixelsHeight = pixelsHeight;
    }

    @Override
    public void onHeatmapFullPixelsWidth(int heatmapFullPixelsWidth) {
        this.heatmapFullPixelsWidth = heatmapFullPixelsWidth;
    }

    @Override
    public void onRightOfTimelineWidth(int rightOfTimelineWidth) {
        this.rightOfTimelineWidth = rightOfTimelineWidth;
    }

    @Override
    public void onMoveEnd() {
        // Recomputes the current icon's position from the latest widths after the view moves;
        // archived icons keep their coordinates.
        redraw();
    }

    @Override
    public void dispose() {
        // Releases the canvas that holds every shape this overlay added.
        canvas.dispose();
    }

    // The bread and butter of the addon
    public synchronized void onLastTrade(double price, int size, boolean isBidAggressor) {

        // Zero-size trades never change the tape.
        if (size == 0) {
            return;
        }

        // minTradeSize here is the value copied from settings at the last redraw.
        if(size < minTradeSize) {
            return;
        }

        // Handling trimming required by change to widthPercent
        baseWidth = iconWidth;

        // Trade at the same level and on the same side as the current one
        if ((price == vap.price && isBidAggressor == vap.hasBidTrade)) {

            // Aggregation
            if(size >= minTradeSize ) {
                // A size at or above minTradeSize is added, as in the filter above and on a new
                // level; with the default minTradeSize of 0 every nonzero trade counts.
                vap.volume += size;
            }

            // baseWidth holds the label width before redraw and iconWidth the width after it, so
            // the shift follows the change in width: a label growing from 30 to 38 pixels gives 30
            // - 38 = -8, pushing archived icons 8 pixels left.
            if(vap.volume >= minDispVol ) {
                // Drawing (must be fast)
                redraw();

                // After redraw, only shift
                shiftIcons(baseWidth - iconWidth);
            }
        }
        // Trade at new level OR bid/ask change while still same level
        else {
            // On a new level or side, the current icon, once there is one, is archived only if its
            // volume was displayed; otherwise it stays as currentIcon and the next redraw reuses
            // that shape for the new VAP.
            if(currentIcon != null && vap.volume >= minDispVol ) {
                archiveIcon();
            }

            // The VAP is changed in place, so the instance taken in the constructor always tracks
            // the latest price and side.
            vap.price = price;
            vap.hasBidTrade = isBidAggressor;
            // A new run clears alertPlayed before its first redraw, so prepareImage alerts once the
            // run's volume reaches alertThresholdVol, whatever its first trade.
            vap.alertPlayed = false;

            if(size >= minTradeSize) {
                vap.volume = size;

                redraw();

                // If size shown, shift archived icons
                if(size >= minDispVol ) {
                    // redraw puts X1 one icon width left of X2, so this delta is minus the new
                    // label's width: a 40-pixel label shifts every archived icon by -40.
                    shiftIcons(currentIcon.getX1().compose().pixelsX - currentIcon.getX2().compose().pixelsX);
                }
            }
            else {
                vap.volume = 0;
            }
        } // if trade at new level

    } // end onLastTrade

    // Shift figures to new "swim baseline"
    private void shiftIcons(int oldDelta) {
        // Both horizontal edges of each archived icon move by the same delta, so its width is
        // kept; base and time components are reused unchanged.
        Iterator<CanvasIcon> iterator = icons.iterator();
        while (iterator.hasNext()) {
            CanvasIcon archivedIcon = iterator.next();
            CompositeHorizontalCoordinate tmpX1V
                    = archivedIcon.getX1().compose();
            CompositeHorizontalCoordinate tmpX2V
                    = archivedIcon.getX2().compose();
            tmpX1V = new CompositeHorizontalCoordinate(tmpX1V.base,
                    tmpX1V.pixelsX + oldDelta, tmpX1V.timeX);
            tmpX2V = new CompositeHorizontalCoordinate(tmpX2V.base,
                    tmpX2V.pixelsX + oldDelta, tmpX2V.timeX);
            archivedIcon.setX1(tmpX1V);
            archivedIcon.setX2(tmpX2V);
        }
    }

    private void archiveIcon() {
        // EvictingQueue drops its oldest element when an add finds it full, so that icon is
        // removed from the canvas first to keep the screen and the queue in step; with maxIcons at
        // 200, the 201st archived icon removes the first.
        if (icons.size() >= maxIcons) {
            canvas.removeShape(icons.peek());
        }
        icons.add(currentIcon);
        // Clearing currentIcon makes the next redraw create and add a new shape instead of
        // overwriting the archived one.
        currentIcon = null;
    }

    // Central method of drawing
    private synchronized void redraw() {
        // prepareImage must run first because it sets iconWidth and iconHeight, which the
        // coordinates below use.
        PreparedImage img = prepareImage(vap);
        // Basic of placement - widthPercent of widget width
        int iHeatmapPixelsWidth = widthPercent * heatmapFullPixelsWidth / 100;

        // Verify if our box overlaps with timeline, if so, move to the left of it
        int startX = heatmapFullPixelsWidth - rightOfTimelineWidth;

        // If actual width exceeds percentage offset from the left to the right, set new offset
        CompositeHorizontalCoordinate C1 = null;
        CompositeHorizontalCoordinate C2 = null;
        // The right edge goes at whichever of startX and the percentage position is larger. A
        // 1000-pixel heatmap with a 200-pixel right-of-timeline area gives startX 800, which
        // exceeds 500, so X2 is 800 and X1 is 800 minus the icon width.
        if (startX > iHeatmapPixelsWidth) {
            C1 = new CompositeHorizontalCoordinate(CompositeCoordinateBase.PIXEL_ZERO, startX - iconWidth , 0);
            C2 = new CompositeHorizontalCoordinate(CompositeCoordinateBase.PIXEL_ZERO, startX, 0);
        }
        // If not, offset by percentage
        else {
            C1 = new CompositeHorizontalCoordinate(CompositeCoordinateBase.PIXEL_ZERO, iHeatmapPixelsWidth - iconWidth, 0);
            C2 = new CompositeHorizontalCoordinate(CompositeCoordinateBase.PIXEL_ZERO, iHeatmapPixelsWidth, 0);
        }

        // Place it down, dependent on height, centered on the price
        CompositeVerticalCoordinate V1 = new CompositeVerticalCoordinate(CompositeCoordinateBase.DATA_ZERO, -iconHeight/2, vap.price);
        // DATA_ZERO with the price as its data value ties the icon to the price row, and the
        // ±iconHeight/2 pixel offsets centre it on that row.
        CompositeVerticalCoordinate V2 = new CompositeVerticalCoordinate(CompositeCoordinateBase.DATA_ZERO, iconHeight/2, vap.price);


        // Handle change of current icon
        if (drawing) {
            // With drawing off, no shape is created or updated here.
            if (currentIcon == null) {
                currentIcon = new CanvasIcon(img, C1, V1, C2, V2);
                canvas.addShape(currentIcon);
            }
            else {
                currentIcon.setImage(img);
                currentIcon.setX1(C1);
                currentIcon.setX2(C2);
            }
        }

        // After placement with respect to graph, set local bounds
        currentIcon.setY1(V1);
        // The vertical bounds are set on every call, outside the drawing check, so a price change
        // also moves an existing icon.
        currentIcon.setY2(V2);

    }

    private PreparedImage prepareImage(VAP vp) {

        // Uses the same monitor as onLastTrade and redraw; the lock is reentrant when reached from
        // redraw.
        synchronized (this) {

            // Settings changed from options
            if(settings != null ){
                // The settings values are copied on each call. With no settings object, the
                // previous local values stay, and a warning is logged only when warnLevel is 2 or
                // more.
                vapMinVol = settings.getVapMinVol();
                vapMaxVol = settings.getVapMaxVol();
                vapMinFontSize = settings.getVapMinFontSize();
                vapMaxFontSize = settings.getVapMaxFontSize();
                alertThresholdVol = settings.getAlertThresholdVol();
                highlightThresholdVol = settings.getHighlightThresholdVol();
                minDispVol = settings.getMinDispVol();
                minTradeSize = settings.getMinTradeSize();
            }
            else {
                if(warnLevel >= 2) {
                    Log.warn("MivaRex " + alias + "> \t WARNING! settings == null");
                }
            }

            // Set size of icons according to volume ( + separator)
            if(vp.volume <= vapMinVol) {
                // A volume at or below vapMinVol gets the minimum font and one at or above
                // vapMaxVol gets the maximum, so when the two limits are equal the division below
                // is never reached.
                currentFontSize = vapMinFontSize;
            }
            else if(vp.volume >= vapMaxVol) {
                currentFontSize = vapMaxFontSize;
            }
            else {
                // Linear interpolation: with volume 30, vapMinVol 20, vapMaxVol 40 and fonts from
                // 20 to 40, the size is 20 + (10 × 20) / 20 = 30.
                currentFontSize = vapMinFontSize + ((vp.volume - vapMinVol) * (vapMaxFontSize - vapMinFontSize)) / (vapMaxVol - vapMinVol);
            }

            // Alerts on threshold sections
            if(alertThresholdVol > 0) {
                // An alert plays at most once per run: alertPlayed is set as soon as the volume
                // reaches alertThresholdVol and is cleared in onLastTrade when a new run starts. A
                // threshold of 0 or less turns alerts off, and hasBidTrade decides which file plays.
                if(!vp.alertPlayed) {
                    // Alert once the volume reaches the threshold
                    if ( vp.volume >= alertThresholdVol) {
                        vp.alertPlayed=true;
                        if(vp.hasBidTrade) {
                            playSound("ask_alert.wav");
                        }
                        else {
                            playSound("bid_alert.wav");
                        }
                    }
                }
            }

            // This scratch image only supplies a Graphics2D to measure the padded volume text at
            // the chosen font size.
            BufferedImage bg = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bg.createGraphics();
            g2d.setFont(g2d.getFont().deriveFont(currentFontSize));
            // Padded with a space on each side, so a volume of 7 is drawn as " 7 ".
            String text = String.format(" %d ",vp.volume);
            int sw = g2d.getFontMetrics().stringWidth(text);
            int sh = g2d.getFontMetrics().getHeight();

            // Set new icon sizes (width depends on number of digits)
            if(vp.volume >= minDispVol) {
                // The icon width follows the text width, so more digits or a larger font widen the
                // label; a volume below minDispVol gets a 1-pixel icon.
                iconWidth = sw;
            }
            else {
                iconWidth = 1;
            }
            iconHeight = sh;

            BufferedImage image = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();

            // Must be set after image, yet before color
            graphics.setFont(graphics.getFont().deriveFont(currentFontSize));

            // Set colors dependent on aggressor
            if(vp.hasBidTrade) {
                graphics.setBackground(ASK_COLOR);
                graphics.setColor(ASK_TEXT_COLOR);
            }
            else {
                graphics.setBackground(BID_COLOR);
                graphics.setColor(BID_TEXT_COLOR);
            }

            // clearRect fills the whole icon with the background color, giving the translucent box
            // behind the text, whose baseline is then drawn 2 pixels above the bottom edge.
            graphics.clearRect(0,0, iconWidth, iconHeight);

            // Compose text, adjust for height, which is larger than FontSize
            graphics.drawString(text,0,iconHeight - 2);

            // Highlight in map: a one-pixel frame once the volume reaches a nonzero threshold
            if(highlightThresholdVol > 0 && vp.volume >= highlightThresholdVol) {
                graphics.setColor(HIGHLIGHT_COLOR);
                graphics.drawRect(0, 0, iconWidth - 1, iconHeight - 1);
            }
            graphics.drawImage(image, null, 0, 0);

            PreparedImage img = new PreparedImage(image);
            // The Graphics2D is released after the image is wrapped; the drawn pixels stay in the
            // BufferedImage.
            graphics.dispose();

            return img;
        }
        }

    // Primitive sound playing
    void playSound(String path) {
        try{
            // The sound file is looked up relative to the process's working directory. Any failure
            // is printed to standard output and no sound plays, but trade handling goes on.
            AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new File("./"+path));
            Clip clip = AudioSystem.getClip();
            clip.open(audioInputStream);
            audioInputStream.close();
            // The clip holds the sound once opened; closing it when it stops releases its line.
            clip.addLineListener(e -> {
                if(e.getType() == LineEvent.Type.STOP) {
                    clip.close();
                }
            });
            clip.start();
        }
        catch(Exception ex)
        {
            System.out.println(ex.toString());
        }
    }


} // end class AddonOverlay
