/*
 * Each method takes a whole collection, so callers pass batches of objects rather than one object
 * at a time.
 */
package melvotra.scene3d;

import java.util.Collection;

/**
 * Keeps the displays of objects of type T: creates and removes them, rewrites them after a
 * change, and shows or hides them in the scene without dropping them.
 */
public interface IDisplayMgr<T>
{
	void addDisplays(Collection<? extends T> objs);
	void removeDisplays(Collection<? extends T> objs);
	void updateDisplays(Collection<? extends T> objs);
	void addToScene(Collection<? extends T> objs);
	void removeFromScene(Collection<? extends T> objs);
}
