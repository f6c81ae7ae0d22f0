package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;

/**
 * A JWindow that follows the mouse and only shows when hovered over an attached
 * parent component
 */
public class HoverWindow extends JWindow {
    private static final long serialVersionUID = -8448457384808797060L;

    private final Component d_parent;
    private final MouseAdapter d_mouseListener;

    private Point d_mousePos;

    /**
     * getAncestorOfClass returns null when parent is not yet inside a window.
     */
    public HoverWindow(Component parent) {
        this((Window) SwingUtilities.getAncestorOfClass(Window.class, parent), parent);
    }

    public HoverWindow(Window window, Component parent) {
        super(window);

        d_parent = parent;

        // Simulate Tooltip UI
        final CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
                BorderFactory.createEmptyBorder(2, 2, 2, 2));
        getRootPane().setBorder(border);

        // Uses the tooltip colours of the current look and feel.
        final Color c = (Color) UIManager.get("ToolTip.background");
        getContentPane().setBackground(c);

        // One adapter serves as both mouse and motion listener. Moves and drags reposition the
        // window, and exit hides it through the (-1, -1) point.
        d_mouseListener = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setCursorLocation(e.getLocationOnScreen());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                setCursorLocation(e.getLocationOnScreen());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setCursorLocation(new Point(-1, -1));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setCursorLocation(e.getLocationOnScreen());
            }
        };

        // The (-1, -1) point means the cursor is outside the parent, so the window stays
        // hidden.
        d_mousePos = new Point(-1, -1);
    }

    public Component getAttachedComponent() {
        return d_parent;
    }

    /**
     * Pair each attach with exactly one detach; detach removes one registration of each kind.
     */
    public void attach() {
        d_parent.addMouseMotionListener(d_mouseListener);
        d_parent.addMouseListener(d_mouseListener);
    }

    public void detach() {
        d_parent.removeMouseListener(d_mouseListener);
        d_parent.removeMouseMotionListener(d_mouseListener);

        // Reset cached mouse location
        setCursorLocation(new Point(-1, -1));
    }

    /**
     * Shows or hides this window; when force is true the parent focus check is skipped.
     *
     * @see setVisible
     */
    public void setVisible(boolean b, boolean force) {
        if (force) {
            super.setVisible(b);
        } else {
            setVisible(b);
        }
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            // Hide when parent window not focused
            // Note: this only occurs upon attempting to show
            final Window parentWindow = SwingUtilities.getWindowAncestor(d_parent);
            // Only showing is blocked, never hiding, so the window cannot appear over an unfocused
            // parent window.
            if (parentWindow != null && !parentWindow.isFocused()) return;
        }

        super.setVisible(b);
    }

    protected void setCursorLocation(Point p) {
        d_mousePos = p;
        updateLocation();

        // Show/hide
        setVisible(!p.equals(new Point(-1, -1)));
    }

    protected void updateLocation() {
        // Re-position
        final Point p = d_mousePos;
        final int OFFSET = 5;
        // Places the bottom-left corner 5 px right of and 5 px above the cursor. Example: cursor
        // (100, 200) with height 40 gives (105, 155).
        setLocation(p.x + OFFSET, p.y - OFFSET - getHeight());
    }

    @Override
    public void pack() {
        super.pack();
        // pack can change the height, so the window is moved to stay above the cursor.
        updateLocation();
    }
}
