/*
 * Wraps the look and feel's standard check box icon, padded by the check box margin, and paints a
 * filled square inside the box when the owning multi-state check box reports the semichecked
 * state.
 */
package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.UIManager;

class MultiStateIcon implements Icon {
    private Icon icon;
    private Insets insets;
    final guiMultiStateCheckBox checkBox;

    public MultiStateIcon(guiMultiStateCheckBox checkbox) {
        this.checkBox = checkbox;
        updateUI();
    }

    /**
     * Re-reads both values from UIManager; the check box calls this from its own updateUI so a
     * look and feel switch takes effect.
     */
    public void updateUI() {
        icon = UIManager.getIcon("CheckBox.icon");
        insets = UIManager.getInsets("CheckBox.margin");
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Shifting by the margin places the stock box inside the padded area that getIconWidth and
        // getIconHeight report.
        icon.paintIcon(c, g, x + insets.left, y + insets.top);

        if (checkBox.getState() == guiMultiStateCheckBox.STATE_SEMICHECKED) { // fill the box interior
            Color color = UIManager.getColor("CheckBox.icon.checkmarkColor"); // check mark color
            if (color == null) {
                color = new Color(33, 161, 33); // fallback when the look and feel defines none
            }

            int width = icon.getIconWidth();
            int height = icon.getIconHeight();
            // P is the gap between the fill and each edge of the box, so a 13x13 icon gets a 7x7
            // square that starts 3 pixels in.
            int P = 3;
            g.setColor(color);
            g.fillRect(x+P + insets.left, y+P + insets.top, width-P*2, height-P*2);
        }
    }

    @Override
    public int getIconWidth() {
        return icon.getIconWidth() + insets.left + insets.right;
    }

    @Override
    public int getIconHeight() {
        return icon.getIconHeight() + insets.top + insets.bottom;
    }
}
