/*
 * Example host: stands in for the platform that loads the add-on. It hands MivaRex_2 a provider,
 * settings and canvases, feeds it the trades of a file and shows its settings panels; it does the
 * platform's part and no more.
 */
package host;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import MivaRex.MivaRex_2;
import velox.api.layer1.Layer1ApiAdminAdapter;
import velox.api.layer1.Layer1ApiDataAdapter;
import velox.api.layer1.Layer1ApiInstrumentAdapter;
import velox.api.layer1.Layer1ApiProvider;
import velox.api.layer1.annotations.Layer1StrategyName;
import velox.api.layer1.data.InstrumentInfo;
import velox.api.layer1.data.TradeInfo;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpacePainter;
import velox.api.layer1.messages.UserMessageLayersChainCreatedTargeted;
import velox.api.layer1.messages.indicators.Layer1ApiUserMessageModifyScreenSpacePainter;
import velox.api.layer1.messages.indicators.SettingsAccess;
import velox.gui.StrategyPanel;

public class ExampleHost {

    /** Delivers events to the registered listeners and adds or removes painters on request. */
    public static class Provider implements Layer1ApiProvider {
        public final List<Object> listeners = new ArrayList<>();
        public final Set<String> aliases = new LinkedHashSet<>();
        public final List<Layer1ApiUserMessageModifyScreenSpacePainter> painterMessages = new ArrayList<>();
        public final Map<String, ScreenSpacePainter> painters = new HashMap<>();
        public final Map<String, Canvas> canvases = new HashMap<>();
        private final Map<String, List<ScreenSpacePainter>> paintersByName = new HashMap<>();

        @Override
        public void addListener(Object listener) {
            listeners.add(listener);
        }

        @Override
        public void sendUserMessage(Object data) {
            if (!(data instanceof Layer1ApiUserMessageModifyScreenSpacePainter)) {
                return;
            }
            Layer1ApiUserMessageModifyScreenSpacePainter message = (Layer1ApiUserMessageModifyScreenSpacePainter) data;
            painterMessages.add(message);
            System.out.println("painter " + (message.isAdd ? "added: " : "removed: ") + message.userName);
            if (!message.isAdd) {
                List<ScreenSpacePainter> made = paintersByName.remove(message.fullName);
                if (made != null) {
                    made.forEach(ScreenSpacePainter::dispose);
                }
                return;
            }
            for (String alias : aliases) {
                Canvas canvas = new Canvas();
                // The factory lambda ignores the requested canvas type and returns this one canvas
                // on every call, unlike the platform's factory, which creates a new canvas of the
                // requested type on each call.
                ScreenSpacePainter painter = message.screenSpacePainterFactory
                        .createScreenSpacePainter(message.fullName, alias, type -> canvas);
                // These sizes are fixed and sent only once, when the painter is made; the platform
                // instead reports the chart's real heatmap sizes.
                painter.onHeatmapPixelsHeight(600);
                painter.onHeatmapFullPixelsWidth(1000);
                painter.onRightOfTimelineWidth(200);
                paintersByName.computeIfAbsent(message.fullName, name -> new ArrayList<>()).add(painter);
                painters.put(alias, painter);
                canvases.put(alias, canvas);
            }
        }

        public void addInstrument(String alias) {
            aliases.add(alias);
            InstrumentInfo info = new InstrumentInfo();
            deliver(Layer1ApiInstrumentAdapter.class, listener -> listener.onInstrumentAdded(alias, info));
        }

        public void userMessage(Object data) {
            deliver(Layer1ApiAdminAdapter.class, listener -> listener.onUserMessage(data));
        }

        public void trade(String alias, double price, int size, boolean isBidAggressor) {
            TradeInfo tradeInfo = new TradeInfo(isBidAggressor);
            deliver(Layer1ApiDataAdapter.class, listener -> listener.onTrade(alias, price, size, tradeInfo));
        }

