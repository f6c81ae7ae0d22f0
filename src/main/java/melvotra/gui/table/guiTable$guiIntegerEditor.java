/*
 * Text-field editor for Integer cells. An empty field commits null, text that Integer.parseInt
 * rejects turns the border red and keeps editing open, and the parsed value is what
 * getCellEditorValue hands back.
 */
package melvotra.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class guiTable$guiIntegerEditor extends DefaultCellEditor {

    private static final long serialVersionUID = -6098131720716973144L;
    Object value;

    public guiTable$guiIntegerEditor() {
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
                // Integer.parseInt takes only decimal digits with an optional sign, so 1,000 or 5
                // with a leading space fails, as does a value outside the int range such as
                // 2147483648.
                value = Integer.parseInt(v);
            } catch (NumberFormatException e) {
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
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        JTextField component = (JTextField) this.getComponent();
        this.value = value;
        component.setText( value != null ? value.toString() : "");
        // Resets the border so a red mark from an earlier rejected entry does not carry over to
        // the next edit.
        component.setBorder(new LineBorder(Color.black));
        return component;
    }
}
