package melvotra.gui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

class guiTable$SortListener extends MouseAdapter {
    final guiTable table;

     private final guiTable d_guiTable;

    /**
     * guiTable passes itself as both arguments.
     */
    public guiTable$SortListener( guiTable outer, guiTable table ) {
        this.table = outer;
        d_guiTable = table;
    }

    /**
     * Upon mouse click on a header, sorts by that column, cycling through the
     * allowed sort orders on repeated clicks.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if( !d_guiTable.isEnabled() ) return;
        // Pending edits and the add row are committed first. Invalid data cancels the sort.
        if( !table.validateData(true, true)) return;

        int viewCol = d_guiTable.getSortColumn();
        TableColumnModel colModel = d_guiTable.getColumnModel();
        int clickCol = colModel.getColumnIndexAtX( e.getX() );

        if( clickCol == -1 ) return; // click not on any column
        int col = d_guiTable.convertColumnIndexToModel(clickCol);
        if( d_guiTable.setSortColumn( col ) ) {
            // Clicking a new column restarts the order cycle. Clicking the same column again
            // advances it.
            int newOrder = d_guiTable.getNextAllowedSortOption( col != viewCol );
            d_guiTable.setSortOrder( newOrder );
            d_guiTable.repaint(); // just to be sure
        }
    }
}
