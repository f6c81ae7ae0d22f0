package melvotra.gui.table;

import javax.swing.table.DefaultTableCellRenderer;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.Global;

/**
 * Display a UnitDouble unformatted in the unit provided. No exceptions
 * are thrown - an empty cell renders to the empty string if necessary.
 *
 */
public class guiTable$UnitDoubleRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 6533844388992502808L;
	private final Unit d_displayUnit;
    
	/**
	 * Defaults to using the unit by which the UnitDouble has been initialized.
	 */
    public guiTable$UnitDoubleRenderer() {
        // With a null unit, each value is formatted in its own unit.
        this(null);
    }
    
    
    /**
     * Renders the UnitDouble in the given unit; if the unit is null,
     * uses the existing unit of the value's UnitDouble to render it.
     * @param defaultUnit
     */
    public guiTable$UnitDoubleRenderer( Unit defaultUnit ) {
        setHorizontalAlignment( RIGHT );
        d_displayUnit = defaultUnit;
    }
    
    @Override
    protected void setValue( Object item ) {
        // null renders as empty text. A non-null value that is not a UnitDouble throws
        // ClassCastException.
        setText( (item == null) ? "" :
            ( d_displayUnit != null ? Global.format((UnitDouble) item, d_displayUnit ) : Global.format((UnitDouble) item)));
    }
}
