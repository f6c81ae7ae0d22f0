/*
 * Default table renderer whose only change is right-aligned text, in line with the right-aligned
 * integer editor.
 */
package melvotra.gui.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class guiTable$guiIntegerRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = -7080960511277329637L;

    public guiTable$guiIntegerRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
}
