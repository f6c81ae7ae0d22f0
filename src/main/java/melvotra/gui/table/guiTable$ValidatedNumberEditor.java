package melvotra.gui.table;

import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A special case for ValidatedEditor where the value being modified is a number <p/>
 *
 * This subclass defaults to right-justification.
 * @param <T> value type
 */
public class guiTable$ValidatedNumberEditor<T> extends guiTable$ValidatedEditor<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Parsing and validation are the same as the parent's; only the text alignment differs.
     */
    public guiTable$ValidatedNumberEditor( Function<T, String> format, guiTable$FormattedParser<T> parser,
        Predicate<T> filter, boolean nullAllowed ) {
        super(format, parser, filter, nullAllowed);
        ( (JTextField) getComponent() ).setHorizontalAlignment( SwingConstants.RIGHT );
    }

}
