/*
 * Keeps a set of displays that the tools create, keyed by object equality, in one scene, and looks
 * up the base for any object it does not own. addDisplays and removeDisplays only create and drop
 * displays owned here. updateDisplays, addToScene and removeFromScene go through get, so they also
 * reach base displays. That lets a tool pull a model object's display out of the scene and put it
 * back without owning it.
 */
package melvotra.app;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.nativebuffered.DefNativeDisplayProps;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.ModelScene;

/**
 * The displays the tools add to a scene of the main view: manipulated clones, transform copies,
 * handles. Objects without a display of their own here are looked up in the base (the view's
 * displays of the model), so the tools can take those out of the scene and put them back.
 */
public class SceneDisplays<T> implements IDisplayMgr<T> {
	final ModelScene d_scene;
	final Map<Object, GeomDisplay> d_displays = new HashMap<>();
	/**
	 * Maps an object to a display made elsewhere, or to null when there is none; ViewTools passes
	 * o -> null for handles and copies.
	 */
	private final Function<Object, GeomDisplay> d_base;
	private final DefNativeDisplayProps d_props = new DefNativeDisplayProps(o -> false);

	public SceneDisplays(ModelScene scene, Function<Object, GeomDisplay> base) {
		d_scene = scene;
		d_base = base;
	}

	/** The display of obj, or null. */
	public GeomDisplay get(Object obj) {
		final GeomDisplay d = d_displays.get(obj);
		// Own displays take precedence over the base, so a display created here for a model object
		// shadows the view's display of it.
		return d != null ? d : d_base.apply(obj);
	}

	@Override
	public void addDisplays(Collection<? extends T> objs) {
		for (T o : objs) {
			// An object that already has a display here is skipped, so a repeated add neither
			// builds nor adds a second display.
			if (!d_displays.containsKey(o)) {
				// Every object added must be an IDisplayableGeomSrc, or the cast throws
				// ClassCastException.
				final GeomDisplay d = new GeomDisplay(d_props, (IDisplayableGeomSrc) o);
				d_displays.put(o, d);
				d_scene.addObjects(d);
			}
		}
	}

	@Override
	public void removeDisplays(Collection<? extends T> objs) {
		for (T o : objs) {
			final GeomDisplay d = d_displays.remove(o);
			// Objects without an own display are ignored, and base displays are never removed from
			// the scene by this method.
			if (d != null) d_scene.removeObjects(d);
		}
	}

	@Override
	public void updateDisplays(Collection<? extends T> objs) {
		for (T o : objs) {
			final GeomDisplay d = get(o);
			if (d != null) d.update();
		}
	}

	@Override
	public void addToScene(Collection<? extends T> objs) {
		for (T o : objs) {
			final GeomDisplay d = get(o);
			if (d != null) d_scene.addObjects(d);
		}
	}

	@Override
	public void removeFromScene(Collection<? extends T> objs) {
		for (T o : objs) {
			final GeomDisplay d = get(o);
			if (d != null) d_scene.removeObjects(d);
		}
	}
}
