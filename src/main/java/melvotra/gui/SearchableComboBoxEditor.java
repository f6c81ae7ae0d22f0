/*
 * Editor for SearchableComboBox: a placeholder text field whose key, document and focus listeners
 * drive filtering, popup visibility, deselection and the modified flag. The superclass constructor
 * calls createEditorComponent, so the field's border is captured there before box is assigned, and
 * the constructor then passes that border to the box. The listeners read box only when events
 * arrive, after construction has finished.
 */
package melvotra.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Function;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import melvotra.Intl;

class SearchableComboBoxEditor
    extends BasicComboBoxEditor
{
    final SearchableComboBox box;
    /**
     * Set only inside setItem and reset to null before it returns.
     */
    private Object d_item;
    // border of the editor field, captured while the superclass constructor creates it
    private Border d_fieldBorder;
    
    public SearchableComboBoxEditor( SearchableComboBox p_box )
    {
        super();
        
        box = p_box;
        // d_fieldBorder was filled by createEditorComponent during the super() call above.
        box.d_defaultBorder = d_fieldBorder;
    }

    @Override
    protected JTextField createEditorComponent()
    {
        guiPlaceholderTextField field = new guiPlaceholderTextField( Intl.intl("Search...") );
        d_fieldBorder = field.getBorder();
        // The field itself draws no border because the box draws it as part of its compound
        // border.
        field.setBorder( null );
        // when keys are pressed, we want to update the dropdown results
        field.addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent e )
            {
                // Each key press asks for a filter pass, and update skips it if one is already
                // pending.
                box.update();

                if ( e.getKeyCode() == KeyEvent.VK_ENTER )
                {
                    // reset selected item to clear text if it was cleared
                    Object currSelection = box.getSelectedItem();
                    // Deferred until after the combo's own Enter handling; re-selecting the
                    // current item puts its name back in the field, or clears the field if nothing
                    // is selected.
                    SwingUtilities.invokeLater( ()->
                    {
                        box.setSelectedItem( currSelection );
                    } );
                }
            }
        });
        field.getDocument().addDocumentListener( new DocumentListener()
        {
            @Override
            public void insertUpdate( DocumentEvent e )
            {
                // keyPressed sets d_updating before the typed character is inserted, so typing
                // opens the popup, while text changes made outside a filter pass close it.
                box.setPopupVisible( box.d_updating );
            }

            @Override
            public void removeUpdate( DocumentEvent e )
            {
                box.setPopupVisible( box.d_updating );
                SwingUtilities.invokeLater( ()->
                {
                    // Checked later, once the removal has settled; an emptied field deselects the
                    // item without rewriting the text.
                    if ( box.getText().isEmpty() )
                    {
                        box.setSelectedItem( null, false );
                    }
                } );
            }

            @Override
            public void changedUpdate( DocumentEvent e )
            {
                box.setPopupVisible( box.d_updating );
            }
        });
        field.addFocusListener( new FocusAdapter()
        {
            @Override
            public void focusGained( FocusEvent e )
            {
                box.d_modified = false;
            }

            @Override
            public void focusLost( FocusEvent e )
            {
                // Counts as modified only if text was left in the field; the value is then
                // validated and saved without a complaint.
                box.d_modified = !box.getText().isEmpty();
                box.validate( false, true );
            }
        });
        return field;
    }

    @Override
    public void setItem( Object anObject )
    {
        // Null or a plain String, such as raw typed text, only clears the tooltips and leaves the
        // field text alone.
        if ( anObject==null || anObject instanceof String )
        {
            box.clearTooltip( editor, box );
        }
        else
        {
            d_item = anObject;
            // Shows the item's name rather than its toString, and then its tooltip on both the
            // field and the box.
            editor.setText( ((Function<Object, String>)box.d_getName).apply( d_item ) );
            box.applyTooltip( anObject, editor, box );
        }
        d_item = null;
    }
    
    @Override
    public Object getItem()
    {
        return d_item;
    }
}
