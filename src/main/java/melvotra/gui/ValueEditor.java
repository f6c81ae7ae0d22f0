package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import melvotra.Intl;
import melvotra.util.Pair;

/**
 * The ValueEditor allows for the selection and editing of a value among a list of possible values.
 * The editor is invoked by pressing the tab key, and a description of the value to edit is displayed. If the data
 * type can be represented in multiple formats (e.g. temperature in Kelvin or Celsius), pressing tab again toggles
 * between them. Once the value has been chosen, it is entered by simply typing in the field.
 *
 */
public class ValueEditor extends HoverWindow implements Validateable {
    private static final long serialVersionUID = 1L;
    
    private final KeyAdapter d_activateKeyListener;
    private final KeyAdapter d_editorKeyListener;
    {
        {
            // Listens on the attached component. A tab starts editing only while a choice is
            // current; otherwise the key passes through untouched.
            d_activateKeyListener = new KeyAdapter(){
                @Override
                public void keyTyped(KeyEvent event) {
                    Choice currentChoice = getCurrentChoice();
                    if (currentChoice != null && event.getKeyChar() == KeyEvent.VK_TAB) {
                        beginEditing();
                        // the tab press sets the focus to the field, but the field then resets the text on the gain. Schedule a re-setting after said re-setting.
                        currentChoice.field.addFocusListener(new FocusAdapter() {
                            public void focusGained(final FocusEvent e) {
                                // Deferred so the clear and replay run after the field's own reset
                                // on focus gain. Run directly, the field would overwrite them.
                                EventQueue.invokeLater(new Runnable() {
                                    public void run() {
                                        currentChoice.field.setText(""); // re-set the text
                                        currentChoice.field.dispatchEvent(event); // replay the key event on the field
                                    }
                                });
                                // One-shot: the listener removes itself on the first focus gain,
                                // so later focus gains never clear text the user typed.
                                currentChoice.field.removeFocusListener(this);
                            }
                        });
                    }
                }
            };
        }
        {
            // Shared by every choice field. Enter, Escape and Tab are consumed so the field itself
            // never acts on them. Tab only reaches here because addChoice turns off focus
            // traversal keys.
            d_editorKeyListener = new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent event) {
                    switch (event.getKeyCode()) {
                    case KeyEvent.VK_ENTER: {
                        // apply change, end editing
                        event.consume();
                        endEditing(true);
                        break;
                    } case KeyEvent.VK_ESCAPE: {
                        // end editing immediately
                        event.consume();
                        endEditing(false);
                        break;
                    } case KeyEvent.VK_TAB: {
                        // advance to next choice
                        event.consume();
                        nextChoice();
                        break;
                    }}
                }
            };
        }
    }
    
    /**
     * A choice holds values that can be chosen for editing in the value editor.
     *
     */
    public static class Choice {
        public final int id;
        public final String desc;
        public final guiFormattedFld field;
        public final guiLabel lbl; 
       
        public Choice(String desc, guiFormattedFld field) {
            this(0, desc, field);
        }
        public Choice(int id, String desc, guiFormattedFld field) {
            this.id = id;
            this.desc = desc;
            this.field = field;
            this.lbl = new guiLabel();
        }
    }
    public static interface IListener {
        /**
         * 
         * @param src the ValueEditor from which the event originated
         * @param committed true if event was committed, false if it is preliminary (still being edited)
         */
        public void valueEditorChanged(ValueEditor src, boolean committed);
    }
    
    private String d_currKey;
    private HashMap<String, List<Choice>> d_values;
    /**
     * Integer.MAX_VALUE marks "no choice". It is never a valid index, so isChoosing is false for
     * it.
     */
    private int d_currChoice = Integer.MAX_VALUE;
    private boolean d_editing;
    /**
     * Insertion-ordered, so listeners are notified in the order they were (last) added.
     */
    final Set<IListener> d_listeners;
    
    {
        d_currKey = null;
        d_values = new HashMap<>();
        d_editing = false;
        d_listeners = new LinkedHashSet<>();
    }
    
    public ValueEditor(Component c) {
        this((Window)SwingUtilities.getAncestorOfClass(Window.class, c), c);
    }
    public ValueEditor(Window w, Component c) {
        super(w, c);
    }
    
    /**
     * Add a listener to changes on this editor
     * @param l
     */
    public void addListener(IListener l) {
        // Removing first moves a listener that is added again to the end of the notification
        // order, instead of leaving it in its old place.
        d_listeners.remove(l);
        d_listeners.add(l);
    }
    
    /**
     * Remove a listener from changes on this editor
     * @param l
     */
    public void removeListener(IListener l) {
        d_listeners.remove(l);
    }
    
    /**
     * Add a choice for editing with this editor.
     * @param valueKey
     * @param c
     */
    public void addChoice(final String valueKey, final Choice c) {
        // Choices are grouped by value type. List order is the order Tab cycles through. A list is
        // only created here and always gets one entry, so a stored list is never empty.
        List<Choice> matches = d_values.get(valueKey);
        if (matches == null) {
            matches = new ArrayList<Choice>();
            d_values.put(valueKey, matches);
        }
        matches.add(c);
        c.field.addKeyListener(d_editorKeyListener);
        c.field.addValueChangeListener(new PropertyChangeListener(){
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Preliminary notifications fire only for the field of the choice being edited.
                // Changes to any other registered field are ignored.
                if (isVisible() && isChoosing() && isEditing()) {
                    if (getCurrentChoice() != c)
                        return;
                    if (validateData(false, false)) {
                        // Iterates a copy so a listener may add or remove listeners during the
                        // callback.
                        for (IListener l : new ArrayList<>(d_listeners)) {
                            l.valueEditorChanged(ValueEditor.this, false);
                        }
                    }
                }
            }
        });
        // Commits on every valid edit, so value-change events (and preliminary notifications)
        // arrive while the user is still typing.
        c.field.setCommitOnValidEdit(true);
        // Without this the field would treat Tab as focus traversal, and d_editorKeyListener would
        // never see it.
        c.field.setFocusTraversalKeysEnabled(false);
    }
    @Override
    public void attach() {
        super.attach();
        getAttachedComponent().addKeyListener(d_activateKeyListener);
        set(d_currKey, d_currChoice, d_editing); // refresh
    }
    @Override
    public void detach() {
        // Detaching drops the current key and choice, so a later attach starts with nothing shown.
        getAttachedComponent().removeKeyListener(d_activateKeyListener);
        set(null, Integer.MAX_VALUE, false); // reset
        super.detach();
    }
    public <T> void setValue(T val) {
        setValue(val, getCurrentChoice());
    }
    public <T> void setValue(T val, int id, boolean chooseChoice) {
        // The id is looked up only among the choices of the current value type. An unknown id
        // makes this a no-op.
        Choice choice = getChoice(id).v2;
        if (choice != null) {
            if (chooseChoice)
                setChoice(id);
            setValue(val, choice);
        }
    }
    protected <T> void setValue(T val, Choice c) {
        if (c != null) {
            // Cancels an edit in progress on this choice first, so the new value isn't left beside
            // stale typed text.
            if (c == getCurrentChoice())
                endEditing(false);
            c.field.setValue(val);
            // The label mirrors the field's formatted text; it is what is shown when not editing.
            c.lbl.setText(c.field.getText());
            if (c == getCurrentChoice())
                pack(); // value has changed, so size will have changed
        }
    }
    public <T> T getValue() {
        if (isChoosing()) {
            // Unchecked cast: the caller's T is not checked against the field's value type.
            return (T)d_values.get(d_currKey).get(d_currChoice).field.getValue();
        }
        return null;
    }
    
    @Override
    protected void setCursorLocation(Point point) {
        super.setCursorLocation(point);
        // Hides the window when the cursor moves while no choice is current.
        if (isVisible() && !isChoosing()) {
            setVisible(false);
        }
    }
    
    /**
     * Return true if ValueEditor is currently pointing to a value.
     * @return
     */
    public boolean isChoosing() {
        return d_currKey != null && d_values.containsKey(d_currKey) && d_currChoice >= 0 && d_currChoice < d_values.get(d_currKey).size();
    }
    public Choice getCurrentChoice() {
        if (!isChoosing()) {
            return null;
        }
        return d_values.get(d_currKey).get(d_currChoice);
    }
    public int getCurrentChoiceId() {
        Choice currentChoice = getCurrentChoice();
        return currentChoice == null ? -1 : currentChoice.id;
    }
    /**
     * set the value type to edit
     * @param valueType
     */
    public void setValueType(String valueType) {
        // The same type leaves the current choice alone. A new type restarts at the first choice
        // and keeps the editing flag. A type with no choices hides the editor.
        if (Objects.equals(valueType, d_currKey))
            return;
        set(valueType, 0, d_editing);
    }
    public String getCurrentValueType() { return d_currKey; }
    public void clear() { set(null, Integer.MAX_VALUE, false); } 
    /**
     * Advance to next choice. Cycles back to beginning if no more choices.
     */
    public void nextChoice() {
        // -- snag choices
        if (!d_values.containsKey(d_currKey))
            return;
        // Wraps around; e.g. 3 choices at index 2 gives (2+1)%3 = 0. Index -1 from an unknown id
        // advances to 0.
        List<Choice> choices = d_values.get(d_currKey);
        // -- now choose next 
        int val = (d_currChoice + 1) % choices.size();
        set(d_currKey, val, d_editing);
    }
    /**
     * Return <code>(index, choice)</code> for the choice with the given id, where <code>index</code> is its position in the list of choices.
     * If not found, returns <code>(-1, null)</code>
     * @param id
     * @return
     */
    protected Pair<Integer, Choice> getChoice(int id) {
        // Searches only the current value type's choices.
        List<Choice> choices = d_values.get(d_currKey);
        if (choices == null)
            return new Pair<>(-1, null);
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).id == id) {
                return new Pair<>(i, choices.get(i));
            }
        }
        return new Pair<>(-1, null);
    }
    public void setChoice(int id) {
        set(d_currKey, getChoice(id).v1, d_editing);
    }
    protected void set(String currKey, int currChoice, boolean editing) {
        // Skips only when nothing changed and the window is already visible; a hidden editor is
        // rebuilt even for the same state.
        if (Objects.equals(d_currKey, currKey) && currChoice == d_currChoice && isVisible() && editing == d_editing)
            return;
        // -- save
        d_currKey = currKey;
        // State is stored before any check, so an invalid key or index is remembered even though
        // the window is hidden.
        d_currChoice = currChoice;
        d_editing = editing;
        // -- now display
        // - snag choice
        final Choice currentChoice = getCurrentChoice();
        if (currentChoice == null) {
            setVisible(false);
            return;
        }
        // -- focus on the attached (hover window pointed to) frame, so it can get keys when editor is shown
        getAttachedComponent().requestFocus();
        getAttachedComponent().setFocusTraversalKeysEnabled(false);
        // -- now set showing
        getContentPane().removeAll();
        // - set up gui
        guiPanel p = new guiPanel(){
            private static final long serialVersionUID = 1L;
            @Override
            public Dimension getPreferredSize() {
                // Copies the preferred size so super's Dimension isn't changed. Height becomes the
                // taller of field and label, so switching between them keeps the window height
                // steady.
                Dimension d = new Dimension(super.getPreferredSize());
                d.height = Math.max(currentChoice.field.getPreferredSize().height, currentChoice.lbl.getPreferredSize().height);
                return d;
            }
        };
        p.setOpaque(false);
        GridBagHelper b = new GridBagHelper(p);
        // While editing the field is shown; otherwise only the label with its formatted text.
        JComponent component = (d_editing ? currentChoice.field : currentChoice.lbl);
        String desc = "<html><b>" + String.format(Intl.intl("%s:"), currentChoice.desc) + "</b></html>";
        b.addRow(desc, component);
        // - now set up window
        getContentPane().add(p, BorderLayout.CENTER);
        pack();
        // -- temporarily set to invisible to change focusable state
        setVisible(false);
        // Focusable state is switched while the window is hidden. Focusable only while editing, so
        // the field can take keystrokes. When not editing, the attached component keeps the keys.
        setFocusableWindowState(d_editing); // so focus can leave it -- but not capturable when visible (screws up focus, makes it hard to extract)
        // -- now set visible again
        setVisible(true, d_editing);
    }
    public void beginEditing() {
        set(d_currKey, d_currChoice, true);
    }
    /**
     * End the editing. Will not end if validateData is not satisfied.
     * @param accept If false, then change is undone.
     */
    public void endEditing(boolean accept) {
        // Only acts when a visible, current choice is being edited; every other call is a no-op.
        if (!isVisible() || !isChoosing() || !isEditing())
            return;
        if (accept) {
            // Invalid input keeps the editor open (with alerts), and no listener is notified.
            if (!validateData(true, true))
                return;
        }
        set(d_currKey, d_currChoice, false);
        // Listeners hear of the commit only after editing has ended, so isEditing() is already
        // false inside the callback.
        if (accept) {
            for (IListener l : new ArrayList<>(d_listeners)) {
                l.valueEditorChanged(this, true);
            }
        }
    }
    @Override
    public boolean validateData(boolean invokeAlert, boolean parentAlert) {
        // With nothing being edited there is nothing to reject, so it reports valid.
        if (!isVisible() || !isChoosing() || !isEditing())
            return true;
        return getCurrentChoice().field.validateData(invokeAlert, parentAlert);
    }
    public boolean isEditing() {
        return d_editing;
    }
    
    /**
     * Produce a status message detailing what the user should do with the edit panel, taking its current status into account
     * 
     * @return
     */
    public String getStatusMessage() {
        String output = "";
        if (isChoosing()) {
            final List<Choice> choices = d_values.get(d_currKey);
            final Choice currentChoice = choices.get(d_currChoice);
            // With a single choice the next index wraps to the same choice, e.g. (0+1)%1 = 0. The
            // "press TAB again" hint is then left out.
            Choice nextChoice = choices.get((d_currChoice+1)%choices.size());
            if (currentChoice != nextChoice) {
                output = String.format(Intl.intl("Press TAB to begin entering <i>%s</i>. Press TAB again for alternatives"), currentChoice.desc);
            } else {
                output = String.format(Intl.intl("Press TAB to begin entering <i>%s</i>"), currentChoice.desc);
            }
            // The angle brackets are written as HTML entities so they appear literally inside the
            // html label.
            output = "<html>&lt;" + output + "&gt;</html>";  
        }
        return output;  
    }

}
