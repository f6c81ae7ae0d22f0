/*
 * Button and key action that lowers its SpinBox by one. It first validates and saves the typed
 * value, which may clamp it, then decrements. Only a result inside the range is set and reported
 * to listeners; for example, in the range 0 to 10 at 0, the -1 fails the check and nothing
 * happens.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SpinDownAction
    extends AbstractAction
{
    private static final long serialVersionUID = 8130252913466276591L;
    
    final SpinBox box;
    
    public SpinDownAction( SpinBox p_box )
    {
        // Empty name, so the button shows only the icon.
        super( "", guiUtil.loadTeciIcon( "SpinDown.gif" ) );
        
        box = p_box;
    }
    
    @Override
    public void actionPerformed( ActionEvent actionEvent )
    {
        box.validateData( true, true );
        int value = box.getValue();
        --value;
        if ( box.d_intField.getValueRange().checkValue( value ) )
        {
            box.setValue( value );
            if ( box.d_actionListener!=null )
                box.d_actionListener.actionPerformed( new ActionEvent( box, ActionEvent.ACTION_FIRST, null ) );
        }
    }
}
