/* Stand-in for the platform's Layer1 API: only the members the add-on calls. */
package velox.api.layer1.messages.indicators;

/** Stores one settings object per alias and indicator name. */
public interface SettingsAccess {
    Object getSettings(String alias, String indicatorName, Class<?> settingsClass);

    void setSettings(String alias, String indicatorName, Object settingsObject, Class<?> settingsClass);
}
