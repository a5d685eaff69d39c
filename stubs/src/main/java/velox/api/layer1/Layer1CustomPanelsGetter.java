/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1;

import velox.gui.StrategyPanel;

public interface Layer1CustomPanelsGetter {
    StrategyPanel[] getCustomGuiFor(String alias, String indicatorName);
}
