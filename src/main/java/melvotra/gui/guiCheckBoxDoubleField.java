/*
 * Panel that pairs a check box with a double field, where ticking the box disables the field.
 * Modification is the union of both children, and setModified applies to both.
 */
package melvotra.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class guiCheckBoxDoubleField extends guiPanel implements Modifiable, Validateable{
    private static final long serialVersionUID = -3082226451846251898L;

    private final guiCheckBox d_checkBox;
    private final guiDoubleField d_doubleField;

    public guiCheckBoxDoubleField(String text, double initial){
        super();
        d_checkBox = new guiCheckBox(text);
        d_doubleField = new guiDoubleField(initial);
        // Left-aligned, with 12-pixel horizontal gaps and no vertical gap.
        setLayout( new FlowLayout(FlowLayout.LEFT, 12, 0));
        this.add(d_checkBox);
        this.add(d_doubleField);
        d_checkBox.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e){
                updateCheck();
            }
        });
    }

    @Override
    public boolean isModified(){
        return d_checkBox.isModified() || d_doubleField.isModified();
    }

    @Override
    public void setModified(boolean status){
        d_checkBox.setModified(status);
        d_doubleField.setModified(status);
    }

    /**
     * Checked means the field is disabled. setChecked changes the selection without an action
     * event, so callers must call updateCheck afterwards to keep the field in step.
     */
    public void updateCheck(){
        d_doubleField.setEnabled(!d_checkBox.isSelected());
    }

    public boolean isChecked(){
        return d_checkBox.isSelected();
    }

    public void setChecked(boolean status){
        d_checkBox.setSelected(status);
    }
    /**
     * Returns the field's number even while the field is disabled.
     */
    public double getValue(){
        return d_doubleField.getValue().doubleValue();
    }

    public void setValue(double value){
        d_doubleField.setValue(value);
    }

    public guiCheckBox getCheckBox(){
        return d_checkBox;
    }

    public guiDoubleField getDoubleField(){
        return d_doubleField;
    }
}
