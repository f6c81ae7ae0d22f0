/*
 * Serves the main view's picker as its root, its session and its only config at once, so
 * beginPicking returns this same object. find tests candidates by their boxes: first the visible
 * model objects that have display geometry, then the visible searches that the tools added and
 * that are themselves pickable, then the extra snaps worked out from the camera and the snap base.
 * Searches can be added or removed while a pick is running, because the list is copied on each
 * write.
 */
package melvotra.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.picking.IBoxCollector;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IPickConfig;
import melvotra.scene3d.picking.IPickRoot;
import melvotra.scene3d.picking.IPickSession;
import melvotra.scene3d.picking.IPickable;

/**
 * What the main view's picks and snaps search: the visible objects of the model that have
 * geometry, the searches the tools add (manipulation handles), and the ortho and polar snaps
 * about the current tool's base point. One session with one unclipped config.
 */
public class DocPicking implements IPickRoot, IPickSession, IPickConfig {
	/**
	 * Shared by every pick, so the clipping region never changes between picks.
	 */
	private static final ConvexHull ALL = new ConvexHull();

	private final ModelDoc d_doc;
	private final Supplier<Camera> d_camera;
	private final Supplier<Point3d> d_snapBase;
	private final Predicate<Object> d_hidden;
	private final List<IDisplayableGeomSrc> d_searches = new CopyOnWriteArrayList<>();
	/**
	 * Counts begin calls not yet matched by end. isActive holds while begin has been called more
	 * often than end.
	 */
	private final AtomicInteger d_active = new AtomicInteger();

	/** hidden: objects the tools hide while they work on them (a manipulated object) */
	public DocPicking(ModelDoc doc, Supplier<Camera> camera, Supplier<Point3d> snapBase, Predicate<Object> hidden) {
		d_doc = doc;
		d_camera = camera;
		d_snapBase = snapBase;
		d_hidden = hidden;
	}

	/** Adds a pickable source (e.g. a handle group) to the search. */
	public void addSearch(IDisplayableGeomSrc search) {
		d_searches.add(search);
	}

	public void removeSearch(IDisplayableGeomSrc search) {
		d_searches.remove(search);
	}

	@Override
	public IPickSession beginPicking() {
		// Every caller gets this same session, so begin and end counts from different callers add
		// up.
		return this;
	}

	@Override
	public boolean isActive() {
		return d_active.get() > 0;
	}

	@Override
	public void begin() {
		d_active.incrementAndGet();
	}

	@Override
	public void end() {
		d_active.decrementAndGet();
	}

	@Override
	public IPickConfig[] getPickConfigs() {
		// A new array on each call, so a caller that changes it does not affect later picks.
		return new IPickConfig[] {this};
	}

	@Override
	public ConvexHull getClippingRegion() {
		return ALL;
	}

	@Override
	public void find(ITest<AABox> test, IResult<IPickable> result, boolean stopOnFirstFound) {
		// Iterates over an array copy, so the object list can change during the search without
		// disturbing the loop.
		for (ModelObj o : d_doc.getObjects().toArray(new ModelObj[0])) {
			// A new wrapper is made per object on each search. Objects that are hidden or have no
			// display geometry are never marked.
			if (o.getDisplay() != null && o.isVisible()) mark(test, result, o.getBounds(), new ObjPickable(o));
		}
		for (IDisplayableGeomSrc s : d_searches) {
			if (s instanceof IPickable && s.isVisible()) mark(test, result, s.getBounds(), (IPickable) s);
		}
		IPickSession.findAdditionalSnaps(test, result, d_camera.get(), false, d_snapBase);
	}

	private static void mark(ITest<AABox> test, IResult<IPickable> result, AABox bounds, IPickable p) {
		final Containment c = test.test(bounds);
		// Only a positive containment marks the candidate, and that containment is passed on with
		// it.
		if (c.positive) result.mark(p, c);
	}

	@Override
	public void pickPoints(IPickable scene, IIsectCollector col, IIsectFilter filt, Point3d rayO, Vector3d rayDir,
			double maxT, ITest<AABox> search) {
		scene.pickPoints(col, filt, rayO, rayDir, maxT, search);
	}

	@Override
	public void pickBox(IPickable scene, IBoxCollector col, IIsectFilter filt, ConvexHull box) {
		scene.pickBox(col, filt, box);
	}

	@Override
	public boolean isVisible(IPickConfig config, Object obj) {
		// Anything that is not a model object counts as visible. A model object must be visible
		// and also not hidden by a tool.
		return !(obj instanceof ModelObj) || ((ModelObj) obj).isVisible() && !d_hidden.test(obj);
	}

	@Override
	public boolean isWireframe(IPickConfig config, Object obj) {
		return false;
	}

	/** The model's objects hide what is behind them; guides are hidden only when asked. */
	@Override
	public boolean isOcclusionTarget(Object obj, boolean occludeGuides) {
		return obj instanceof ModelObj || occludeGuides;
	}

	@Override
	public boolean isOcclusionSource(Object obj) {
		return obj instanceof ModelObj;
	}

	@Override
	public int compare(Object p1, Object p2) {
		// Orders by id. Every non-model object has id 0, so all of them compare equal to each
		// other.
		return Long.compare(id(p1), id(p2));
	}

	private static long id(Object o) {
		return o instanceof ModelObj ? ((ModelObj) o).getId() : 0;
	}

	/** An object of the model as the picker searches it: its display geometry, picked as itself. */
	static class ObjPickable implements IPickable {
		final ModelObj d_obj;

		ObjPickable(ModelObj obj) {
			d_obj = obj;
		}

		@Override
		public void pickPoints(IIsectCollector accept, IIsectFilter filt, Point3d elem, Vector3d norm, double maxT,
				ITest<AABox> box) {
			// The display is fetched through the method reference at pick time, so picks always
			// use the object's current geometry.
			IPickable.pickPoints(d_obj, d_obj::getDisplay, accept, filt, elem, norm, maxT, box);
		}

		@Override
		public void pickBox(IBoxCollector accept, IIsectFilter filt, ConvexHull box) {
			IPickable.pickBox(d_obj, d_obj::getDisplay, accept, filt, box);
		}

		@Override
		public void getAll(Consumer<Object> accept, IIsectFilter filt) {
			IPickable.getAll(d_obj, accept, filt);
		}
	}
}
