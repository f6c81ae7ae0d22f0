/*
 * Right-aligned renderer that shows a UnitDouble as a formatted number, first converted to the
 * unit given at construction.
 */
package melvotra.gui.table;

import javax.swing.table.DefaultTableCellRenderer;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

/**
 * Display a UnitDouble in a particular unit of measure.
 *
 */
public class guiTable$UnitDoubleAsDoubleRenderer extends DefaultTableCellRenderer {

    private final Unit d_renderUnit;

    private static final long serialVersionUID = 1L;

    public guiTable$UnitDoubleAsDoubleRenderer( Unit defaultRenderUnit ) {
        d_renderUnit = defaultRenderUnit;
        setHorizontalAlignment( RIGHT );
    }

    @Override
    public void setValue(Object value) {
        // Null shows as empty text, and any other value must be a UnitDouble or the cast throws.
        setText( (value == null) ? "" :
            Global.format(((UnitDouble) value).getValue(d_renderUnit)));
    }
}
