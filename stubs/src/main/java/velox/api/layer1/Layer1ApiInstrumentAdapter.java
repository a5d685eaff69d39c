/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1;

import velox.api.layer1.data.InstrumentInfo;

public interface Layer1ApiInstrumentAdapter {
    default void onInstrumentAdded(String alias, InstrumentInfo instrumentInfo) {
    }
}
