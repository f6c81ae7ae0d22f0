package melvotra.gui.table;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** The single column of the row header */
class leanGuiTable$guiRowHeader$guiRowHeaderColumn extends TableColumn {
    private static final long serialVersionUID = 6667182627447620391L;

    private final TableCellRenderer d_cellRenderer;

    /** component returned by the cell renderer */
    final Component d_componentRenderer =
            new JButton();

    final leanGuiTable$guiRowHeader d_component;

    /**
     * the cell renderer labels each cell with its row index
     */
    public leanGuiTable$guiRowHeader$guiRowHeaderColumn(leanGuiTable$guiRowHeader component) {
        super();
        d_component = component;
        d_cellRenderer = (table, value, isSelected, hasFocus, row, column) -> {
            ((JButton) d_componentRenderer).add(new JLabel(Integer.toString(row)));
            return d_componentRenderer;
        };
    }

    /**
     * width needed to show the highest row number of the main guiTable
     */
    public int getWidth() {
        // Width is the text width of the highest row number plus 8 px. The add row is excluded.
        // For example, 10 data rows plus the add row measure "10".
        if (d_component.getGraphics() != null) {
            // at design-time getGraphics() is null
            int rows = d_component.getRowCount();
            if (d_component.d_mainTable.canAddRow() && rows > 0)
                rows--;
            return d_component.getGraphics().getFontMetrics().stringWidth(Integer.toString(rows)) + 8;
        }
        // Without a Graphics context, a fixed 10 px width is used.
        return 10; // fall-back width
    }
}
