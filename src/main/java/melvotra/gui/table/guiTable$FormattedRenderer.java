/*
 * Renders a cell by letting the default renderer apply its colours, focus border and selection
 * state, then replacing the text with the formatting function's output.
 */
package melvotra.gui.table;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders values as text produced by a formatting function.
 *
 * @param <T> value type
 */
public class guiTable$FormattedRenderer<T> extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private final Function<T,String> d_toString;
    
    public guiTable$FormattedRenderer( Function<T, String> toStringFunc ) {
        d_toString = toStringFunc;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // A null value shows as empty text, so the function is never called with null, and any
        // other value is cast to T without a check.
        setText(value == null ? "" : d_toString.apply((T) value));

        return c;
    }
}
