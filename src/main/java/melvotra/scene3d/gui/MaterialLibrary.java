/*
 * Keeps the document's materials in insertion order and forwards each addition, removal and change
 * to the events object.
 */
package melvotra.scene3d.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import melvotra.scene3d.geom.Material;
import melvotra.scene3d.gui.materialdlg.IMaterialDB;
import melvotra.util.Events;
import melvotra.util.theUtil;

/**
 * The document's materials. Additions, removals and changes are reported through the document's
 * events, which the material dialog follows; inUse tells which materials the document uses.
 */
public class MaterialLibrary implements IMaterialDB
{
	private final List<Material> d_materials = new ArrayList<>();
	private final Events d_events;
	private final Predicate<? super Material> d_inUse;

	public MaterialLibrary(Events events, Predicate<? super Material> inUse) {
		d_events = events;
		d_inUse = inUse;
	}

	@Override
	public <T> Collection<T> flatten(Class<T> clazz) {
		// Returns a new list, so callers may change the library while they go through the result.
		return new ArrayList<>(theUtil.filter(d_materials, clazz));
	}

	public void add(Material m) {
		// Duplicates are not checked: adding the same material twice lists it twice.
		d_materials.add(m);
		d_events.added(m);
	}

	public void remove(Material m) {
		// Events fire only if the material was present; Material does not override equals, so
		// remove matches by reference.
		if (d_materials.remove(m)) d_events.removed(m);
	}

	public void changed(Material m) {
		d_events.changed(m);
	}

	public boolean isUsed(Material m) {
		return d_inUse.test(m);
	}
}
