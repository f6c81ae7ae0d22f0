/*
 * Edits a cell by calling a supplied dialog function instead of by typing. The function gets the
 * current value and returns the new one, or null to cancel. Both the rendered cell and the editor
 * show the value as text through the supplied render function. Editing opens only on a double
 * click on an enabled component.
 */
package melvotra.gui.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.function.Function;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PopupTableCell<T> extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
{
    private static final long serialVersionUID = 1L;

    private final Function<T,T> d_showDialog;

    private final Function<T,String> d_render;

    private final DefaultTableCellRenderer d_defaultRenderer = new DefaultTableCellRenderer();
    private final DefaultCellEditor d_defaultEditor = new DefaultCellEditor(new JTextField());

    private T d_chosenValue;

    public PopupTableCell(Function<T, T> d, Function<T, String> r)
    {
        d_showDialog = d;
        d_render = r;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column)
    {
        // Stored so the dialog starts from the cell's current value, and so getCellEditorValue has
        // this value if no dialog runs.
        d_chosenValue = (T)value;

        if (isSelected)
        {
            // Deferred to a later event so the table finishes installing the editor before the
            // dialog runs. A null result cancels the edit, and any other result stops editing so
            // the table stores d_chosenValue.
            SwingUtilities.invokeLater(() ->
            {
                d_chosenValue = d_showDialog.apply(d_chosenValue);
                if (d_chosenValue == null)
                    cancelCellEditing();
                else
                    stopCellEditing();
            });
        }

        return d_defaultEditor.getTableCellEditorComponent(table, d_render.apply(d_chosenValue), isSelected,row, column);
    }

    @Override
    public Object getCellEditorValue()
    {
        return d_chosenValue;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        return d_defaultRenderer.getTableCellRendererComponent(table, d_render.apply((T)value), isSelected, hasFocus, row, column);
    }

    @Override
    public boolean isCellEditable(EventObject anEvent)
    {        
        if(anEvent != null && anEvent.getSource() instanceof Component)
        {
            // When the source is a component, only mouse events count, so keys typed in the table
            // never start an edit. All other events fall through to the AbstractCellEditor
            // default.
            if(!(anEvent instanceof MouseEvent))
                return false;
            
            Component comp = (Component)anEvent.getSource();
            MouseEvent me = (MouseEvent)anEvent;
            return comp.isEnabled() && me.getClickCount() >= 2 && super.isCellEditable(anEvent);
        }
        return super.isCellEditable(anEvent);
    }
}
