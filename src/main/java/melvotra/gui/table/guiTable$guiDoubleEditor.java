/*
 * Text-field editor for Double cells that formats the current value with Global.format and parses
 * entries with Global.parseDouble on commit. An empty field commits null, while text that fails to
 * parse turns the border red and returns false, so editing stays open. getCellEditorValue returns
 * the parsed value rather than the field's string.
 */
package melvotra.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import melvotra.util.Global;

public class guiTable$guiDoubleEditor extends DefaultCellEditor {

    private static final long serialVersionUID = -3453259879275435486L;
    Object value;

    public guiTable$guiDoubleEditor() {
        super(new JTextField());
        JTextField comp = (JTextField) getComponent();
        comp.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public boolean stopCellEditing() {
        String v = (String) super.getCellEditorValue();
        if( "".equals(v)) {
            // allow null values
            value = null;
            return super.stopCellEditing();
        } else {
            try {
                // Only a ParseException is caught here; value is set before super.stopCellEditing,
                // so the table reads the parsed number when it commits.
                value = Global.parseDouble(v);
            } catch (ParseException e) {
                ((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
                return false;
            }
            return super.stopCellEditing();
        }
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        JTextField component = (JTextField) this.getComponent();
        this.value = value;
        // The cell value must be a Double, or null, which shows as empty text.
        component.setText( value != null ? Global.format(((Double) value).doubleValue()) : "");
        component.setBorder(new LineBorder(Color.black));
        return component;
    }

}
