/*
 * JTable used as a row header beside a leanGuiTable. It has one column whose cells show 1-based
 * row numbers, or "*" for the add row, drawn with the column header's renderer. Two selection
 * listeners keep it in step with the main table, each detaching the other while it updates. It
 * takes no focus and passes its context menu and the Delete key to the main table. When it gains
 * focus, it stops the main table's cell edit.
 */
package melvotra.gui.table;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import melvotra.gui.ContextMenuListener;

public class leanGuiTable$guiRowHeader extends JTable {
    private static final long serialVersionUID = 8301730042279810807L;

    final leanGuiTable d_mainTable;

    /**
     * For row height don't use columnModel.setColumnMargin(); that changes
     * the column margin, not the row margin. Use setRowMargin() instead.
     * 
     * @param mainTable
     *              the table whose rows are labelled by this header
     */
    public leanGuiTable$guiRowHeader(leanGuiTable mainTable) {
        super();
        // The model is set before d_mainTable is assigned. Its getRowCount reports 0 while
        // d_mainTable is null, so JTable can query it during this step.
        setModel(new leanGuiTable$guiRowHeader$guiRowHeaderModel(this));
        d_mainTable = mainTable;

        d_size = new Dimension(getColumn().getPreferredWidth(), getRowHeight());
        // The header stops listening to its own model. leanGuiTable.tableChanged refreshes it
        // through updateRowHeaders instead.
        getModel().removeTableModelListener(this);

        setDefaultRenderer(Object.class, getTableHeader().getDefaultRenderer());
        // This replaces the renderer set on the line before. Each cell delegates to the column
        // header renderer, gets a 3-pixel left inset, and follows this header's enabled state,
        // which leanGuiTable.setEnabled keeps equal to the table's.
        setDefaultRenderer(Object.class, (table, value, isSelected, hasFocus, row, column) -> {
            JComponent rv = (JComponent) getTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            rv.setBorder(new EmptyBorder(0, 3, 0, 0));
            rv.setEnabled(isEnabled());
            return rv;
        });

        addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                TableCellEditor cellEditor = d_mainTable.getCellEditor();
                if (cellEditor != null) {
                    // A pending edit is committed when the editor accepts it; an edit the editor
                    // refuses stays open.
                    cellEditor.stopCellEditing();
                }
            }

        });

        // Right-clicks on the header open the main table's context menu.
        addMouseListener(new ContextMenuListener(d_mainTable));

        d_rowHeaderSelList = new leanGuiTable$guiRowHeader$RowHeaderSelectionListener(this);
        d_mainTableSelList = new leanGuiTable$guiRowHeader$MainTableSelectionListener(this);

        // Header changes go through d_rowHeaderSelList and main table changes through
        // d_mainTableSelList, for both the row and the column selection models.
        getSelectionModel().addListSelectionListener(d_rowHeaderSelList);
        getColumnModel().getSelectionModel().addListSelectionListener(d_rowHeaderSelList);
        d_mainTable.getSelectionModel().addListSelectionListener(d_mainTableSelList);
        d_mainTable.getColumnModel().getSelectionModel().addListSelectionListener(d_mainTableSelList);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
    }

    final leanGuiTable$guiRowHeader$RowHeaderSelectionListener d_rowHeaderSelList;
    final leanGuiTable$guiRowHeader$MainTableSelectionListener d_mainTableSelList;

    private TableColumn d_column;

    private TableColumnModel d_columnModel;

    private final Dimension d_size;

    /**
     * Focus stays with the main table, so key handling and editing happen there.
     */
    public boolean isFocusable() {
        return false;
    }

    /**
     * returns the single column of the row header, creating it on first use
     */
    final TableColumn getColumn() {
        // Created on the first call; every later call returns the same column.
        if (d_column == null) {
            d_column = new leanGuiTable$guiRowHeader$guiRowHeaderColumn(this);
        }
        return d_column;
    }

    public TableColumnModel getColumnModel() {
        if (d_columnModel == null) {
            // Every column index maps to the single header column.
            d_columnModel = new DefaultTableColumnModel() {
                private static final long serialVersionUID = 3042199479563877557L;

                public TableColumn getColumn(int columnIndex) {
                    return leanGuiTable$guiRowHeader.this.getColumn();
                }
            };
        }
        return d_columnModel;
    }

    /**
     * tells the viewport that this table wants to be displayed as wide as
     * this column.
     */
    public Dimension getPreferredScrollableViewportSize() {
        // The shared Dimension is updated on each call, so the viewport width follows the column's
        // width, which is based on the digits of the row count.
        d_size.setSize(getColumn().getWidth(), getRowHeight());
        return d_size;
    }

    

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // delete key
        if (e.getKeyCode() == KeyEvent.VK_DELETE && pressed && !ks.isOnKeyRelease()) {
            System.out.println("Delete.");
            // Delete removes the main table's selected rows, which mirror this header's selection,
            // then gives focus back to the main table.
            d_mainTable.removeSelectedRows();
            d_mainTable.requestFocus();
            e.consume();
            return true;
        }

        // standard
        return super.processKeyBinding(ks, e, condition, pressed);
    }
}
