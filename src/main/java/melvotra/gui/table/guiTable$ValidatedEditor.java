package melvotra.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import melvotra.Intl;
import melvotra.util.Filters;

/**
 * Cell editor that parses and formats values via their string representations,
 * and validates values before committing them.
 * By default it is left justified.
 */
public class guiTable$ValidatedEditor<T> extends DefaultCellEditor {
    private static final long serialVersionUID = 5639580496675301286L;
    private T d_value;
    private Predicate<T> d_filter;
    private boolean d_nullAllowed;
    private final Function<T, String> d_format;
    private final guiTable$FormattedParser<T> d_parse;

    public guiTable$ValidatedEditor( final Function<T, String> format, final guiTable$FormattedParser<T> parse ) {
        this(format, parse, Filters.acceptAll(), true );
    }

    public guiTable$ValidatedEditor( final Function<T, String> format, final guiTable$FormattedParser<T> parse,
        Predicate<T> filter, boolean nullAllowed ) {
        super( new JTextField() );
        d_filter = filter;
        d_format = format;
        d_parse = parse;
        d_nullAllowed = nullAllowed;
    }

    /**
     * Sets whether null values are allowed for this cell.
     *
     * @param nullAllowed
     */
    public void setNullAllowed( final boolean nullAllowed ) {
        // The new setting takes effect at the next stopCellEditing.
        d_nullAllowed = nullAllowed;
    }

    /**
     * Sets a validation for this tableCell that lets the caller decide if the value is acceptable.
     * The filter is treated as a predicate that returns
     * true if the value is acceptable.
     *
     * @param filter
     */
    public void setFilter(final Predicate<T> filter) {
        d_filter = filter;
    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
        int row, int column) {
        this.d_value = (T) value; // there's no guarantee this was set by stopCellEditing
        // null shows as empty text, which stopCellEditing turns back into null.
        final JComponent c = (JComponent) super.getTableCellEditorComponent(table,
            value == null ? "" : d_format.apply((T) value), isSelected, row, column);
        c.setBorder(new LineBorder(Color.black));
        c.setToolTipText(null);
        return c;
    }


    /**
     * Verifies that the value is allowed to be null and passes the filter.
     * @throws ParseException if the value is not acceptable
     */
    public void validate(T obj) throws ParseException {
        // Empty input fails only when nulls are disallowed. A non-null value must pass the filter.
        // The filter's toString becomes the tooltip text, so a filter should give a readable one.
        if( obj == null && !d_nullAllowed ) {
            throw new ParseException(Intl.intl("Empty values are not allowed."),0);
        } else if( obj != null && !d_filter.test( obj)) { // must be null or val in range
            throw new ParseException(d_filter.toString(),0);
        }
    }


    @Override
    public boolean stopCellEditing() {
        // test that the string value can be parsed and set it if it will
        //  be.
        final JComponent text = (JComponent) getComponent();
        // The border and tooltip are reset, so an earlier error mark does not linger.
        text.setBorder(new LineBorder(Color.black));
        text.setToolTipText(null);
        // Empty text means null and is not parsed.
        final String s = (String) super.getCellEditorValue();
        try {
            T obj;
            if( "".equals(s) ) {
                obj = null;
            } else {
                obj = d_parse.apply(s);
            }
            validate(obj);
            d_value = obj; // no exceptions so set it

        } catch( Throwable e ) {
            // Any failure, in parsing or in validation, marks the field red, shows the message as
            // tooltip and keeps editing open. d_value keeps its last good value.
            text.setBorder(new LineBorder(Color.red));
            text.setToolTipText(e.getLocalizedMessage());
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the parsed object, not the text. After a cancel, it is the value editing started
        // with.
        return d_value;
    }
}
