package melvotra.gui.table;

import java.util.function.Predicate;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.Filters;
import melvotra.util.Global;

/**
 * Editor that sets a UnitDouble that uses a particular unit on input.
 * By default all edits will be allowed unless a filter has been specified.
 *
 */
public class guiTable$UnitDoubleEditor extends guiTable$ValidatedNumberEditor<UnitDouble> {

	private static final long serialVersionUID = 5639580496675301286L;
	private final Unit d_unit;
    
    public guiTable$UnitDoubleEditor( Unit defaultUnit ) {
        // Accepts every value and allows empty cells.
        this(defaultUnit, Filters.acceptAll(), true );
    }
    
    public guiTable$UnitDoubleEditor( Unit defaultUnit, Predicate<UnitDouble> filter, boolean nullAllowed) {
        // null never reaches the format lambda, because ValidatedEditor shows empty text for null.
        // Text is parsed against defaultUnit.
        super(
            (d) -> Global.format(d.convert(defaultUnit)), 
            (s) -> Global.parseUnitDouble(s, defaultUnit),
            filter,
            nullAllowed
        );
        // Kept only so getDefaultUnit can return it.
        d_unit = defaultUnit;
    }
    
    /**
     * @return user-defined default unit for this editor, and the unit that will
     * be used when the Table value is changed by this editor.
     */
    public Unit getDefaultUnit() {
        return d_unit;
    }
}
