package melvotra.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.util.function.Function;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Editor that parses a value with a particular formatter.
 *
 * @param <T> type of the object to be parsed
 */
public class guiTable$FormattedNumberEditor<T> extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	/**
     * Function used to format the parsed number.
     */
    private final Function<T, String> d_toString;
    
    /**
     * Function used to parse the formatted number.
     */
    private final guiTable$FormattedParser<T> d_fromString;
    
    /**
     * Holds the value being edited. It becomes the parsed result only after stopCellEditing
     * succeeds.
     */
    private T d_value;
    
    public guiTable$FormattedNumberEditor( Function<T, String> toStringFunc, guiTable$FormattedParser<T> fromStringFunc) {
        super( new JTextField() );
        d_toString = toStringFunc;
        d_fromString = fromStringFunc;
        final JTextField text = (JTextField) getComponent();
        text.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // The raw cell value, including null, is passed to the format function, which must handle
        // it.
        d_value = (T) value;
        JComponent c = (JComponent) super.getTableCellEditorComponent(table, d_toString.apply((T)value),
            isSelected, row, column);
        c.setBorder(new LineBorder(Color.black));
        c.setToolTipText(null);
        return c;
    }

    @Override
    public boolean stopCellEditing() {
        // test that the string value can be parsed and set it if it will
        //  be.
        JComponent text = (JComponent) getComponent();
        // The border and tooltip are reset first, so an earlier error mark does not linger.
        text.setBorder(new LineBorder(Color.black));
        text.setToolTipText(null);
        // The whole text, including empty text, goes to the parser. Anything the parser throws
        // keeps the editor open, with a red border and the message as tooltip.
        final String s = (String) super.getCellEditorValue();
        try {
            d_value = d_fromString.apply(s);
        } catch( Throwable e ) {
            text.setBorder(new LineBorder(Color.red));
            text.setToolTipText(e.getLocalizedMessage());
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        return d_value;
    }

}
