/*
 * Draws each list row with the box's name function, an icon when the box has an icon function, the
 * box's tooltip on the highlighted row, and bold text for the selected item.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Font;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

class SearchableComboBoxRenderer
    extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;
	
	final SearchableComboBox box;

    SearchableComboBoxRenderer( SearchableComboBox p_box )
    {
        super();
        
        box = p_box;
    }

    @Override
    public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus )
    {
        super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
        // Replaces the superclass text, which comes from toString, with the name function's
        // result.
        setText( ((Function<Object, String>)box.d_getName).apply( value ) );
        if ( isSelected )
        {
            box.applyTooltip( value, this );
        }

        if (box.d_getIcon!=null)
        {
            setIcon( ((Function<Object, Icon>)box.d_getIcon).apply( value ) );
        }
        
        // Bold text on the currently selected item
        if ( value == box.getSelectedItem() )
        {
            setFont( getFont().deriveFont( Font.BOLD ) );
        }
        else
        {
            // Needed because one renderer component is reused for every row, and a row would
            // otherwise keep the bold font of a previous row.
            setFont( getFont().deriveFont( Font.PLAIN ) );
        }
        
        return this;
    }
}
