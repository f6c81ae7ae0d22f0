package melvotra.gui.value;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import melvotra.gui.GridBagHelper;
import melvotra.gui.Mediator;

/** Interface for an in-place value editor.
 * 
 *  @param <T> Edited value type.
 */
public interface IValEditor<T> {
  /**
   * Property name used for value events. AValEditor fires on it and registerEd listens on it.
   */
  String VALUE_PROP = "value";
 
  /** Indicates whether edits are live, meaning they immediately update the
   *  client object.
   */
  boolean isLive();

  /** Gets the type of values edited by this editor. */
  Class<T> getType();

  /** Gets the current editor value. */
  T getValue();

  /** Sets the current editor value. */
  void setValue(T value);
  
  /** Gets the primary GUI component of the editor. */
  JComponent getComponent();
  
  /** Adds this editor's components to the grid bag helper. */
  void add(GridBagHelper helper);

  /** Commits the contents to the data model.  Only an issue when {@link
   *  #isLive} is false.  As many components as appropriate of the contents are
   *  assigned to the passed data object.
   *  
   *  @param <DomainT> Data model type that is set to.
   *  @param domainValue Object to apply the value to.
   */
  <DomainT extends Mediator> T commit(DomainT domainValue);

  /** Formats any non-live value that is part of the value editor.  Only
   *  meaningful when {@link #isLive} returns false.
   */
  String formatNonLiveValue();

  /** Listens to an arbitrary event on the underlying component.*/
  default void addListener(String prop, PropertyChangeListener listener) {
    // Listeners attach to the primary component, so they hear only events fired on that component.
    // AValEditor returns itself here, so its value events reach them.
    JComponent comp = getComponent();
    comp.addPropertyChangeListener(prop, listener);
  }

  default void removeListener(String prop, PropertyChangeListener listener) {
    JComponent comp = getComponent();
    comp.removePropertyChangeListener(prop, listener);
  }

  /**
   * Returns only the listeners registered for this property name.
   */
  default PropertyChangeListener[] getListeners(String prop) {
    JComponent comp = getComponent();
    return comp.getPropertyChangeListeners(prop);
  }

  /**
   * Value listeners are plain property listeners on VALUE_PROP.
   */
  default void addValueListener(PropertyChangeListener listener) {
    this.addListener(VALUE_PROP, listener);
  }

  default void removeValueListener(PropertyChangeListener listener) {
    this.removeListener(VALUE_PROP, listener);
  }

  default PropertyChangeListener[] getValueListeners() {
    return getListeners(VALUE_PROP);
  }
}
