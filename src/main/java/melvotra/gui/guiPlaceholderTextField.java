/*
 * Paints a hint string in the disabled text color over the field after its normal painting, but
 * only while the field's text is empty and a non-empty placeholder is set.
 */
package melvotra.gui;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

// text field that shows a hint text while empty
public class guiPlaceholderTextField extends guiTextField {

    private String placeholder;

    public guiPlaceholderTextField() {
        super();
    }

    public guiPlaceholderTextField(String placeholder) {
        super();
        setPlaceholder(placeholder);
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String s) {
        placeholder = s;
    }

    @Override
    protected void paintComponent(Graphics pG) {
        super.paintComponent(pG);

        if (placeholder != null && placeholder.length() > 0 && getText().length() == 0) {
            Graphics2D g = (Graphics2D)pG;

            FontMetrics fm = pG.getFontMetrics();
            // Text starts at the left inset, and the baseline centers the font's line height
            // vertically. For example, a height of 24, a font height of 16 and an ascent of 12
            // give y = (24 - 16) / 2 + 12 = 16.
            int x = getInsets().left;

            // vertically centered baseline
            int y = (int)((getHeight() - fm.getHeight()) * 0.5) + fm.getAscent();

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            pG.setColor(getDisabledTextColor());

            pG.drawString(placeholder, x,y);
        }
    }
}
