/*
 * Orders tree paths by their current display row, top to bottom.
 */
package melvotra.gui;

import java.util.Comparator;

import javax.swing.tree.TreePath;

/**
 * Sorts TreePaths based on their row number.
 */
class PathSorter implements Comparator<TreePath> {
    final AbstractDnDTree outer;

    PathSorter(AbstractDnDTree nOuter) { outer = nOuter; }

    @Override
    public int compare(TreePath o1, TreePath o2) {
        int row1 = outer.getRowForPath(o1),
            row2 = outer.getRowForPath(o2);
        // A path under a collapsed ancestor gets row -1 and so sorts first.
        return row1 - row2;
    }
}
