/*
 * Wraps an ISceneRenderOptions and keeps a local copy of each property the filter accepts, so
 * repeated gets skip the delegate. Writes and removals always go to the delegate first and then
 * update the cache. When the delegate reports a change to an accepted property, the whole cache is
 * emptied, and every change is passed on to this wrapper's own observers through an
 * ObservableProxy.
 */
package melvotra.scene3d.nativebuffered;

import java.util.function.Predicate;

import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.IPropertySet;
import melvotra.util.ObservableProxy;
import melvotra.util.Predicates;
import melvotra.util.PropertySet;

public class CachedRenderOptions implements ISceneRenderOptions, IObserver {

    private final ISceneRenderOptions d_options;
    private final PropertySet d_cache = new PropertySet();
    private final Predicate<? super IPropertySet.Prop<?>> d_toCache;
    private final ObservableProxy d_proxy;

    public CachedRenderOptions(final SceneRenderOptions options) {
        this(options, Predicates.alwaysTrue());
    }

    /**
     * Delegates to options but caches values for which toCache is true
     * 
     * @param options delegate
     * @param toCache filter
     */
    public CachedRenderOptions(final ISceneRenderOptions options,
            final Predicate<? super IPropertySet.Prop<?>> toCache) {
        super();
        d_options = options;
        d_toCache = toCache;
        d_proxy = new ObservableProxy(this);
        // Registering here lets delegate changes made elsewhere invalidate the cache.
        d_options.addObserver(this, true);
    }

    @Override
    public CachedRenderOptions clone() {
        // The clone shares the delegate and filter but starts with an empty cache.
        return new CachedRenderOptions(d_options, d_toCache);
    }

    @Override
    public <T> void set(final Prop<T> prop, T value) {
        // Setting the delegate first lets its change notification clear the cache before the new
        // value is stored here.
        d_options.set(prop, value);
        if (d_toCache.test(prop)) {
            d_cache.set(prop, value);
        }
    }

    @Override
    public SceneRenderOptions getNativeProps() {
        return d_options.getNativeProps();
    }

    @Override
    public void addObserver(final IObserver observer, final boolean modifyNow) {
        d_proxy.addObserver(observer, modifyNow);
    }

    @Override
    public void deleteObserver(final IObserver observer) {
        d_proxy.deleteObserver(observer);
    }

    @Override
    public void update(IObservable source, Object value) {
        if (value instanceof Prop && d_toCache.test((Prop<?>) value)) {
            // A single accepted property change empties the entire cache rather than just that
            // entry; non-Prop notifications leave it intact but are still forwarded.
            d_cache.clear();
        }
        d_proxy.modified(value);
    }

    @Override
    public <T> boolean isDefined(final Prop<T> prop) {
        return d_options.isDefined(prop);
    }

    @Override
    public <T> void remove(final Prop<T> prop) {
        d_options.remove(prop);
        if (d_toCache.test(prop)) {
            d_cache.remove(prop);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(final Prop<T> prop) {
        if (d_toCache.test(prop)) {
            // Only a miss is synchronized, so two threads cannot both fetch from the delegate and
            // store for the same property at once.
            synchronized (d_cache) {
                if (!d_cache.isDefined(prop)) {
                    final T val = d_options.get(prop);
                    d_cache.set(prop, val);
                    return val;
                }
            }
            return d_cache.get(prop);
        }
        return d_options.get(prop);
    }
}
