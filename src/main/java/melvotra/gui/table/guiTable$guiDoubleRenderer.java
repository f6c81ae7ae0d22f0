/*
 * Right-aligned renderer that shows Double values through Global.format, the same formatting the
 * double editor puts in its text field.
 */
package melvotra.gui.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import melvotra.util.Global;

public class guiTable$guiDoubleRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = -7565187547415165998L;

    public guiTable$guiDoubleRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
    @Override
    public void setValue(Object value) {
        // Null shows as empty text, and any other value must be a Double or the cast throws.
        setText( value == null ? "" : Global.format(((Double) value).doubleValue()));
    }
}
