/*
 * Keeps a button's selected state in step with a SelectableAction: the constructor copies the
 * action's current state, and later changes arrive as property events.
 */
package melvotra.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

public class SelectableActionListener
    implements PropertyChangeListener
{
    private final AbstractButton d_button;
    
    public SelectableActionListener( AbstractButton p_button, SelectableAction p_action )
    {
        d_button = p_button;
        d_button.setSelected( p_action.isSelected() );
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // This is the property name behind Action.SELECTED_KEY; its new value is unboxed to set
        // the button.
        if ( evt.getPropertyName() == "SwingSelectedKey" )
        {
            d_button.setSelected( (boolean)evt.getNewValue() );
        }
    }
}
