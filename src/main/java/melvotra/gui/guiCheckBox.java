/*
 * Check box that counts any item state change as a modification until setModified(false). It can
 * be bound to a Command that supplies its text, icon, selection and enabled state, and that runs
 * on each click.
 */
package melvotra.gui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extension of JCheckBox that tracks modification and can be driven by a Command
 *
 */
public class guiCheckBox extends JCheckBox implements Modifiable{
    private static final long serialVersionUID = -8855337103564942758L;
    Command d_command;

    /**
     * Flag for whether the data has been modified
     */
    private boolean d_modified;

    public guiCheckBox(Command command){
        // When the Command starts selected, the setSelected below goes through
        // fireItemStateChanged, so the box reports modified right after construction.
        this("");
        d_command = command;
        setText(d_command.name());
        setIcon(d_command.icon());
        setSelected(d_command.isSelected());
        setEnabled(d_command.isEnabled());
        addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                ((guiCheckBox)e.getSource()).d_command.execute();
            }
        });
        addChangeListener(new ChangeListener(){

            @Override
            public void stateChanged(ChangeEvent e){
            }
        });
    }
    public guiCheckBox(){
        super();
    }

    public guiCheckBox(String text){
        this(text, false);
    }

    public guiCheckBox(String text, boolean selected){
        super(text, selected);
        setFont();
        d_modified = false;
        // The negative left inset shifts the box two pixels to the left.
        this.setMargin(new Insets(0, -2, 0, 0));
    }

    /**
     * Runs for programmatic setSelected calls as well as clicks.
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

    private void setFont(){
    }
    /**
     * Asks the Command to refresh before copying its enabled state. The Command constructor is the
     * only place in this class that sets d_command.
     */
    public void updateEnabled(){
        d_command.updateStatus();
        setEnabled(d_command.isEnabled());
    }
}
