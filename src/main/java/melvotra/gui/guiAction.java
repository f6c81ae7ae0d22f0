/*
 * Swing action that keeps its name, icons, mnemonic, several accelerators and typed properties in
 * the AbstractAction value table, and hands clicks to a supplied listener. The name setter pulls
 * out an ampersand mnemonic. Accelerators are stored under numbered keys, and addToMenu reads them
 * back to bind them all on the created menu item.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import melvotra.util.IPropertySet;

/**
 * Extension of AbstractAction to make it easier to add the same actions to multiple controls
 *
 */
public class guiAction extends AbstractAction{
    private static final long serialVersionUID = 1L;

    /**
     * Key to retrive disabled icon from value table
     */
    public static final String DISABLED_ICON = "guiAction.DISABLED_ICON";

    /**
     * Receives every actionPerformed call; constructors without a listener supply a no-op.
     */
    private final ActionListener d_listener;

    // decides whether the action is enabled when updateEnabled() is called
    private BooleanSupplier d_updateEnabled = () -> true;

    public guiAction(String name){
        this(name, (Icon)null);
    }

    public guiAction(String name, Icon icon){
        this(name, icon, event->{});
    }

    public guiAction(String name, ActionListener listener){
        this(name, null, listener);
    }

    public guiAction(String name, Icon icon, ActionListener listener){
        setName(name);
        setIcon(icon);
        d_listener = listener;
    }

    /**
     * Runs the new supplier at once, so the enabled state matches it without a separate
     * updateEnabled call.
     */
    public void setEnabledUpdator(final BooleanSupplier updater){
        d_updateEnabled = updater;
        updateEnabled();
    }

    public void updateEnabled(){
        final boolean enabled = d_updateEnabled.getAsBoolean();
        setEnabled(enabled);
    }

    /**
     * A value equal to the property's default is stored as null, and get then returns the default.
     * Example: with defVal 0, set(prop, 0) clears the entry.
     */
    public <T> void set(IPropertySet.Prop<T> prop, T val){
        if(Objects.equals(val, prop.defVal)){
            val = null;
        }

        putValue(prop.key.toString(), val);
    }

    public <T> T get(IPropertySet.Prop<T> prop){
        Object val = getValue(prop.key.toString());
        if(val == null){
            return prop.defVal;
        }

        @SuppressWarnings("unchecked")
        T result = (T) val;
        return result;
    }

    @Override
    public void actionPerformed(ActionEvent e){
        d_listener.actionPerformed(e);
    }

    public void setIcon(Icon icon){
        putValue(SMALL_ICON, icon);
    }

    public Icon getIcon(){
        return (Icon) getValue(SMALL_ICON);
    }

    public void setDisabledIcon(Icon icon){
        putValue(DISABLED_ICON, icon);
    }

    public Icon getDisabledIcon(){
        return (Icon) getValue(DISABLED_ICON);
    }

    /**
     * The character after the first ampersand becomes the upper-cased mnemonic, and every
     * ampersand is removed from the label. Example: "Save &as" gives mnemonic 'A' and name "Save
     * as".
     */
    public void setName(String name){
        int mnemonicPos = name != null ? name.indexOf('&') : -1;
        if(mnemonicPos >= 0){
            char mnemonic = name.charAt(mnemonicPos + 1);

            // strip all ampersands from name
            name = name.replaceAll("&", "");

            putValue(MNEMONIC_KEY, (int) Character.toUpperCase(mnemonic));
        }

        putValue(NAME, name);
    }

    public String getName(){
        return (String) getValue(NAME);
    }

    /**
     * Keys run ACCELERATOR_KEY, then ACCELERATOR_KEY + "1", "2" and so on. The next index is the
     * count that getAccelerators finds.
     */
    public void addAccelerator(KeyStroke key){
        String name;

        // the first accelerator uses the plain key, further ones get a numeric suffix
        KeyStroke[] currKeys = getAccelerators();

        name = currKeys.length == 0 ? ACCELERATOR_KEY : (ACCELERATOR_KEY + currKeys.length);

        putValue(name, key);
    }

    /**
     * Stops at the first key holding no KeyStroke, so a gap hides every later accelerator.
     */
    public KeyStroke[] getAccelerators(){
        List<KeyStroke> res = new ArrayList<KeyStroke>();

        for(int i = 0;; ++i){
            String name = ACCELERATOR_KEY;
            if(i > 0){
                name += i;
            }

            Object keystroke = getValue(name);

            if(!(keystroke instanceof KeyStroke)){
                break;
            }

            res.add((KeyStroke) keystroke);
        }

        return res.toArray(new KeyStroke[res.size()]);
    }

    public JMenuItem addToMenu(JMenu menu){
        JMenuItem item = menu.add(this);

        item.setDisabledIcon(getDisabledIcon());

        // A JMenuItem built from an action takes its one accelerator from ACCELERATOR_KEY. The
        // rest are bound in the window-wide input map, so they fire whenever the window has focus.
        KeyStroke[] currKeys = getAccelerators();
        // the first is already included, so skip it
        for(int i = 1; i < currKeys.length; ++i){
            KeyStroke key = currKeys[i];

            item.getActionMap().put(this, this);
            item.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, this);
        }

        return item;
    }
}
