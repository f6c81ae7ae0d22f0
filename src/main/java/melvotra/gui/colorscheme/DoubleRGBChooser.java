/*
 * Adds an RGB tab to a Swing color chooser, with three number fields for red, green and blue, each
 * in 0 to 1. updateChooser copies model changes into the fields. Each valid keystroke in a field
 * builds an opaque Color from all three fields and sets it on the selection model, and
 * d_pauseUpdate keeps that change from being written back into the fields being typed in.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.util.ColorPool;
import melvotra.util.DoubleVR;

/** Color chooser panel lets user edit RGB values of the selected color in the ColorSelectionModel.
 * */
public class DoubleRGBChooser extends AbstractColorChooserPanel
{
    private static final long serialVersionUID = 5773815173008426480L;
    guiDoubleField d_red;

    guiDoubleField d_green;

    guiDoubleField d_blue;

    boolean d_pauseUpdate = false;

    public void updateChooser()
    {
        if (!d_pauseUpdate)
        {
            Color color = getColorFromModel();
            // getRGBColorComponents drops alpha, so a transparent model color shows only its RGB
            // part.
            float[] rgba = color.getRGBColorComponents(null);

            d_red.setValue(rgba[0]);
            d_green.setValue(rgba[1]);
            d_blue.setValue(rgba[2]);
        }
    }

    protected void buildChooser()
    {
        /* Define all widgets */
        setLayout(new GridBagLayout());
        guiLabel red = new guiLabel(Intl.intl("Red") + ":");
        guiLabel green = new guiLabel(Intl.intl("Green") + ":");
        guiLabel blue = new guiLabel(Intl.intl("Blue") + ":");

        // Both ends are included, matching the range the float Color constructor accepts.
        DoubleVR range = DoubleVR.between(0.0, 1.0, true, true);
        d_red = new guiDoubleField(range);
        d_green = new guiDoubleField(range);
        d_blue = new guiDoubleField(range);

        // Now add the widgets to the layout
        GridBagUtil.add(this, red, 0, 0, 1, 1, 12, 12, 5, 11);
        GridBagUtil.add(this, green, 0, 1, 1, 1, 0, 12, 5, 11);
        GridBagUtil.add(this, blue, 0, 2, 1, 1, 0, 12, 11, 11);

        GridBagUtil.add(this, d_red, 1, 0, 1, 1, 12, 0, 5, 11);
        GridBagUtil.add(this, d_green, 1, 1, 1, 1, 0, 0, 5, 11);
        GridBagUtil.add(this, d_blue, 1, 2, 1, 1, 0, 0, 11, 11);

        GridBagUtil.addGlue(this);

        KeyAdapter listener = new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                guiDoubleField field = (guiDoubleField)e.getSource();
                boolean valid = field.validateData(false, false);
                if (valid)
                {
                    // Setting the selected color notifies the chooser, which calls updateChooser
                    // before this method goes on, and the flag stops that call from rewriting the
                    // field being typed in.
                    d_pauseUpdate = true;
                    // Example: 0.5, 0 and 1 give RGB 128, 0, 255, because the float constructor
                    // rounds each value times 255. The new color is always opaque.
                    Color color = new Color(getValue(d_red), getValue(d_green), getValue(d_blue));
                    color = ColorPool.get(color);
                    getColorSelectionModel().setSelectedColor(color);
                    d_pauseUpdate = false;
                }
            }
        };
        d_red.addKeyListener(listener);
        d_green.addKeyListener(listener);
        d_blue.addKeyListener(listener);
    }

    static float getValue(guiDoubleField field)
    {
        // The value is narrowed to float for the AWT Color constructor.
        return (float)field.getValue().doubleValue();
    }

    public String getDisplayName()
    {
        // This is the tab title in the color chooser; no icons are supplied.
        return "RGB";
    }

    public Icon getSmallDisplayIcon()
    {
        return null;
    }

    public Icon getLargeDisplayIcon()
    {
        return null;
    }
}
