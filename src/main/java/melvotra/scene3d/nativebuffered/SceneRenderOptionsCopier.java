/*
 * Keeps a private SceneRenderOptions copy of selected properties of another ISceneRenderOptions
 * and keeps that copy in step with it. The constructor copies the properties that pass the filter,
 * then observes both the source and the copy. A source change to a passing property is mirrored
 * into the copy, and every change to the copy is forwarded to this object's own observers. get,
 * set, remove and isDefined act only on the copy.
 */
package melvotra.scene3d.nativebuffered;

import java.util.function.Predicate;

import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.IPropertySet;
import melvotra.util.ObservableProxy;

public class SceneRenderOptionsCopier
  implements ISceneRenderOptions, IObserver
{
  private final SceneRenderOptions d_target;
  private final ISceneRenderOptions d_source;
  /**
   * Decides which properties are copied at construction and mirrored later; it is tested once per
   * Prop, and clone reuses it.
   */
  private final Predicate<IPropertySet.Prop<?>> d_propFilter;
  private final ObservableProxy d_proxy = new ObservableProxy(this);

  public SceneRenderOptionsCopier(ISceneRenderOptions options, Predicate<IPropertySet.Prop<?>> propFilter) {
    d_target = new SceneRenderOptions();
    d_source = options;
    d_propFilter = propFilter;

    // copy the filtered values from source to target
    d_target.merge(d_source, ISceneRenderOptions.ALL_PROPS.stream().filter(d_propFilter));

    // observe source and target
    d_source.addObserver(this, true);
    // The target is observed as well, so changes made directly on it, including mirrored ones,
    // reach this object's observers through update.
    d_target.addObserver(this, true);
  }

  @Override
  public SceneRenderOptionsCopier clone() {
    // Builds a fresh copier from the same source and filter. Values set directly on this copier
    // are not carried over; the clone starts from the source's current values.
    return new SceneRenderOptionsCopier(d_source, d_propFilter);
  }

  // mirror source's props to target
  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void update(IObservable observable, Object arg) {
    // Only Prop arguments from the source that pass the filter are mirrored; any other source
    // notification is dropped.
    if ((observable == d_source) && (arg instanceof IPropertySet.Prop) && d_propFilter.test((IPropertySet.Prop<?>)arg)) {
      // The value comes from the source's current state, not from the notification.
      d_target.setIfNotDefault((IPropertySet.Prop)arg, d_source.get((IPropertySet.Prop)arg));
    } else if (observable == d_target) {
      // Target notifications are re-sent through this object's proxy with the same argument.
      d_proxy.modified(arg);
    }
  }

  @Override
  public <T> void set(IPropertySet.Prop<T> prop, T value)
  { d_target.set(prop, value); }

  @Override
  public <T> boolean isDefined(IPropertySet.Prop<T> prop)
  { return d_target.isDefined(prop); }

  @Override
  public <T> void remove(IPropertySet.Prop<T> prop)
  { d_target.remove(prop); }

  @Override
  public <T> T get(IPropertySet.Prop<T> prop)
  { return d_target.get(prop); }

  @Override
  public void addObserver(IObserver o, boolean uniqueOnly) {
    d_proxy.addObserver(o, uniqueOnly);
  }

  @Override
  public void deleteObserver(IObserver o) {
    d_proxy.deleteObserver(o);
  }

  @Override
  public SceneRenderOptions getNativeProps() {
    // Returns the private copy, not the source's native props.
    return d_target;
  }
}
