/*
 * Each test drives the ES overlay of a freshly attached add-on with trades and checks the labels
 * on its canvas. The tests cover how trades at one price and side build up the current label, and
 * how a new price or side archives it and shifts older labels left. They also cover the size
 * filters, font growth, the highlight frame, sound alerts and placement after view callbacks. One
 * test builds an overlay outside the host so it can record the sounds it would play.
 */
package MivaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.ExampleHost;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas.CanvasIcon;

/** The trade tape of one instrument: labels, filters, highlight, alerts and placement. */
class TapeTest {
    final ExampleHost.Provider provider = new ExampleHost.Provider();
    final MivaRex_2 addon = ExampleHost.attach(provider, new ExampleHost.Settings(), List.of("ES"));
    /**
     * This is the canvas's own list, so it shows every later add and remove.
     */
    final List<CanvasIcon> shapes = provider.canvases.get("ES").shapes;
    /**
     * Cast so the tests can read the aggregated volume and call the view callbacks directly.
     */
    final AddonOverlay overlay = (AddonOverlay) provider.painters.get("ES");

    static BufferedImage image(CanvasIcon icon) {
        return icon.getImage().getImage();
    }

    @Test
    void tradesAggregateAtOneLevelAndANewPriceOrSideArchivesAndShifts() {
        provider.trade("ES", 100.0, 5, true);
        CanvasIcon first = shapes.get(0);
        assertEquals(800, first.getX2().pixelsX);
        // Same price and side: the volume 5 + 3 = 8 goes into the one existing label, so the shape
        // count stays 1.
        provider.trade("ES", 100.0, 3, true);
        assertEquals(8, overlay.vap.volume);
        assertEquals(1, shapes.size());

        // A new price archives the 100.0 label, then the same price on the other side archives
        // again, giving three shapes.
        provider.trade("ES", 101.0, 7, true);
        provider.trade("ES", 101.0, 7, false);
        assertEquals(3, shapes.size());
        int newWidths = image(shapes.get(1)).getWidth() + image(shapes.get(2)).getWidth();
        // The first label's right edge moves left by the widths of the two newer labels, and its
        // left edge sits one image width further left.
        assertEquals(800 - newWidths, first.getX2().pixelsX);
        assertEquals(800 - newWidths - image(first).getWidth(), first.getX1().pixelsX);
        // The newest shape is the current label, placed by price on the vertical data axis.
        assertEquals(101.0, shapes.get(2).getY1().dataY);
    }

    @Test
    void tradeForAnInstrumentWithoutPainterIsDropped() {
        // CL has no painter, so the trade must be dropped without an exception and without
        // touching the ES canvas.
        assertDoesNotThrow(() -> provider.trade("CL", 70.0, 5, true));
        assertTrue(shapes.isEmpty());
    }

    @Test
    void fontGrowsFromMinToMaxVolume() {
        provider.trade("ES", 100.0, 20, true);
        provider.trade("ES", 101.0, 40, true);
        assertTrue(image(shapes.get(1)).getHeight() > image(shapes.get(0)).getHeight());
    }

    @Test
    void onlyTheNewest200ArchivedLabelsStay() {
        provider.trade("ES", 100.0, 1, true);
        CanvasIcon oldest = shapes.get(0);
        // Trades at 100.0, then 101.0 through 301.0, give 202 labels: 201 archived plus the
        // current one. Keeping only 200 archived drops the 100.0 label and leaves 201 shapes.
        for (int i = 1; i <= 201; i++) {
            provider.trade("ES", 100.0 + i, 1, true);
        }
        assertEquals(201, shapes.size());
        assertFalse(shapes.contains(oldest));
    }

    @Test
    void minimalTradeSizeCountsEqualTradesAndIgnoresSmallerOnes() {
        addon.getSettingsFor("ES").setMinTradeSize(5);
        provider.trade("ES", 100.0, 5, true);
        provider.trade("ES", 100.0, 5, true);
        // With a minimum of 5, both trades of 5 count (5 + 5 = 10) and the trade of 4 is ignored.
        provider.trade("ES", 100.0, 4, true);
        assertEquals(10, overlay.vap.volume);
    }

    @Test
    void volumeBelowMinimalDisplayedVolumeGetsNoVisibleLabel() {
        addon.getSettingsFor("ES").setMinDispVol(10);
        provider.trade("ES", 100.0, 5, true);
        // A volume of 5, below the minimum of 10, still adds a shape, but its image is only 1
        // pixel wide.
        assertEquals(1, image(shapes.get(0)).getWidth());
    }

    static boolean framed(CanvasIcon icon, Color color) {
        BufferedImage image = image(icon);
        // Samples a pixel on the left edge at mid-height and the bottom-right corner, both on the
        // frame, comparing full ARGB values.
        return image.getRGB(0, image.getHeight() / 2) == color.getRGB()
                && image.getRGB(image.getWidth() - 1, image.getHeight() - 1) == color.getRGB();
    }

    @Test
    void labelReachingTheHighlightThresholdIsFramed() {
        addon.getSettingsFor("ES").setHighlightThresholdVol(10);
        new GlobalColorIndicator(addon).set("Highlight Color", Color.MAGENTA);
        provider.trade("ES", 100.0, 12, true);
        // The 101.0 trade archives the 12-lot label, so the frame must survive archiving; the
        // 5-lot label stays below the threshold of 10.
        provider.trade("ES", 101.0, 5, true);
        assertTrue(framed(shapes.get(0), Color.MAGENTA));
        assertFalse(framed(shapes.get(1), Color.MAGENTA));
    }

    @Test
    void eachRunAlertsOnceWhenItsVolumeReachesTheThreshold() {
        List<String> played = new ArrayList<>();
        // Built directly with a host canvas and an empty map, outside the add-on, so its settings
        // are assigned by hand. playSound is overridden to record paths instead of playing them.
        AddonOverlay alerting = new AddonOverlay(new ExampleHost.Canvas(), "ES", new HashMap<>()) {
            @Override
            void playSound(String path) {
                played.add(path);
            }
        };
        alerting.settings = new AddonSettings();
        alerting.settings.setAlertThresholdVol(50);
        // With a threshold of 50, the 60 at 100.0 alerts, and the extra 10 makes 70 in the same
        // run with no second alert. The 70 at 101.0 starts a new run and alerts. At 102.0, 30
        // stays below the threshold and the next 30 brings it to 60, which alerts. True trades
        // give ask_alert.wav and false ones bid_alert.wav.
        alerting.onLastTrade(100.0, 60, true);
        alerting.onLastTrade(100.0, 10, true);
        alerting.onLastTrade(101.0, 70, true);
        alerting.onLastTrade(102.0, 30, false);
        alerting.onLastTrade(102.0, 30, false);
        assertEquals(List.of("ask_alert.wav", "ask_alert.wav", "bid_alert.wav"), played);
    }

    @Test
    void viewCallbacksPlaceTheCurrentLabelAndDisposeReleasesTheCanvas() {
        provider.trade("ES", 100.0, 5, true);
        assertEquals(800, shapes.get(0).getX2().pixelsX);
        // After a wider right-of-timeline area and a move end, the current label's right edge is
        // expected at 500 px, with its left edge one image width to the left.
        overlay.onRightOfTimelineWidth(600);
        overlay.onMoveEnd();
        assertEquals(500, shapes.get(0).getX2().pixelsX);
        assertEquals(500 - image(shapes.get(0)).getWidth(), shapes.get(0).getX1().pixelsX);

        // dispose must release the canvas the painter was given.
        overlay.dispose();
        assertTrue(provider.canvases.get("ES").disposed);
    }
}
