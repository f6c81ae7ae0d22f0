/*
 * Text-field editor for Boolean cells that shows the current value as text and, on commit, accepts
 * only true or false in any letter case, or an empty field for null. Other text turns the border
 * red and returns false, so editing stays open. The parsed value is held in the value field, which
 * getCellEditorValue returns in place of the field's raw string.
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

public class guiTable$guiBooleanEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 8066416641801885602L;
    Object value;

    public guiTable$guiBooleanEditor() {
        super(new JTextField());
        JTextField comp = (JTextField) getComponent();
        comp.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public boolean stopCellEditing() {
        // Lower-casing lets TRUE or False through, while text such as Yes fails the check below.
        String v = ((String) super.getCellEditorValue()).toLowerCase();
        if( "".equals(v)) {
            // allow null values
            value = null;
            return super.stopCellEditing();
        } else {
            if( !(v.equals("true") || v.equals("false") )) {
                ((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
                return false;
            } else {
                value = Boolean.parseBoolean(v);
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
        // Resets the border to black, clearing any red border left from a rejected entry.
        component.setBorder(new LineBorder(Color.black));
        return component;
    }

}
