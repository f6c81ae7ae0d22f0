/*
 * Edits a cell through a guiComboBox held by DefaultCellEditor. Cells not being edited are drawn
 * by a plain DefaultTableCellRenderer, so they show the value as text rather than as a combo box.
 * The row and column from the last editor request are kept for getEditedRow and getEditedColumn.
 * setValues swaps the combo box's items.
 */
package melvotra.gui.table;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import melvotra.gui.guiComboBox;

public class ComboBoxTableCell<T> extends DefaultCellEditor implements TableCellRenderer 
{
    private static final long serialVersionUID = -2838728925430257973L;

    private final TableCellRenderer d_ren = new DefaultTableCellRenderer();
    
    private int d_row,d_col;
    
    public ComboBoxTableCell(T[] items)
    {
        // The array and collection constructors both end up building a guiComboBox from the items.
        this(Arrays.asList(items));
    }
    
    public ComboBoxTableCell(Collection<? extends T> items)
    {
        this(new guiComboBox<>(items));
    }
        
    public ComboBoxTableCell(guiComboBox<T> comboBox)
    {
        super(comboBox);
    }
    
    public int getEditedRow()       {return d_row;}
    public int getEditedColumn()    {return d_col;}
    
    public void setValues(T[] items)
    {
        ((guiComboBox)editorComponent).setItems(items);
    }
    
    public void setValues(Collection<? extends T> items)
    {
        ((guiComboBox)editorComponent).setItems(items);
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, 
            boolean isSelected, int row, int column) 
    {
        // These are recorded before the editor is prepared. They name the cell most recently given
        // the editor, and they keep doing so after that edit ends.
        d_row = row;
        d_col = column;
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
        
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, 
            boolean isSelected, boolean hasFocus, int row, int column) 
    {
        return d_ren.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) 
    {        
        // A disabled source component refuses editing. Otherwise the DefaultCellEditor click-count
        // rule decides.
        if(anEvent != null && anEvent.getSource() instanceof Component)
        {
            Component comp = (Component)anEvent.getSource();
            return comp.isEnabled() && super.isCellEditable(anEvent);
        }
        return super.isCellEditable(anEvent);
    }
    
}
