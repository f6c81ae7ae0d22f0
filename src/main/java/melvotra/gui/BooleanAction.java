/*
 * Toggle action that keeps its on/off state as the action's SELECTED_KEY value. Button clicks copy
 * the button's state, other action events flip it, and item events set it. Each SELECTED_KEY
 * change reaches propertyChange, which calls stateChanged to pass the new value to the Consumer
 * given at construction.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Icon;

public class BooleanAction extends guiAction implements PropertyChangeListener, SelectableAction {

  private static final long serialVersionUID = -5075881131611143380L;

  private final Consumer<Boolean> d_listener;

  public BooleanAction(String name, boolean selected) {
    this(name, selected, null);
  }

  public BooleanAction(String name, boolean selected, Icon icon) {
    this(name, selected, icon, a -> {});
  }

  public BooleanAction(String name, boolean selected, Icon icon, Consumer<Boolean> listener) {

    super(name, icon);

    // Stored before the action listens to itself and before d_listener is assigned, so the initial
    // value never reaches stateChanged.
    setSelected(selected);

    addPropertyChangeListener(this);

    d_listener = listener;
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    // A button has already toggled itself when it fires, so its state is copied; any other source,
    // or a null event, flips the stored value.
    if (e != null && e.getSource() instanceof AbstractButton) {
      boolean selected = ((AbstractButton) e.getSource()).isSelected();
      setSelected(selected);
    } else setSelected(!isSelected());
  }

  @Override
  public boolean isSelected() {
    return (Boolean) getValue(SELECTED_KEY);
  }

  @Override
  public void setSelected(boolean b) {
    putValue(SELECTED_KEY, b);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals(SELECTED_KEY)) {
      stateChanged();
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    if (e.getID() == ItemEvent.ITEM_STATE_CHANGED)
      setSelected(e.getStateChange() == ItemEvent.SELECTED);
  }

  protected void stateChanged() {
    d_listener.accept(isSelected());
  }
}
