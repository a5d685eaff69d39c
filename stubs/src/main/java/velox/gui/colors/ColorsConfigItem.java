/* Stand-in for the platform's GUI API: only the members the add-on calls. */
package velox.gui.colors;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import velox.api.layer1.messages.indicators.IndicatorColorInterface;
import velox.colors.ColorsChangedListener;

/** One colour row: its name and a swatch that opens a colour chooser when clicked. */
public class ColorsConfigItem extends JPanel {
    public ColorsConfigItem(String name, Color defaultColor, IndicatorColorInterface colorInterface,
            ColorsChangedListener listener) {
        super(new FlowLayout(FlowLayout.LEFT));
        JLabel swatch = new JLabel("      ");
        swatch.setOpaque(true);
        swatch.setBackground(colorInterface.getOrDefault(name, defaultColor));
        swatch.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Color color = JColorChooser.showDialog(swatch, name, swatch.getBackground());
                if (color != null) {
                    colorInterface.set(name, color);
                    listener.onColorsChanged();
                    swatch.setBackground(color);
                }
            }
        });
        add(swatch);
        add(new JLabel(name));
    }
}
