/*
 * Presents several render-option sets as one. Writes and removals go to every member, while reads,
 * definedness checks and native props come from the first member. Only the first member is
 * observed, and its changes are passed on to this object's own observers through an
 * ObservableProxy.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.IPropertySet;
import melvotra.util.ObservableProxy;

public class MultiSceneRenderOptions implements ISceneRenderOptions, IObserver {

	private final ObservableProxy d_proxy = new ObservableProxy(this);
	private final ISceneRenderOptions[] d_options;
	
	public MultiSceneRenderOptions(ISceneRenderOptions... options) {
		assert options.length > 0;
		d_options = options;
		
		// Handles the empty case when assertions are off. With no members, no observer is
		// registered.
		if (d_options.length > 0)
			d_options[0].addObserver(this, true);
	}
	
	@Override
	public MultiSceneRenderOptions clone() {
		// Wraps the same array in a new instance. The new instance registers one more observer on
		// the first member.
		return new MultiSceneRenderOptions(d_options);
	}
	
	public ISceneRenderOptions[] getOptions() {
		return d_options;
	}
	
	@Override
	public void update(IObservable obs, Object arg) {
		// Passes the first member's change argument on unchanged to this object's observers.
		d_proxy.modified(arg);
	}
	
	@Override
	public SceneRenderOptions getNativeProps() {
		return d_options.length > 0 ? d_options[0].getNativeProps() : null;
	}

	@Override
	public <T> void set(IPropertySet.Prop<T> prop, T value) {
		for (ISceneRenderOptions o : d_options)
			o.set(prop, value);
	}
	
	@Override
	public <T> void remove(IPropertySet.Prop<T> prop) {
		for (ISceneRenderOptions o : d_options)
			o.remove(prop);
	}
	
	@Override
	public <T> T get(IPropertySet.Prop<T> prop) {
		// With no members, the property's default value is returned.
		if (d_options.length == 0)
			return prop.defVal;
		
		return d_options[0].get(prop);
	}
	
	@Override
	public <T> boolean isDefined(IPropertySet.Prop<T> prop) {
		// With no members, no property counts as defined.
		if (d_options.length == 0)
			return false;
		
		return d_options[0].isDefined(prop);
	}

	@Override
	public void addObserver(IObserver obs, boolean notify) {
		d_proxy.addObserver(obs, notify);
	}

	@Override
	public void deleteObserver(IObserver obs) {
		d_proxy.deleteObserver(obs);
	}
}
