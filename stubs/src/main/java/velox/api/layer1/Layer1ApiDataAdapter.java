/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1;

import velox.api.layer1.data.TradeInfo;

public interface Layer1ApiDataAdapter {
    default void onTrade(String alias, double price, int size, TradeInfo tradeInfo) {
    }
}
