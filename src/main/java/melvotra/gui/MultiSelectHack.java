package melvotra.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/*******************************************************************************
 * SELECTION MULTISELECT INPUT HACK
 ******************************************************************************/

// the following is left over as a hack for multi-selection inputs: it runs
// before the tree's other mouse listeners and consumes presses on an already
// selected path so the selection is kept for dragging
class MultiSelectHack extends MouseAdapter {
    
    final AbstractDnDTree outer;

    /**
     * Removing and re-adding the tree's current listeners puts this one first, so it sees presses
     * before the UI's selection handler. Only listeners present at construction are reordered.
     */
    public MultiSelectHack(AbstractDnDTree nOuter, JTree nTree) {
        super();
        outer = nOuter;
        MouseListener[] mls = nTree.getMouseListeners();
        for (int i = 0; i < mls.length; i++) {
            nTree.removeMouseListener(mls[i]);
        }
        nTree.addMouseListener(this);
        for (int i = 0; i < mls.length; i++) {
            nTree.addMouseListener(mls[i]);
        }
    }

    /**
     * Only a plain left press on a row already in the selection is consumed. Control presses and
     * presses off a selected row pass through. Shift is not excluded.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        if (evt.isControlDown()) {
            return;
        }
        JTree tree = (JTree)evt.getSource();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return;
        }
        TreePath tP = outer.getPathForLocation(evt.getX(), evt.getY());
        if (tP == null) {
            return;
        }
        boolean contains = false;
        for (int i = 0; i < paths.length && !contains; i++) {
            if (paths[i].equals(tP)) {
                contains = true;
            }
        }
        if (contains) {
            evt.consume();
        }
    }
}
