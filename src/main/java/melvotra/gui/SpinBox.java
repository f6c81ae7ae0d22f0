/*
 * An integer field with up and down buttons, arrow keys and an optional Enter commit. The spin
 * actions keep a back-reference to the box, step the value by one within the field's range and
 * notify the multicast listener. The field spans two rows, with the buttons stacked to its right.
 * On save, validateData clamps the value into range.
 */
package melvotra.gui;

import java.awt.AWTEventMulticaster;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.KeyStroke;

import melvotra.util.IntVR;

public class SpinBox
    extends guiPanel
{
    private static final long serialVersionUID = 285446090445649499L;
    
    /**
     * Package-private so the spin actions can read its range.
     */
    guiIntField d_intField;
    private JButton d_upButton;
    private JButton d_downButton;

    private SpinUpAction d_upAction;
    private SpinDownAction d_downAction;
    
    /**
     * Multicast chain of listeners; null while none are registered.
     */
    ActionListener d_actionListener;
    
    private void init( int initValue, IntVR valueRange )
    {
        d_upAction = new SpinUpAction( this );
        d_downAction = new SpinDownAction( this );
        d_intField = new guiIntField( initValue, valueRange );
        d_upButton = new JButton( d_upAction );
        // Non-focusable, so clicking a button leaves keyboard focus in the field.
        d_upButton.setFocusable( false );
        d_downButton = new JButton( d_downAction );
        d_downButton.setFocusable( false );
        
        // The arrow keys run the same actions as the buttons.
        d_intField.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), "up" );
        d_intField.getActionMap().put( "up", d_upAction );
        
        d_intField.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), "down" );
        d_intField.getActionMap().put( "down", d_downAction );
        
        setLayout( new GridBagLayout() );

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        // Spans both button rows and takes all extra width.
        gbc.gridheight = 2;
        gbc.weightx = 1.;
        gbc.weighty = 1.;
        gbc.fill = GridBagConstraints.BOTH;
        add( d_intField, gbc );
        
        d_upButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        d_downButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        
        gbc.gridx = 1;
        gbc.gridheight = 1;
        // Buttons keep their natural width and share the height one row each.
        gbc.weightx = 0.;
        gbc.weighty = 1.;
        add( d_upButton, gbc );
        gbc.gridy = 1;
        add( d_downButton, gbc );
    }

    public SpinBox()
    {
        init( 0, IntVR.unbounded() );
    }

    public SpinBox( int initValue, int min, int max )
    {
        // Both bounds are inclusive.
        init( initValue, IntVR.between( min, max, true, true ) );
    }
    
    public SpinBox( int initValue, int columns, IntVR range )
    {
        init( initValue, range );
        d_intField.setColumns( columns );
    }

    public SpinBox( int initValue, int min, int max, int columns )
    {
        this( initValue, columns, IntVR.between( min, max, true, true ) );
    }

    public void setValue( int newValue )
    {
        int oldValue = getValue();
        // The field is written only when the value actually changes.
        if ( newValue != oldValue )
            d_intField.setValue( newValue );
    }

    public int getValue()
    {
        return d_intField.getValue();
    }

    public void setAutoValidate( boolean autoValidate )
    {
        d_intField.setAutoValidate( autoValidate );
    }
    
    public void setValueRange( IntVR valueRange )
    {
        d_intField.setValueRange( valueRange );
    }

    @Override
    public boolean validateData(boolean p_complain, boolean p_save )
    {
        // The superclass check runs first; on save, an out-of-range value is clamped and marked
        // modified, for example 15 in the range 0 to 10 becomes 10.
        if( !super.validateData( p_complain, p_save ) )
            return false;

        if ( p_save )
        {
            int oldValue = getValue();
            int newValue = d_intField.getValueRange().clampValue( oldValue );
            if ( newValue != oldValue )
            {
                setValue( newValue );
                setModified( true );
            }
        }
        return true;
    }

    public void addActionListener( ActionListener listener )
    {
        d_actionListener = AWTEventMulticaster.add( d_actionListener, listener );
        // Each call rebinds Enter to a commit action that validates and saves, then notifies the
        // listeners only if the field was modified, and clears that flag so a second Enter fires
        // nothing.
        d_intField.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "commit" );
        d_intField.getActionMap().put( "commit", new AbstractAction()
        {
            private static final long serialVersionUID = 8203415910068593886L;

            @Override
            public void actionPerformed( ActionEvent e )
            {
                validateData( true, true );
                if ( d_intField.isModified() && d_actionListener!=null )
                {
                    d_actionListener.actionPerformed( new ActionEvent( SpinBox.this, ActionEvent.ACTION_FIRST, null ) );
                    d_intField.setModified( false );
                }
            }
        });
    }

    public void removeActionListener( ActionListener listener )
    {
        d_actionListener = AWTEventMulticaster.remove( d_actionListener, listener );
        // Once the last listener is removed, Enter no longer commits.
        if ( AWTEventMulticaster.getListeners( d_actionListener, ActionListener.class ).length==0 )
        {
            d_intField.getInputMap().remove( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ) );
            d_intField.getActionMap().remove( "commit" );
        }
    }
}
