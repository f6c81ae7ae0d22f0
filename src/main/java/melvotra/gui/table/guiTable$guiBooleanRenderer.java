/*
 * Default table renderer whose only change is right-aligned text, in line with the right-aligned
 * boolean editor.
 */
package melvotra.gui.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class guiTable$guiBooleanRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = -2097252165073015140L;

    public guiTable$guiBooleanRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
}