        /** Calls every registered listener that implements the given callbacks. */
        private <T> void deliver(Class<T> callbacks, Consumer<T> call) {
            for (Object listener : listeners) {
                if (callbacks.isInstance(listener)) {
                    call.accept(callbacks.cast(listener));
                }
            }
        }
    }

    /** Keeps settings in memory; an object never stored is a new instance of its class. */
    public static class Settings implements SettingsAccess {
        public final Map<String, Object> stored = new HashMap<>();

        @Override
        public Object getSettings(String alias, String indicatorName, Class<?> settingsClass) {
            Object settings = stored.get(alias + "/" + indicatorName);
            if (settings != null) {
                return settings;
            }
            try {
                return settingsClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void setSettings(String alias, String indicatorName, Object settingsObject, Class<?> settingsClass) {
            stored.put(alias + "/" + indicatorName, settingsObject);
            System.out.println("settings stored for " + alias);
        }
    }

    /** Keeps the shapes added to it, in the order they were added, and drops those removed. */
    public static class Canvas implements ScreenSpaceCanvas {
        public final List<CanvasIcon> shapes = new ArrayList<>();
        public boolean disposed;

        @Override
        public void addShape(CanvasIcon shape) {
            shapes.add(shape);
        }

        @Override
        public void removeShape(CanvasIcon shape) {
            shapes.remove(shape);
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    /** Loads the add-on as the platform does, up to its painters for the given instruments. */
    public static MivaRex_2 attach(Provider provider, Settings settings, Iterable<String> aliases) {
        MivaRex_2 addon = new MivaRex_2(provider);
        addon.acceptSettingsInterface(settings);
        for (String alias : aliases) {
            provider.addInstrument(alias);
        }
        provider.userMessage(new UserMessageLayersChainCreatedTargeted(MivaRex_2.class));
        return addon;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: ExampleHost <trades file>   (lines: alias,price,size,bid|ask)");
            System.exit(2);
        }
        List<String[]> trades = new ArrayList<>();
        Set<String> aliases = new LinkedHashSet<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\s*,\\s*");
            if (fields.length != 4 || !fields[3].matches("bid|ask")) {
                throw new IllegalArgumentException("not alias,price,size,bid|ask: " + line);
            }
            trades.add(fields);
            aliases.add(fields[0]);
        }

        Provider provider = new Provider();
        MivaRex_2 addon = attach(provider, new Settings(), aliases);
        for (String[] trade : trades) {
            provider.trade(trade[0], Double.parseDouble(trade[1]), Integer.parseInt(trade[2]), trade[3].equals("bid"));
        }

        for (String alias : aliases) {
            System.out.println(alias + " labels, newest first:");
            List<ScreenSpaceCanvas.CanvasIcon> shapes = provider.canvases.get(alias).shapes;
            for (int i = shapes.size() - 1; i >= 0; i--) {
                ScreenSpaceCanvas.CanvasIcon icon = shapes.get(i);
                System.out.printf("  x %d..%d px, price %s, image %dx%d%n", icon.getX1().pixelsX, icon.getX2().pixelsX,
                        icon.getY1().dataY, icon.getImage().getImage().getWidth(), icon.getImage().getImage().getHeight());
            }
        }

        if (GraphicsEnvironment.isHeadless()) {
            addon.finish();
            return;
        }
        SwingUtilities.invokeLater(() -> show(addon, aliases));
    }

    private static void show(MivaRex_2 addon, Set<String> aliases) {
        String name = MivaRex_2.class.getAnnotation(Layer1StrategyName.class).value();
        JFrame frame = new JFrame(name);
        JTabbedPane tabs = new JTabbedPane();
        for (String alias : aliases) {
            JPanel panels = new JPanel();
            panels.setLayout(new BoxLayout(panels, BoxLayout.Y_AXIS));
            for (StrategyPanel panel : addon.getCustomGuiFor(alias, name)) {
                panels.add(panel);
            }
            tabs.addTab(alias, new JScrollPane(panels));
        }
        frame.add(new JLabel("<html>" + addon.getDescription() + "</html>"), BorderLayout.NORTH);
        frame.add(tabs, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                addon.finish();
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
}
