/*
 * One object serves as both the cell editor and the cell renderer for Color values. Each side
 * draws with its own ColorButton, so rendered cells and the cell under edit never share a
 * component. Both sides first ask a stock Swing renderer or text-field editor for its component.
 * They then copy that component's background, foreground and border onto the button, so the colour
 * cell follows the table's usual look. The editing button reports back through editingFinished,
 * which ends or cancels the edit, and the table then reads the chosen colour from
 * getCellEditorValue.
 */
package melvotra.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import melvotra.gui.colorscheme.ColorButton;

public class ColorTableCell extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
{
    private static final long serialVersionUID = 4536010557401985282L;
    
    private final ColorButton d_editor = new ColorButton()
    {
        private static final long serialVersionUID = -6204160520651936498L;
        
        // Ending with OK makes the table store getCellEditorValue, which is the editing button's
        // colour. Any other ending leaves the cell value unchanged.
        @Override protected void editingFinished(boolean isOK)
        {
            if(isOK)
                stopCellEditing();
            else
                cancelCellEditing();
        }
    };
    
    private final ColorButton d_renderer = new ColorButton();
    
    private final DefaultTableCellRenderer d_defaultRend = new DefaultTableCellRenderer();
    private final DefaultCellEditor d_defaultEditor = new DefaultCellEditor(new JTextField());
    
// isCellEditable ----------------------------------------------------------------
    @Override
    public boolean isCellEditable(EventObject e)
    {
        // Mouse events start editing only on a double click or more. Keyboard and other events,
        // including a null event, start it at once.
        if(e instanceof MouseEvent)
            return ((MouseEvent)e).getClickCount() >= 2;
        return true;
    }
    
// getCellEditorValue ------------------------------------------------------------
    @Override
    public Object getCellEditorValue()
    {
        return d_editor.getColor();
    }

// getTableCellEditorComponent ---------------------------------------------------
    @Override
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column)
    {
        Component comp = d_defaultEditor.getTableCellEditorComponent(table,
                                                                     value,
                                                                     isSelected,
                                                                     row,
                                                                     column);
        return getComponent(d_editor,comp,table,value,row,column,true,true);
    }

// getTableCellRendererComponent -------------------------------------------------
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        Component comp = d_defaultRend.getTableCellRendererComponent(table,
                                                                     value,
                                                                     isSelected,
                                                                     hasFocus,
                                                                     row,
                                                                     column);
        
        return getComponent(d_renderer,comp,table,value,row,column,isSelected,hasFocus);
    }
    
    private Component getComponent(ColorButton button,Component comp,JTable table,Object value,int row,int column,boolean isSelected,boolean hasFocus)
    {
        // The value is cast to Color, so the column must hold Color values. The button is reset on
        // each call because the same button is reused for every cell.
        button.setColor((Color)value);
        button.setModified(false);
         
        Color color = comp.getBackground();
        Color fg = comp.getForeground();

        // This is the fallback border when the stock component is not a JComponent and so has no
        // border to copy.
        Border b = BorderFactory.createEmptyBorder(0,0,0,0);
        if(comp instanceof JComponent)
            b = ((JComponent)comp).getBorder();
        
        // Change UI to react to cell focus and selection
        button.setContentAreaFilled(false);
        // Copying the border and colours from the stock component lets the button take on the
        // table's normal cell styling. The content area is left unfilled and the text blank for
        // the same reason.
        button.setBorder(b);
        button.setBackground(color);
        button.setForeground(fg);
        button.setText("");
        
        return button;
    }
}
