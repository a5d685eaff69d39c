/*
 * Connects the platform's data feed to per-instrument overlays. When the platform reports a layers
 * chain created for this class, this object registers itself as a screen-space painter factory.
 * The platform then calls createScreenSpacePainter for each instrument, and each resulting overlay
 * is stored by alias. Trades are routed to the matching overlay, and finish asks the platform to
 * remove every painter registered here.
 */
package MivaRex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import velox.api.layer1.Layer1ApiAdminAdapter;
import velox.api.layer1.Layer1ApiDataAdapter;
import velox.api.layer1.Layer1ApiFinishable;
import velox.api.layer1.Layer1ApiInstrumentAdapter;
import velox.api.layer1.Layer1ApiProvider;
import velox.api.layer1.common.ListenableHelper;
import velox.api.layer1.data.InstrumentInfo;
import velox.api.layer1.data.TradeInfo;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvas;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvasFactory;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpaceCanvasFactory.ScreenSpaceCanvasType;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpacePainter;
import velox.api.layer1.layers.strategies.interfaces.ScreenSpacePainterFactory;
import velox.api.layer1.messages.UserMessageLayersChainCreatedTargeted;
import velox.api.layer1.messages.indicators.Layer1ApiUserMessageModifyScreenSpacePainter;

public class MivaRexBase
        implements Layer1ApiAdminAdapter, Layer1ApiDataAdapter, Layer1ApiFinishable, Layer1ApiInstrumentAdapter, ScreenSpacePainterFactory {

    // Last volume-at-price per instrument alias
    protected Map<String, VAP> lastVaps = Collections.synchronizedMap(new HashMap<>());

    private Layer1ApiProvider provider;
    /**
     * Both name maps are guarded by locking on userNamesByFullName, in addIndicator and in finish.
     */
    private Map<String, String> userNamesByFullName = new HashMap<>();
    private Map<String, String> fullNamesByUserName = new HashMap<>();

    protected Map<String, AddonOverlay> overlays = Collections.synchronizedMap(new HashMap<>());
    public Map<String, InstrumentInfo> instrumentInfos = Collections.synchronizedMap(new HashMap<>());

    public MivaRexBase(Layer1ApiProvider provider) {
        this.provider = provider;

        // Registers this object for the adapter callbacks it implements, such as trades,
        // instrument additions and user messages.
        ListenableHelper.addListeners(provider, this);
    }

    @Override
    public void finish() {
        synchronized (userNamesByFullName) {
            for (String userName : userNamesByFullName.values()) {
                Layer1ApiUserMessageModifyScreenSpacePainter messageRemoveIndicator =
                        Layer1ApiUserMessageModifyScreenSpacePainter.builder(MivaRexBase.class, userName).setIsAdd(false).build();
                provider.sendUserMessage(messageRemoveIndicator);
            }
        }
    }

    private Layer1ApiUserMessageModifyScreenSpacePainter createPainterMessage(String userName) {
        return Layer1ApiUserMessageModifyScreenSpacePainter.builder(MivaRexBase.class, userName)
                .setIsAdd(true)
                .setScreenSpacePainterFactory(this)
                .build();
    }

    @Override
    public void onUserMessage(Object data) {
        // Requires an exact message class match, and the target must equal this object's runtime
        // class, so the indicator is added only for chains built for this addon.
        if (data.getClass() == UserMessageLayersChainCreatedTargeted.class) {
            if (((UserMessageLayersChainCreatedTargeted) data).targetClass == this.getClass()) {
                addIndicator();
            }
        }
    }

    public void addIndicator() {
        Layer1ApiUserMessageModifyScreenSpacePainter messageAddIndicator = createPainterMessage("Horizontal Tape Overlay");
        synchronized (userNamesByFullName) {
            // The names are recorded before the message is sent so that finish can later remove
            // the painter by its user name.
            userNamesByFullName.put(messageAddIndicator.fullName, messageAddIndicator.userName);
            fullNamesByUserName.put(messageAddIndicator.userName, messageAddIndicator.fullName);
        }
        provider.sendUserMessage(messageAddIndicator);
    }

    @Override
    public ScreenSpacePainter createScreenSpacePainter(String indicatorName, String instrumentAlias, ScreenSpaceCanvasFactory containerFactory) {
        ScreenSpaceCanvas canvas = containerFactory.createCanvas(ScreenSpaceCanvasType.HEATMAP);

        // Every call makes a new canvas and overlay; putting one under an alias already present
        // replaces the stored overlay, so later trades go only to the newest one.
        AddonOverlay overlayHandle = new AddonOverlay(canvas, instrumentAlias, lastVaps);
        overlays.put(instrumentAlias, overlayHandle);
        return overlayHandle;
    }

    @Override
    public void onInstrumentAdded(String alias, InstrumentInfo instrumentInfo) {
        // Instrument info is kept by alias as instruments are added.
        instrumentInfos.put(alias, instrumentInfo);
    }

    @Override
    public void onTrade(String alias, double price, int size, TradeInfo tradeInfo) {
    // Ignore trades of instruments without an overlay
    AddonOverlay overlay = overlays.get(alias);
        // Trades that arrive before a painter exists for the alias are dropped, not buffered.
        if (overlay == null) {
             return;
        }

        // Only the aggressor side is passed on; no other TradeInfo field reaches the overlay.
        overlay.onLastTrade(price, size, tradeInfo.isBidAggressor);
    }

}
