/*
 * Bridges the transform tools and the document. The first modify call takes a snapshot of the
 * selected objects that have geometry and opens a GeomDispTransformPreview over the scene displays
 * and the copy displays. Later calls only pass the new transform to it, and commit or cancel tear
 * the preview down through end. The preview calls back through the hook methods to find displays,
 * attach animations and show or hide them. d_objs, d_preview and d_xforms are set together and
 * cleared together, so a non-null d_objs marks a transform in progress.
 */
package melvotra.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;

import melvotra.Intl;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.PrimTransformAnim;
import melvotra.scene3d.tools.transform.ITransformMgr;
import melvotra.scene3d.transformpreview.GeomDispTransformPreview;
import melvotra.util.Pair;

/**
 * Moves, rotates and mirrors the selected objects of the model for the transform tools. The
 * first transform the tool sets starts the preview of the selection (the displays move, or in
 * copy mode copies of them do); commit writes the new geometry, or adds the copies, in one step
 * that can be undone.
 */
public class DocTransforms implements ITransformMgr, GeomDispTransformPreview.IAppHook<Object, GeomDisplay> {
	private final ModelDoc d_doc;
	/**
	 * d_displays holds the model objects' displays; d_copies holds the displays used for copies,
	 * which end clears again.
	 */
	private final SceneDisplays<Object> d_displays, d_copies;
	private final Runnable d_repaint;
	/** Moves the copies' displays in copy mode */
	private final PrimTransformAnim d_copyAnim = new PrimTransformAnim();
	private boolean d_copyMode;
	/** The objects being transformed; null when not transforming */
	private volatile List<ModelObj> d_objs;
	private GeomDispTransformPreview<Object, GeomDisplay> d_preview;
	private IntFunction<ITransform> d_xforms;

	public DocTransforms(ModelDoc doc, SceneDisplays<Object> displays, SceneDisplays<Object> copies, Runnable repaint) {
		d_doc = doc;
		d_displays = displays;
		d_copies = copies;
		d_repaint = repaint;
	}

	@Override
	public boolean isTransforming() {
		return d_objs != null;
	}

	@Override
	public boolean isTransforming(Object obj) {
		// The field is read once into a local, so a concurrent end() cannot null it between the
		// check and contains.
		final List<ModelObj> objs = d_objs;
		return objs != null && objs.contains(obj);
	}

	@Override
	public Object getProxySource(Object obj) {
		return obj;
	}

	@Override
	public boolean getCopyMode() {
		return d_copyMode;
	}

	@Override
	public void setCopyMode(boolean copy) {
		d_copyMode = copy;
		if (d_preview != null) d_preview.setCopyMode(copy);
	}

	/** The selected objects with geometry, or those being transformed */
	private List<ModelObj> getObjects() {
		if (d_objs != null) return d_objs;
		final List<ModelObj> objs = new ArrayList<>();
		for (ModelObj o : d_doc.getSelection()) {
			// Groups have no display geometry and are left out, so a selection of only groups
			// gives an empty list and modify then does nothing.
			if (o.getDisplay() != null) objs.add(o);
		}
		return objs;
	}

	@Override
	public IDOF getDOF() {
		final List<IDOF> dofs = new ArrayList<>();
		for (ModelObj o : getObjects()) dofs.add(o.getGeom().getDOF());
		return IDOF.group(dofs);
	}

	@Override
	public void modify(IntFunction<ITransform> xforms) {
		// Only the first call after end() starts a preview. The object list then stays fixed until
		// commit or cancel, even if the selection changes meanwhile.
		if (d_objs == null) {
			final List<ModelObj> objs = getObjects();
			if (objs.isEmpty()) return;
			d_objs = objs;
			d_preview = new GeomDispTransformPreview<>(d_displays, d_copies, objs, d_copyMode, this);
		}
		d_xforms = xforms;
		// Only the transform at index 0 is previewed, validated and later committed.
		d_preview.setTransform(xforms.apply(0).toMatrix(false));
	}

	/** True also when nothing is transformed: the tool then ends with nothing to apply. */
	@Override
	public boolean isTransformValid() {
		return d_xforms == null || d_xforms.apply(0).getInfo().isAccepted(getDOF());
	}

	@Override
	public void commit(Runnable afterCommit) {
		if (d_xforms == null) {
			end();
			afterCommit.run();
			return;
		}
		// The state is read before end(), because end clears these fields.
		final List<ModelObj> objs = d_objs;
		final ITransform xform = d_xforms.apply(0);
		final boolean copy = d_copyMode;
		end();
		final List<IGeomNode> geoms = new ArrayList<>();
		// Each object's geometry is transformed on its own. In copy mode the originals keep their
		// geometry and the copies get the new one.
		for (ModelObj o : objs) geoms.add(o.getGeom().transform(xform.getInfo()));
		if (copy) d_doc.addCopies(objs, geoms, Intl.intl("Copy"));
		else d_doc.setGeoms(objs, geoms, Intl.intl("Transform"));
		// Runs in every case, also when nothing was applied.
		afterCommit.run();
	}

	@Override
	public void cancel() {
		end();
	}

	private void end() {
		// Does nothing when no preview was started, as when the tool is cancelled before any
		// modify.
		if (d_preview == null) return;
		d_preview.end();
		// Drops the copy displays the preview used, so none of them stay in the scene after the
		// tool ends.
		d_copies.removeDisplays(d_objs);
		d_preview = null;
		d_objs = null;
		d_xforms = null;
		d_repaint.run();
	}

	// ---- the preview's hook

	@Override
	public GeomDisplay getDisplay(IDisplayMgr<Object> mgr, Object obj) {
		// Assumes the manager passed in is a SceneDisplays, as both managers given to the preview
		// are.
		return ((SceneDisplays<Object>) mgr).get(obj);
	}

	/** In copy mode the copies take the transform; the originals stay. */
	@Override
	public void transformUpdated(IDisplayMgr<Object> mgr) {
		if (d_copyMode) {
			for (ModelObj o : d_objs) {
				final GeomDisplay d = d_copies.get(o);
				// All copies share d_copyAnim, so the single setTransform below moves them
				// together.
				if (d != null) d.setTransformAnim(d_copyAnim);
			}
			// Falls back to the identity while no transform has been set yet.
			d_copyAnim.setTransform(d_xforms != null ? d_xforms.apply(0).toMatrix(false) : TransformUtil.IDENTITY.toMatrix(false));
		}
		d_repaint.run();
	}

	@Override
	public void setDispAnim(IDisplayMgr<Object> mgr, Collection<? extends GeomDisplay> displays,
			Function<GeomDisplay, PrimTransformAnim> anim) {
		for (GeomDisplay d : displays) d.setTransformAnim(anim.apply(d));
	}

	@Override
	public void hide(IDisplayMgr<Object> mgr, Collection<? extends GeomDisplay> displays) {
		((SceneDisplays<Object>) mgr).d_scene.removeObjects(displays);
	}

	/** The originals are shown while transformed, so their copies are shown again. */
	@Override
	public void copyVis(IDisplayMgr<Object> mgr, IDisplayMgr<Object> clone, Collection<Pair<GeomDisplay, GeomDisplay>> pairs) {
		// Each pair's second display is added to the clone's scene.
		for (Pair<GeomDisplay, GeomDisplay> p : pairs) ((SceneDisplays<Object>) clone).d_scene.addObjects(p.v2);
	}
}
