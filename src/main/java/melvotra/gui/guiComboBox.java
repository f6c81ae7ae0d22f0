/*
 * Generic combo box that tracks modification, can refuse selections through a predicate and fixes
 * its preferred height at 24 pixels. It can also validate the selected item as an int within a
 * value range. The item helpers rebuild the whole model from a vector. Validation failures are
 * reported in a warning dialog, and focus is then handed back to the box.
 */
package melvotra.gui;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import melvotra.Intl;
import melvotra.util.IntVR;
import melvotra.util.Predicates;
import melvotra.util.ValueRange;

/**
 * Extension of JComboBox
 *
 */
@SuppressWarnings("serial")
public class guiComboBox<T> extends JComboBox implements Modifiable, Validateable{
    private static final long serialVersionUID = 1L;

    /**
     * Validation only runs when this range checks a minimum or a maximum.
     */
    private ValueRange d_range = IntVR.unbounded();

    /**
     * Consulted by setSelectedItem; an object it rejects leaves the current selection unchanged.
     */
    private Predicate<Object> d_selectionFilter = Predicates.alwaysTrue();

    private boolean d_modified = false;

    public guiComboBox(){
        init(null);
    }

    public guiComboBox(T... items){
        super(items);
        init(null);
    }

    public guiComboBox(Vector<T> items){
        super(items);
        init(null);
    }

    public guiComboBox(Collection<? extends T> items){
        super(new Vector<T>(items));
        init(null);
    }

    public guiComboBox(ComboBoxModel model){
        super(model);
        init(null);
    }

    public void setSelectionFilter(Predicate<Object> filter){
        d_selectionFilter = filter;
    }

    public Predicate<Object> getSelectionFilter(){
        return d_selectionFilter;
    }

    private void init(ValueRange range){
        setControls();
    }

    public Vector<T> getAllItems(){
        final Vector<T> result = new Vector<T>(getModel().getSize());

        for(int i = 0; i < getModel().getSize(); ++i){
            result.add(getItemAt(i));
        }

        return result;
    }

    /**
     * Appends only if no equal item is present, then installs a fresh model. A new
     * DefaultComboBoxModel selects its first item, so the previous selection is not kept.
     */
    public void add(T item){
        final Vector<T> allItems = getAllItems();
        if(!allItems.contains(item)){
            allItems.add(item);
        }

        setItems(allItems);
    }

    /**
     * Compares with Objects.equals, so a null argument matches a null entry.
     */
    public boolean contains(T item){
        for(int i = 0; i < getModel().getSize(); ++i){
            final T elem = (T) getModel().getElementAt(i);
            if(Objects.equals(item, elem)){
                return true;
            }
        }

        return false;
    }

    public void setRange(ValueRange range){
        d_range = range;
    }

    /**
     * Item events from programmatic setSelectedItem calls also mark the box modified.
     */
    @Override
    protected void fireItemStateChanged(ItemEvent event){
        d_modified = true;
        super.fireItemStateChanged(event);
    }

    @Override
    public boolean isModified(){
        return d_modified;
    }

    @Override
    public void setModified(boolean status){
        d_modified = status;
    }

    public void setItems(T... items){
        setModel(new DefaultComboBoxModel<T>(items));
    }

    public void setItems(final Vector<? extends T> items){
        setModel(new DefaultComboBoxModel<>(items));
    }

    /**
     * Routes to the Vector overload, converting any other collection to a Vector first.
     */
    public void setItems(Collection<? extends T> items){
        if(items instanceof Vector<?>){
            setItems((Vector<T>) items);
        }else{
            setItems(new Vector<T>(items));
        }
    }

    @Override
    public T getItemAt(int index){
        return (T) super.getItemAt(index);
    }

    @Override
    public T getSelectedItem(){
        return (T) super.getSelectedItem();
    }

    /**
     * JComboBox reports at most the one selected item here, so the result has zero or one element.
     */
    public Collection<T> getSelectedItems(){
        final Object[] sel = super.getSelectedObjects();
        Collection<T> result = new ArrayList<T>(sel.length);
        for(Object ss : sel){
            @SuppressWarnings("unchecked")
            T tt = (T) ss;
            result.add(tt);
        }

        return result;
    }

    @Override
    public void setSelectedItem(Object anObject){
        if(!d_selectionFilter.test(anObject)){
            return;
        }

        super.setSelectedItem(anObject);
    }

    private void setControls(){
    }

    /**
     * Keeps the computed width but always asks for a height of 24 pixels.
     */
    @Override
    public Dimension getPreferredSize(){
        final Dimension size = super.getPreferredSize();
        return new Dimension(size.width, 24);
    }

    /**
     * The selected item's string form must parse as an int and pass checkValue. Example: with a
     * range of 1 to 10, "12" parses but fails the range, and "abc" fails to parse. Both return
     * false, with a warning only when interactive.
     */
    @Override
    public boolean validateData(boolean interactive, boolean absolute){
        // Validate
        if(d_range.checksMax() || d_range.checksMin()){
            int value = 0;
            try{
                value = Integer.parseInt(String.valueOf(getSelectedItem()));
            }catch(NumberFormatException ex){
                if(interactive){
                    showMessageBox(String.format(Intl.intl("The entry \"%1$s\" is invalid.\n%2$s"), String.valueOf(getSelectedItem()),
                        d_range.describeRange()));
                    requestFocusHack();
                }
                return false;
            }

            // If out of range, display error an put cursor in edit control
            if(!d_range.checkValue(value)){
                if(interactive){
                    showMessageBox(String.format(Intl.intl("The entry \"%1$s\" is invalid.\n%2$s"), getSelectedItem().toString(),
                        d_range.describeRange()));
                    requestFocusHack();
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Interactive check that shows a dialog on failure.
     */
    public boolean validateData(){
        return validateData(true, true);
    }

    /**
     * Protected so that subclasses can report failures differently.
     */
    protected void showMessageBox(String message){
        JOptionPane.showMessageDialog(null, message, Intl.intl("Invalid Entry"), JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Defers requestFocus to a later turn of the event queue, after the modal warning has closed
     * and the current event has finished.
     */
    protected void requestFocusHack(){
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
                requestFocus();
            }
        });
    }
}
