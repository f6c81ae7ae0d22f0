/*
 * Wraps another value editor so that callers see values of a different type, converting only in
 * getValue and setValue through the two supplied functions. Liveness, layout, component, commit
 * and listener calls all go straight to the wrapped editor. Listeners are therefore registered on
 * the base editor, and any event they receive carries its unconverted values.
 */
package melvotra.gui.value;

import java.beans.PropertyChangeListener;
import java.util.function.Function;

import javax.swing.JComponent;

import melvotra.gui.GridBagHelper;
import melvotra.gui.Mediator;

/** Helper editor which delegates editing to another editor while converting 
 *  all accessed values to a different type.
 * 
 *  @param <T> Edited value type.
 *  @param <BaseT> Delegate type for editing.
 */
public class MappedValEditor<T, BaseT> implements IValEditor<T> {
  public final Class<T> type;
  public final IValEditor<BaseT> baseEditor;
  /**
   * Applied on every read, including the result of commit; receives null whenever the base editor
   * holds no value.
   */
  public final Function<BaseT, T> fromBaseType;
  public final Function<T, BaseT> toBaseType;

  public MappedValEditor(Class<T> type,
                         IValEditor<BaseT> baseEditor,
                         Function<BaseT, T> fromBaseType,
                         Function<T, BaseT> toBaseType) {
    this.type = type;
    this.baseEditor = baseEditor;
    this.fromBaseType = fromBaseType;
    this.toBaseType = toBaseType;
  }

  @Override
  public boolean isLive() {
    return baseEditor.isLive();
  }

  @Override
  public String formatNonLiveValue() {
    return baseEditor.formatNonLiveValue();
  }

  @Override
  public <DomainT extends Mediator> T commit(DomainT domainValue) {
    // The base editor's own result is discarded and re-read so that it passes through
    // fromBaseType.
    baseEditor.commit(domainValue);
    return getValue();
  }

  @Override
  public Class<T> getType() {
    return type;
  }

  @Override
  public T getValue() {
    return fromBaseType.apply(baseEditor.getValue());
  }

  @Override
  public void setValue(T value) {
    baseEditor.setValue(toBaseType.apply(value));
  }

  @Override
  public JComponent getComponent() {
    return baseEditor.getComponent();
  }

  @Override
  public void add(GridBagHelper helper) {
    baseEditor.add(helper);
  }

  /**
   * Delegating keeps any listener override in the base editor in effect instead of the interface
   * default.
   */
  @Override
  public void addListener(String prop, PropertyChangeListener listener) {
    baseEditor.addListener(prop, listener);
  }

  @Override
  public void removeListener(String prop, PropertyChangeListener listener) {
    baseEditor.removeListener(prop, listener);
  }

  @Override
  public PropertyChangeListener[] getListeners(String prop) {
    return baseEditor.getListeners(prop);
  }
}
