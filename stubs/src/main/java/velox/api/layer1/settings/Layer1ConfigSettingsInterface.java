/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.settings;

import velox.api.layer1.messages.indicators.SettingsAccess;

public interface Layer1ConfigSettingsInterface {
    void acceptSettingsInterface(SettingsAccess settingsAccess);
}
