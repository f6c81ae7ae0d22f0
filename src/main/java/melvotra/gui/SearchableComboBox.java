/*
 * An editable combo box whose list narrows to the items that match the text typed into its editor.
 * Items come from a supplier that is read again on each filter pass, and the name function drives
 * both display and matching. The editor calls update on each key press; update puts one filter
 * pass on the Swing event queue and uses d_updating to block a second pass until it runs. The
 * editor and renderer read the package-private name, icon and flag fields directly, and validate
 * draws a red line outside the editor's own border when the validator rejects the value.
 */
package melvotra.gui;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.text.JTextComponent;

import melvotra.Intl;
import melvotra.util.IFilteredCollection;
import melvotra.util.Predicates;
import melvotra.util.theUtil;

public class SearchableComboBox<T>
    extends guiComboBox<T>
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Called by getAll, so items added to the source show up on the next filter pass.
     */
    private final Supplier<Stream<? extends T>> d_getItems;
    final Function<T, String> d_getName;
    private Function<T, String> d_getTooltip;
    final Function<T, Icon> d_getIcon;
    /**
     * Receives (complain, save) and returns validity; while null, validate treats every value as
     * valid.
     */
    private BiFunction<Boolean, Boolean, Boolean> d_validate;

    /**
     * True from the moment update schedules a pass until that pass ends; the editor's document
     * listener shows the popup only while it is true.
     */
    boolean d_updating = false;
    boolean d_modified = false;

    /**
     * Empty until the editor is installed, when the editor's constructor replaces it with the text
     * field's own border.
     */
    Border d_defaultBorder = BorderFactory.createEmptyBorder();

    public SearchableComboBox(
        Supplier<Stream<? extends T>> p_items,
        Function<T, String> p_name
    )
    {
        this( p_items, p_name, null );
    }
    
    public SearchableComboBox(
        Supplier<Stream<? extends T>> p_items,
        Function<T, String> p_name,
        Function<T, Icon> p_icon
    )
    {
        d_getItems = p_items;
        d_getName = p_name;
        d_getIcon = p_icon;
        // The default returns null, which makes applyTooltip clear the tooltips.
        d_getTooltip = o -> null;

        List<T> items = getAll();
        setItems( items );
        setRenderer( new SearchableComboBoxRenderer( this ) );
        setEditor( new SearchableComboBoxEditor( this ) );
        setEditable( true );
        setToolTipText( "<html>"+Intl.intl(
            "Enter a search term to filter the items in the combo box. Wildcards are accepted."+
            "<br>* matches any number of characters."+
            "<br>? matches a single character."+
            "<br>Surround in quotes to match exactly (e.g. \"Door01\")")
        );
        // Uses the item with the longest name as the width prototype, so the box is wide enough
        // for every name; with no items this is null. The supplier is read a second time here.
        setPrototypeDisplayValue( getAll().stream().max((o1, o2)->Integer.compare( getNameSafe( o1 ).length(), getNameSafe( o2 ).length() )).orElse( null ) );
        // Wraps the field border taken over by the editor installed above, with an empty outer
        // border where validate later puts the red line.
        setBorder( new CompoundBorder( BorderFactory.createEmptyBorder(), d_defaultBorder ) );
    }

    public void setTooltipGenerator( Function<T, String> p_tooltip )
    {
        d_getTooltip = p_tooltip;
        repaint();
    }

    public void setValidator( BiFunction<Boolean, Boolean, Boolean> p_validate )
    {
        d_validate = p_validate;
    }

    /**
     * Refreshes the border each time, so a value that becomes valid loses its red outline.
     */
    public boolean validate( boolean p_complain, boolean p_save )
    {
        boolean valid = d_validate==null || d_validate.apply( p_complain, p_save );
        if ( !valid )
            setBorder( new CompoundBorder( BorderFactory.createLineBorder( Color.RED ), d_defaultBorder ));
        else
            setBorder( new CompoundBorder( BorderFactory.createEmptyBorder(), d_defaultBorder ));
        return valid;
    }

    /**
     * Also drops the red outline and marks the box unmodified.
     */
    public void clear()
    {
        setText( "" );
        d_modified = false;
        setBorder( new CompoundBorder( BorderFactory.createEmptyBorder(), d_defaultBorder ));
    }

    public String getText()
    {
        // Assumes the editor component is a text component, which holds for the editor this class
        // installs.
        return ((JTextComponent)getEditor().getEditorComponent()).getText();
    }

    private void setText( String text )
    {
        ((JTextComponent)getEditor().getEditorComponent()).setText( text );
    }

    private List<T> getAll()
    {
        return d_getItems.get().collect( Collectors.toList() );
    }

    private String getNameSafe( T obj )
    {
        if ( obj == null )
            return "";
        return d_getName.apply( obj );
    }

    /**
     * No filter applies when the text is empty or equals the selected item's name, so picking an
     * item does not shrink the list to that one item.
     */
    public Predicate<T> getFilter()
    {
        String filterText = getText();
        Object currSelection = getSelectedItem();
        if ( !filterText.isEmpty() && !getNameSafe( (T)currSelection ).equals( filterText ) )
        {
            // Length of at least 3 requires one character between the quotes; for example,
            // "Door01" in quotes matches only Door01, while two bare quotes fall through to the
            // wildcard branch.
            if ( filterText.length() >= 3 && filterText.startsWith( "\"" ) && filterText.endsWith( "\"" ) )
            {
                // exact match excluding quotes
                String exactText = filterText.substring( 1, filterText.length()-1 );
                return o -> d_getName.apply( o ).equals( exactText );
            }
            else
            {
                // Bare text becomes a contains search: door turns into *door*.
                if ( !filterText.startsWith( "*" ) )
                {
                    filterText = "*"+filterText;
                }
                if ( !filterText.endsWith( "*" ) )
                {
                    filterText = filterText+"*";
                }
                final String finalText = filterText;
                return o -> theUtil.wildcardMatch( d_getName.apply( o ), finalText, true );
            }
        }
        
        return Predicates.alwaysTrue();
    }

    final void update()
    {
        if(d_updating)
            return;
        
        d_updating = true;
        // Runs later so the key press has reached the document before the filter reads the text.
        SwingUtilities.invokeLater( ()->
        {
            Predicate<T> filter = getFilter();
            List<T> allItems = getAll();
            IFilteredCollection<T> filteredItems = theUtil.filter( allItems, filter );
            String typedText = getText();
            
            // Reloading the list can change the selection and editor text, so both are saved first
            // and then restored; updateText false keeps the typed text from being replaced by the
            // item's name.
            Object currSelection = getSelectedItem();
            setItems( filteredItems );
            setSelectedItem( currSelection, false );
            setText( typedText );
            
            d_updating = false;
        });
    }
    
    @Override
    public void setPopupVisible( boolean v )
    {
        // Popup changes are ignored while the box is not displayed.
        if ( isShowing() )
            super.setPopupVisible( v );
    }

    final void setSelectedItem( Object anObject, boolean updateText )
    {
        super.setSelectedItem( anObject );
        // When syncing, the editor shows the item's name, or is cleared for null, and the value is
        // then validated and saved without a complaint.
        if ( updateText )
        {
            if ( anObject != null )
                setText( getNameSafe( (T)anObject ) );
            else
                clear();
            validate( false, true );
        }
    }
    
    @Override
    public void setSelectedItem( Object anObject )
    {
        setSelectedItem( anObject, true );
    }

    @Override
    public void setModified( boolean d_modified )
    {
        this.d_modified = d_modified;
    }

    @Override
    public boolean isModified()
    {
        return d_modified;
    }

    final void applyTooltip( Object item, JComponent... comps )
    {
        String tooltip = d_getTooltip.apply( (T)item );
        // An empty or null tooltip clears the tooltips instead of setting a blank one.
        if ( tooltip != null && !tooltip.isEmpty() )
        {
            Stream.of( comps ).forEach( c -> c.setToolTipText( tooltip ) );
        }
        else
        {
            clearTooltip( comps );
        }
    }

    final void clearTooltip( JComponent... comps )
    {
        Stream.of( comps ).forEach( c -> c.setToolTipText( null ) );
    }
}
