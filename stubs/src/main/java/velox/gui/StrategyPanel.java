/* Stand-in for the platform's GUI API: only the members the add-on calls. */
package velox.gui;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** A settings panel framed with its title. */
public class StrategyPanel extends JPanel {
    public StrategyPanel(String title) {
        setBorder(BorderFactory.createTitledBorder(title));
    }
}
