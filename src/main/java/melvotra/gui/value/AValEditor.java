package melvotra.gui.value;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JComponent;

import melvotra.gui.Mediator;
import melvotra.gui.guiPanel;

/**
 * Base for panel editors. It caches the value, and its modified flag is combined with the panel's
 * own.
 */
public abstract class AValEditor<T> extends guiPanel
    implements PropertyChangeListener, IValEditor<T> {
 private static final long serialVersionUID = 1L;

 private final Class<T> d_type;
 private T d_value;
 private boolean d_modified = false;

 /** Constructor.
  * @param type Type of values edited by this editor.
  */
 public AValEditor(Class<T> type) {
  d_type = type;
 }

 @Override
 public JComponent getComponent() {
  return this;
 }
 
 /** Gets the type of values edited by this editor. */
 @Override
 public Class<T> getType() {
  return d_type;
 }

 /** Sets the modified flag. */
 @Override
 public void setModified(boolean modified) {
  d_modified = modified;
  super.setModified(modified);
 }

 /** Indicates whether the value has been changed (regardless of whether the
  *  changes have been committed). */
 @Override
 public boolean isModified() {
  // True if either this editor's flag or the panel's own modified state is set.
  return d_modified || super.isModified();
 }

 /** Helper method that registers this editor to listen to events on a 
  *  sub-editor.
  * 
  *  @param <T2> Sub-editor type.
  *  @param subEdit Sub-editor to register.
  *  @return The passed sub-editor to the method.
  */
 protected <T2> T2 registerEd(T2 subEdit) {
  // Component is checked first, so a sub-editor that is both a Component and an IValEditor is
  // heard through its VALUE_PROP property events. Other types are ignored. Returns its argument so
  // it can be used inline.
  if (subEdit instanceof Component) {
   ((Component)subEdit).addPropertyChangeListener(VALUE_PROP, this);
  } else if (subEdit instanceof IValEditor<?>) {
   ((IValEditor<?>)subEdit).addValueListener(this);
  }
  return subEdit;
 }

 /** Unregisters a sub-editor listener.
  * 
  *  @param <T2> Sub-editor type.
  *  @param subEdit Sub-editor to unregister.
  *  @return The passed sub-editor to the method.
  */
 protected <T2> T2 unregisterEd(T2 subEdit) {
  // Must take the same branch as registerEd so the same registration is removed.
  if (subEdit instanceof Component) {
   ((Component)subEdit).removePropertyChangeListener(VALUE_PROP, this);
  } else if (subEdit instanceof IValEditor<?>) {
   ((IValEditor<?>)subEdit).removeValueListener(this);
  }
  return subEdit;
 }

 /** Sets the current editor value. */
 @Override
 public void setValue(T val) {
  //Return immediately without changing modified flag if the value hasn't
  //changed.
  if (Objects.equals(val, d_value))
   return;
  
  //Update the cached value and load the new GUI value.
  Object oldVal = d_value;
  // d_value is set before loadValue. If the GUI change calls back into updateValue, the re-entrant
  // setValue then sees an equal value and returns early.
  loadValue(d_value = val);
  //Mark as modified and notify listeners of the value change, or else if not
  //live, clear the modified flag.
  boolean live = isLive();
  // Live: the change is the edit itself, so it is marked and announced. Non-live: the loaded value
  // is unedited, so no event fires.
  if (live) {
   setModified(true);
   fireValueChange((T)oldVal, d_value);
  } else {
   setModified(false);
  }
 }

 @Override
 public <DomainT extends Mediator> T commit(DomainT domainValue) {
  // In live mode saveValue is never called, and domainValue is not used.
  if (isLive()) {
   //Live -> just clear the modified flag and return the last set value.
   setModified(false);
   return getValue();
  } else {
   //Non-live -> save the current GUI value.
   d_value = saveValue(domainValue);
   setModified(false);
   return d_value;
  }
 }

 /** Gets the current editor value. */
 @Override
 public T getValue() {
  return d_value;
 }

 /** Loads the actual GUI.  Called after a value change. */
 protected abstract void loadValue(T value);

 /** Saves the current GUI values and returns them.  The passed mediator may be
  *  null.
  */
 protected abstract T saveValue(Mediator domainDirty);

 /** Called when the GUI values change (e.g. callback when a text control
  *  changes, etc)  Only meaningful when {@link #isLive} returns true.
  */
 protected void updateValue() {
  assert isLive();
  // Invalid GUI input is not stored and fires no event.
  if (validateData(false, false)) {
   setValue(saveValue(null));
  }
 }

 @Override
 public void propertyChange(PropertyChangeEvent evt) {
  if (isLive()) {
   updateValue();
  } else {
   // Non-live: a sub-editor change only marks this editor modified.
   fireNonLiveValueEdited();
  }
 }

 /** Fires value change events. */
 protected void fireValueChange(T oldVal, T newVal) {
  firePropertyChange(VALUE_PROP, oldVal, newVal);
 }

 /** Fires non-live value modification event with a constant, value-unknown
  *  pair.
  */
 protected void fireNonLiveValueEdited() {
  assert !isLive();
  setModified(true);
  // The false/true pair is never equal, so the event is never suppressed. Listeners get no real
  // values from it.
  firePropertyChange(VALUE_PROP, false, true);
 }
}
