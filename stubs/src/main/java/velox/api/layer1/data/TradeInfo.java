/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.data;

public class TradeInfo {
    public final boolean isBidAggressor;

    public TradeInfo(boolean isBidAggressor) {
        this.isBidAggressor = isBidAggressor;
    }
}
