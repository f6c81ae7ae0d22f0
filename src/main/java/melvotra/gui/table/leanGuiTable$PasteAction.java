/*
 * Pastes clipboard contents into the table, starting at the selected cell, or at the top-left cell
 * when nothing is selected. tryPaste reads the system clipboard through
 * leanGuiTable.getClipboardContents and shifts each clipboard cell by the offset between the first
 * clipboard cell and the target. It skips cells that fall outside the table or are not editable,
 * and hands the rest to the column's paste handler. Cells whose handler returns false are listed,
 * sorted, in one warning dialog after the table is repainted.
 */
package melvotra.gui.table;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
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

public class leanGuiTable$PasteAction implements BiConsumer<ActionEvent, leanGuiTable> {

    @Override
    public void accept(ActionEvent ael, leanGuiTable table) {
        paste(table);
    }
    
    public void paste(leanGuiTable table) {
        try {
            tryPaste(table);
        } catch (IllegalStateException exc) {
            guiUtil.showError(Application.getApp(), Intl.intl("Clipboard Unavailable."),
                    Intl.intl("The clipboard is unavailable."), exc);
        }
    }
    
    protected void tryPaste(leanGuiTable table) {
        ///////////////////
        // start at the selected cell, or the first cell
        ///////////////////
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();
        // getSelectedRow and getSelectedColumn return -1 when nothing is selected, and the missing
        // index is taken as 0.
        if (row < 0)
            row = 0;
        if (col < 0)
            col = 0;

        ///////////////////
        // get set of data
        ///////////////////
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferable = systemClipboard.getContents(this);
        leanGuiTable$TableObjectSelection tableObjectSelection = leanGuiTable.getClipboardContents(transferable);
        // When no flavor can be read or the grid is empty, nothing is pasted and no dialog is
        // shown.
        if (tableObjectSelection == null)
            return;
        Set<Integer> availableRows = tableObjectSelection.getAvailableRows();
        if (availableRows.isEmpty())
            return;

        ///////////////////
        // put the data in the gui
        ///////////////////
        Collection<Integer[]> failedPastedCells = new Vector<Integer[]>();
        Map<Integer, Serializable> subMap = null;
        Collection<Serializable> subValues = null;
        // Rows are sorted ascending, so rowOffset is the smallest clipboard row, and columnOffset
        // is the smallest column of that row. Example: cells copied from rows 3-4, columns 2-3 and
        // pasted with cell (0,1) selected put clipboard cell (4,3) at row 4-3+0=1, column 3-2+1=2.
        int rowOffset = availableRows.iterator().next();
        int columnOffset = tableObjectSelection.getObjectsForRow(rowOffset).keySet().iterator().next();
        for (int availableRow : availableRows) {
            subMap = tableObjectSelection.getObjectsForRow(availableRow);
            subValues = subMap.values();
            // The keys and values of one sorted map iterate in the same order, so this key
            // iterator stays in step with the value loop.
            Iterator<Integer> iterator = subMap.keySet().iterator();
            for (Serializable serializable : subValues) {
                int clipboardColumn = iterator.next();
                int guiRow = availableRow - rowOffset + row;
                int guiColumn = clipboardColumn - columnOffset + col;
                /*
                 * Need cell editable check because the tableModel wouldn't
                 * be able to distinguish between settable and
                 * non-fillable columns
                 */
                if (guiRow < table.getRowCount() && guiColumn >= 0 && guiColumn < table.getColumnCount() &&
                        table.isCellEditable(guiRow, guiColumn)) {
                    // Cells below the table, left of it (a negative guiColumn) or not editable are
                    // skipped above and not reported. Only a handler returning false adds a cell
                    // to the warning.
                    if (!pasteData(table, serializable, guiRow, guiColumn)) {
                        failedPastedCells.add(new Integer[] { guiRow, guiColumn });
                    }
                }
            }
        }
        table.revalidate();
        table.repaint();

        /*
         * Post error messages as a dialog
         */
        if (!failedPastedCells.isEmpty()) {
            String[] failedPastedStrings = new String[failedPastedCells.size()];
            int ii = 0;
            for (Integer[] cell : failedPastedCells) {
                assert (cell.length == 2);
                failedPastedStrings[ii++] = table.formatCellName(cell[0], cell[1]); // view
                                                                            // coordinates
            }
            // Names are sorted as text, so "Row 10" comes before "Row 2" within the same column.
            Arrays.sort(failedPastedStrings);

            StringBuilder sb = new StringBuilder(Intl
                    .intl("The copied values could not be pasted into the following cells:")
                    + "\n");
            for (String s : failedPastedStrings) {
                sb.append(s);
                sb.append("\n");
            }

            // The dialog is parented to the table's window, or has no parent when the table is not
            // inside one.
            JOptionPane.showMessageDialog((Window) SwingUtilities.getAncestorOfClass(Window.class, table), sb
                    .toString(), Intl.intl("Paste Warning"), JOptionPane.WARNING_MESSAGE);
        }
    }
    
    private boolean pasteData(leanGuiTable table, Object data, int row, int column) {
        // On a fixed-size table, a target outside the current rows or columns counts as a success
        // and nothing is written. Otherwise the column's own paste handler, or the default one,
        // decides.
        if (!table.d_canResize && !table.isInTable(row, column)) {
            return true;
        } else {
            return table.getClipboard(column).pasteObject(table, data, row, column);
        }
    }
}
