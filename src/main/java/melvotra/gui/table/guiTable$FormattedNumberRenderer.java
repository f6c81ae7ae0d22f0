package melvotra.gui.table;

import java.util.function.Function;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Display a number in a particular format.
 * 
 * This should never be used for anything that needs to be editable, since
 * it's impossible to ensure that the incoming object can be treated as an object
 * of type T (and an exception will simply be thrown if it isn't).
 * @param <T> type of the object being rendered
 */
public class guiTable$FormattedNumberRenderer<T> extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	/**
     * Function used to format the parsed number.
     */
    private final Function<T, String> d_toString;
    
    public guiTable$FormattedNumberRenderer( Function<T, String> toStringFunc ) {
        // Numbers are drawn right-aligned.
        setHorizontalAlignment( SwingConstants.RIGHT );
        d_toString = toStringFunc;
    }
    
    @Override
    protected void setValue( Object value ) {
        // The cast is unchecked, so a value of another type fails inside the function. null is
        // passed through unchanged.
        setText(d_toString.apply((T)value));
    }
}
