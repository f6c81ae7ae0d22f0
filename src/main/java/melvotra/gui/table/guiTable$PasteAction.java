package melvotra.gui.table;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.BiConsumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.guiUtil;

/**
 * Paste the contents of the system clipboard into the table, anchored at the
 * selected cell. Cells that could not take their value are reported to the user.
 */
public class guiTable$PasteAction implements BiConsumer<ActionEvent, guiTable> {

    @Override
    public void accept(ActionEvent t, guiTable u) {
        paste(u);
    }
    
    /**
     * This entry point requires no access to the underlying cause of the action.
     * Otherwise, it's the same as the accept() method.
     * @param table
     */
    public void paste( guiTable table ) {
        try {
            tryPaste(table);
        } catch( IllegalStateException e ) {
            // getContents throws IllegalStateException when the system clipboard is unavailable.
            // The user is told instead.
            guiUtil.showError(Application.getApp(),
                    Intl.intl("Clipboard Unavailable."),
                    Intl.intl("The clipboard is unavailable."),
                    e
                );
        }
    }
    
    protected void tryPaste( guiTable table ) {
        try {
            // The paste is anchored at the first selected cell, or at 0,0 when nothing is
            // selected.
            int row = table.getSelectedRow();
            int col = table.getSelectedColumn();

            if( row < 0 )
                row = 0;
            if( col < 0 )
                col = 0;

            // Sorting is held so pasted values do not reorder rows mid-paste. The finally block
            // releases it even on an early return or an exception.
            table.lockSort();

            final Transferable contents  = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            // identify the type of the contents to see what to do 
            // with them:
            guiTable$TableObjectSelection obj = guiTable.getClipboardContents(contents);

            // null means neither table data nor text could be read.
            if( obj == null ) {
                    return;
            }

            final Set<Integer> rows = obj.getAvailableRows();
            if( rows.isEmpty() ) { // nothing to paste
                return;
            }

            final Collection<Integer[]> errorTracker =new Vector();
            // errorTracker is filled with row/col pairs, so it's an array of arrays.

            // get the row and column of the first paste row(rows is a sorted set, so the /first/ row is the lowest
            // number):
            final int firstRow = rows.iterator().next();
            // The TreeMaps keep keys ascending, so firstRow is the lowest row and firstCol the
            // lowest column of that row. For example, with anchor (5,2), firstRow 10 and firstCol
            // 3, copied cell (11,4) lands at (6,3).
            final int firstCol = (obj.getObjectsForRow(firstRow).keySet().iterator().next());

            // loop through the paste data and fill the table
            for( final int rowPaste: rows ) {
                final Map<Integer, Serializable> rowMap = obj.getObjectsForRow(rowPaste);
                Iterator<Integer> colIter = rowMap.keySet().iterator();
                // The keySet and values of one TreeMap iterate in the same key order, so colIter
                // stays paired with cellValue.
                for( final Serializable cellValue : rowMap.values() ) {
                    int colPaste = colIter.next();

                    // adjust the column and row to reflect the position on the cell where the paste
                    //  values are "anchored at". The position relative to the first paste value is kept intact.
                    int targetRow = rowPaste-firstRow + row;
                    int targetCol = colPaste-firstCol + col;

                    // do not attempt to set data that is outside the bounds of the table
                    // (including the add row) or any column beyond the
                    // number of columns in the table.
                    if( targetRow < table.getRowCount()
                            && targetCol >= 0
                            && targetCol < table.getColumnCount()
                            && table.isCellEditable( targetRow, targetCol )) {
                        // Targets past the last row (add row counted), past the last column, or on
                        // uneditable cells are skipped without being reported. Only failed pastes
                        // are listed.
                        if( ! pasteData( table, cellValue, targetRow, targetCol ) ) {
                            // an error occurred, so track the failing row/col pair
                            //  and aim to inform the user:
                            errorTracker.add(new Integer[] {targetRow, targetCol});
                        } // no error
                    }
                }
            }

            // refresh table & contents
            table.revalidate();
            table.repaint();

            if( ! errorTracker.isEmpty() ) {
                // Generate failed list of cells:
                String[] errorPoints = new String[errorTracker.size()];
                int i = 0;
                for( final Integer[] arr : errorTracker ) {
                    assert( arr.length == 2);
                    errorPoints[i++] = table.formatCellName(arr[0], arr[1]);
                }
                // Cell names are sorted as strings.
                Arrays.sort(errorPoints);
                StringBuilder errorString = new StringBuilder(
                    Intl.intl("The copied values could not be pasted into the following cells:")
                    +"\n");
                for( final String error : errorPoints ) {
                    errorString.append(error).append("\n");
                }
                JOptionPane.showMessageDialog((Window) SwingUtilities.getAncestorOfClass(Window.class, table),
                        errorString.toString(),
                        Intl.intl("Paste Warning"),
                        JOptionPane.WARNING_MESSAGE
                    );
            }

            // Sorting is released, then the table resorts once for the whole paste.
            table.freeSort();
            table.resort();
        } finally {
            table.freeSort();
        }
    }

    private boolean pasteData(guiTable table, Object data, int row, int col ) {
        // On a non-resizable model, cells outside the table count as success and are ignored.
        // Otherwise the column's clipboard decides, returning false on failure.
        if( !(table.d_canResize || table.isInTable(row, col))) {
            return true;
        }
        return table.getClipboard(col).pasteObject(table, data, row, col);
    }

}
