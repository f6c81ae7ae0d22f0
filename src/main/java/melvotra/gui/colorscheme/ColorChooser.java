package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

import melvotra.gui.Modifiable;
import melvotra.gui.guiDialog;

/** Holds a color and creates buttons that let interactively modify it.
 * Differs from a JColorChooser in that there is no default constructor.
 */
public class ColorChooser
{
    /** JFrame that owns the color chooser dialog.  Used to center the chooser dialog. */
    JFrame d_owner;

    /** Title string for the color chooser dialog */
    String d_title;

    /** Color being displayed in the button */
    Color d_color;

    /** Color chooser dialog */
    SimpleColorChooser d_chooser;

    /** Options used to construct the color editor, see {@link SimpleColorChooser} */
    final int d_options;

    /** Construct a color chooser
     * @param owner     Window that opened this chooser.  Used to center color editor dialog if it is a JFrame.
     * @param title     Title string for the color editor dialog. */
    public ColorChooser(Window owner, String title)
    {
        // A fresh JButton supplies the look-and-feel's default button face color.
        this(owner, title, new JButton().getBackground(), 0);
    }

    /** Construct a color chooser
     * @param owner     Window that opened this chooser.  Used to center color editor dialog if it is a JFrame.
     * @param title     Title string for the color editor dialog.
     * @param options   Options used to construct the color editor, see {@link SimpleColorChooser}
     */
    public ColorChooser(Window owner, String title, int options)
    {
        this(owner, title, new JButton().getBackground(), options);
    }

    /** Construct a color chooser
     * @param owner     Window that opened this chooser.  Used to center color editor dialog if it is a JFrame.
     * @param title     Title string for the color editor dialog.
     * @param color     Initial button face color */
    public ColorChooser(Window owner, String title, Color color)
    {
        this(owner, title, color, 0);
    }

    /** Construct a color chooser
     * @param owner     Window that opened this chooser.  Used to center color editor dialog if it is a JFrame.
     * @param title     Title string for the color editor dialog.
     * @param color     Initial button face color
     * @param options   Options used to construct the color editor, see {@link SimpleColorChooser} */
    public ColorChooser(Window owner, String title, Color color, int options)
    {
        // A null color is replaced by gray, so getColor never returns null unless setColor is
        // given null.
        if (color == null)
        {
            d_color = Color.GRAY;
        }
        else
        {
            d_color = color;
        }
        // Owners other than a JFrame, dialogs included, are dropped, and the editor dialog is then
        // not centered on them.
        d_owner = owner instanceof JFrame ? (JFrame)owner : null;
        d_title = title;
        d_options = options;
    }

    public JButton createEditorButton()
    {
        // Every button made here reads and writes this chooser's d_color, so all of them share one
        // color. Each button keeps its own modified flag.
        ColorButton button = new ColorButton();
        // Marks the new button modified right away, before any user edit.
        button.setColor(d_color);
        return button;
    }

    public Color getColor()
    {
        return d_color;
    }

    public void setColor(Color c)
    {
        d_color = c;
    }

    class ColorButton extends JButton implements Modifiable
    {
        private static final long serialVersionUID = -8309766562695715352L;

        /** Indicates whether the color has been modified since the last save operation */
        private boolean d_modified = false;

        public ColorButton()
        {
            super();
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The dialog is created on the first click and then reused by every button of
                    // this chooser.
                    if (d_chooser == null)
                    {
                        d_chooser = new SimpleColorChooser(d_owner, d_title, d_options);
                    }

                    d_chooser.setColor(d_color);
                    boolean ok = d_chooser.doModal() == guiDialog.OK;
                    if (ok)
                    {
                        setColor(d_chooser.getColor());
                    }
                }
            });
            // Only affects the preferred size. paintComponent never draws the text.
            setText("MMM");
        }

        /* This sets both ColorChooser and this component's color */
        public void setColor(Color c)
        {
            d_color = c;
            d_modified = true;
            repaint();
        }

        public Color getColor()
        {
            return d_color;
        }

        public void paintComponent(Graphics g)
        {
            Rectangle r = getVisibleRect();
            g.setColor(this.getBackground());
            g.fillRect(0, 0, r.width, r.height);
            super.paintBorder(g);
            // Fixed margins of 6 and 5. A visible area of 60 by 25 gives a 47 by 14 swatch at (6,
            // 5).
            int left = 6;
            int top = 5;
            r.width -= 2 * left + 1;
            r.height -= 2 * top + 1;

            g.setColor(d_color);
            g.fillRect(left, top, r.width, r.height);

            g.setColor(Color.black);
            g.drawRect(left, top, r.width, r.height);
        }

        /* Modifiable interface implementation */
        public boolean isModified()
        {
            return d_modified;
        }

        public void setModified(boolean val)
        {
            d_modified = val;
        }
    }
}
