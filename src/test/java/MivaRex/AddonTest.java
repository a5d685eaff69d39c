/*
 * Each test attaches the add-on through the example host with instruments ES and NQ. It then
 * drives the add-on with trades, host messages, panel edits and colour changes. Afterwards it
 * inspects what the host recorded: painter messages, painters and canvases per alias, and settings
 * stored under alias/name keys. JUnit builds a new instance for each test method, so every test
 * starts with a fresh provider, settings store and add-on.
 */
package MivaRex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import host.ExampleHost;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas.CanvasIcon;
import velox.api.layer1.messages.UserMessageLayersChainCreatedTargeted;
import velox.api.layer1.messages.indicators.Layer1ApiUserMessageModifyScreenSpacePainter;
import velox.gui.StrategyPanel;

/** The add-on as the example host joins it: attaching, painters, settings, colours, finishing. */
class AddonTest {
    final ExampleHost.Provider provider = new ExampleHost.Provider();
    final ExampleHost.Settings settings = new ExampleHost.Settings();
    /**
     * attach already sends the layers-chain message for MivaRex_2, so painters and canvases for ES
     * and NQ exist before any test body runs.
     */
    final MivaRex_2 addon = ExampleHost.attach(provider, settings, List.of("ES", "NQ"));

    /**
     * Returns the last shape added to the alias's canvas; with no shapes, get(-1) throws
     * IndexOutOfBoundsException.
     */
    CanvasIcon newest(String alias) {
        List<CanvasIcon> shapes = provider.canvases.get(alias).shapes;
        return shapes.get(shapes.size() - 1);
    }

    @Test
    void layersChainForItsOwnClassAddsPainterWithItselfAsFactory() {
        assertEquals(1, provider.painterMessages.size());
        assertTrue(provider.painterMessages.get(0).isAdd);
        assertSame(addon, provider.painterMessages.get(0).screenSpacePainterFactory);

        // A message aimed at MivaRexBase, another class, must leave the count at the one add
        // message that attach caused.
        provider.userMessage(new UserMessageLayersChainCreatedTargeted(MivaRexBase.class));
        assertEquals(1, provider.painterMessages.size());
    }

    @Test
    void eachInstrumentsOverlayUsesItsOwnSettings() {
        // Only NQ's minimum font size changes and both trades are equal, so the taller NQ image
        // can come only from NQ's own settings.
        addon.getSettingsFor("NQ").setVapMinFontSize(30);
        provider.trade("ES", 100.0, 5, true);
        provider.trade("NQ", 100.0, 5, true);

        assertNotSame(provider.painters.get("ES"), provider.painters.get("NQ"));
        assertTrue(newest("NQ").getImage().getImage().getHeight() > newest("ES").getImage().getImage().getHeight());
    }

    @Test
    void eachPanelStoresItsOwnValueForItsOwnAlias() {
        addon.getSettingsFor("ES").setVapMinVol(15);
        addon.getSettingsFor("NQ").setVapMinVol(20);
        StrategyPanel[] esPanels = addon.getCustomGuiFor("ES", "MivaRex");
        addon.getCustomGuiFor("NQ", "MivaRex");
        // Component 1 of the third panel is expected to be the minimum-volume spinner, so this
        // cast depends on the panel layout.
        JSpinner esMinSize = (JSpinner) esPanels[2].getComponent(1);
        assertEquals(15, esMinSize.getValue());

        // Editing the ES spinner must store the ES settings under the host's alias + "/" + name
        // key and leave NQ with no stored entry.
        esMinSize.setValue(33);
        assertEquals(33, ((AddonSettings) settings.stored.get("ES/MivaRex")).getVapMinVol());
        assertEquals(20, addon.getSettingsFor("NQ").getVapMinVol());
        assertFalse(settings.stored.containsKey("NQ/MivaRex"));
    }

    int background(CanvasIcon icon) {
        // Masks off the alpha byte, leaving the RGB of the top-left pixel, which these tests take
        // as the label background.
        return icon.getImage().getImage().getRGB(0, 0) & 0xFFFFFF;
    }

    @Test
    void freshStartUsesDefaultColoursAndAPanelEditReachesNewLabels() {
        StrategyPanel colours = addon.getCustomGuiFor("ES", "MivaRex")[0];
        assertEquals("Highlight Color", ((JLabel) ((Container) colours.getComponent(4)).getComponent(1)).getText());

        provider.trade("ES", 100.0, 5, true);
        // With default colours, a trade with isBidAggressor true gets 0x006400 (green 100) and one
        // with false gets 0x640000 (red 100).
        assertEquals(0x006400, background(newest("ES")));
        provider.trade("ES", 101.0, 5, false);
        assertEquals(0x640000, background(newest("ES")));

        // The global indicator stores its colours under the "global" alias, and the change still
        // reaches NQ; a false trade there uses "Bid Color", so it comes out 0x0000FF.
        new GlobalColorIndicator(addon).set("Bid Color", Color.BLUE);
        assertEquals(Color.BLUE, ((AddonSettings) settings.stored.get("global/MivaRex")).getColor("Bid Color"));
        provider.trade("NQ", 102.0, 5, false);
        assertEquals(0x0000FF, background(newest("NQ")));
    }

    @Test
    void finishRemovesTheAddedPainter() {
        // finish should send a removal message; the host then disposes the painters made under
        // that message's full name, and the ES painter releases its canvas.
        addon.finish();
        Layer1ApiUserMessageModifyScreenSpacePainter removed = provider.painterMessages.get(1);
        assertFalse(removed.isAdd);
        assertEquals(provider.painterMessages.get(0).userName, removed.userName);
        assertTrue(provider.canvases.get("ES").disposed);
    }

    @Test
    void addedInstrumentIsKeptByAlias() {
        // addInstrument delivers onInstrumentAdded; no painter is made for CL because the
        // layers-chain message came earlier.
        provider.addInstrument("CL");
        assertNotNull(addon.instrumentInfos.get("CL"));
    }
}
