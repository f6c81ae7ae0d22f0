package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.Modifiable;
import melvotra.gui.guiDialog;
import melvotra.util.ColorPool;

/** Displays and lets interactively modify a color. */
public class ColorButton extends JButton implements Modifiable
{
    private static final long serialVersionUID = 6418705748194440121L;

    /** Color being displayed in the button */
    private Color d_color;

    /** Indicates whether the color has been modified since the last save operation */
    private boolean d_modified = false;

    /** Observers notified by {@link #yell()} */
    private final List d_observers;

    /** Options used to construct the color editor, see {@link SimpleColorChooser} */
    private final int d_options;

    public ColorButton()
    {
        this(0);
    }

    public ColorButton(int options)
    {
        // Sizes the button for the placeholder text "MMM" before clearing it, so the swatch keeps
        // that text's width and height. Clearing the text first would shrink the preferred size.
        super("MMM");
        d_options = options;
        // Shows the button's own face color until setColor is called.
        d_color = getBackground();
        d_observers = new LinkedList();
        setPreferredSize(getPreferredSize());
        setText("");
        setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
        addActionListener(event -> editColor());
    }

    public void editColor()
    {
        SimpleColorChooser chooser = new SimpleColorChooser(Application.getApp().getActiveFrame(), Intl.intl("Color"), d_options);
        // A null color opens the editor on white.
        chooser.setColor(d_color == null ? Color.WHITE : d_color);
        // Only a result of 1 counts as acceptance. Any other result leaves the color unchanged and
        // notifies no observer.
        boolean ok = chooser.doModal() == guiDialog.OK;
        if (ok)
        {
            setColor(chooser.getColor());
            yell();
            editingFinished(true);
        }
        else
        {
            editingFinished(false);
        }
    }

    /** Hook for subclasses, called when editing the color has ended, after the observers have been notified.
     * @param ok Flag whether the color was updated. */
    protected void editingFinished(boolean ok)
    {
    }

    public void setColor(Color c)
    {
        d_color = c;
        // Any call marks the button modified, even when the color is unchanged or null.
        d_modified = true;
        repaint();
    }

    public Color getColor()
    {
        return d_color;
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Rectangle r = getBounds();

        // Paint background only if it's not "natively painted":
        if (!isContentAreaFilled())
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, r.width, r.height);
        }

        // A null color leaves only the plain button face, with no swatch or outline.
        if (d_color == null)
        {
            return;
        }

        Insets insets = getInsets();
        int left = insets.left;
        int top = insets.top;
        // Subtracts one more pixel because drawRect covers width + 1 pixels. For example, 60 wide
        // with insets 6 and 6 gives 47, so the outline ends at x = 53.
        r.width -= insets.right + insets.left + 1;
        r.height -= insets.top + insets.bottom + 1;

        // Forcibly paint the actual color fully opaque. Otherwise, we could get the
        // impression that the interpolation by transparency just selected in the
        // transparency selector is actually already used for the shown color!
        Color paint;
        if (d_color.getAlpha() == 255)
        {
            paint = d_color;
        }
        else
        {
            // Create the opaque counterpart of the current color:
            paint = ColorPool.get(new Color(d_color.getRed(), d_color.getGreen(), d_color.getBlue(), 255));
        }

        g.setColor(paint);
        g.fillRect(left, top, r.width, r.height);

        g.setColor(Color.black);
        g.drawRect(left, top, r.width, r.height);
    }

    /* Modifiable interface implementation */
    @Override
    public boolean isModified()
    {
        return d_modified;
    }

    @Override
    public void setModified(boolean val)
    {
        d_modified = val;
    }

    /* Notifies all registered observers */
    public void yell()
    {
        // Observers are called in registration order with null arguments. An observer added twice
        // is called twice.
        Iterator obs = d_observers.iterator();
        while (obs.hasNext())
        {
            ((Observer)obs.next()).update(null, null);
        }
    }

    public void addObserver(Observer o)
    {
        d_observers.add(o);
    }

    public void deleteObserver(Observer o)
    {
        d_observers.remove(o);
    }
}
