/*
 * Keeps one GeomDisplay in the scene for each document object that has display geometry and is
 * visible, and stays in step with the document by observing its events. The constructor builds the
 * render component with a single scene renderer and registers the view with the document. It then
 * shows the objects already present and the background. update applies removals, additions,
 * geometry, visibility, material, selection and background changes in that order, then repaints.
 * close undoes the two registrations.
 */
package melvotra.app;

import java.awt.Component;
import java.awt.Dimension;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.gui.View;
import melvotra.scene3d.geom.Material;
import melvotra.scene3d.gui.BGImageDlg;
import melvotra.scene3d.nativebuffered.NativeImageMgr;
import melvotra.scene3d.nativebuffered.RasterObj;
import melvotra.scene3d.nativebuffered.DefNativeDisplayProps;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.OverlayLayout;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.SceneRenderer;
import melvotra.scene3d.nativebuffered.SurfaceProps;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;

/**
 * The 3D view of the model: the visible objects with geometry, on the renderer.
 */
public class ModelView implements View, IEventObserver {
	final ModelDoc d_doc;
	final ModelScene d_scene = new ModelScene();
	final PerspectiveCamera d_camera = new PerspectiveCamera(new Point3d(20, -20, 15), new Point3d(0, 0, 0),
			new Vector3d(-15, 15, 40), 1, 0.01, 45);
	final RenderComponent d_rc;
	/**
	 * Keyed by identity, so each ModelObj instance has its own entry whatever its equals does; it
	 * holds exactly the objects currently drawn.
	 */
	final Map<ModelObj, GeomDisplay> d_displays = new IdentityHashMap<>();
	final RasterObj d_background = new RasterObj();

	public ModelView(ModelDoc doc, SurfaceProps surfaceProps) {
		d_doc = doc;
		d_rc = new RenderComponent(surfaceProps);
		d_scene.setCamera(d_camera);
		OverlayLayout layers = new OverlayLayout();
		layers.add(new SceneRenderer(d_scene));
		d_rc.getRootPanel().setLayoutManager(layers);
		d_rc.setPreferredSize(new Dimension(800, 600));
		// Registered before the existing objects are shown, so events from then on reach update.
		doc.d_views.add(this);
		doc.getEvents().addObserver(this);
		doc.getObjects().forEach(this::show);
		showBackground();
	}

	public Component getComponent() {
		return d_rc;
	}

	public ModelScene getScene() {
		return d_scene;
	}

	private void show(ModelObj obj) {
		// Each condition covers a case: groups have nothing to draw, hidden objects stay out, and
		// a second show of a drawn object is a no-op.
		if (obj.getDisplay() != null && obj.isVisible() && !d_displays.containsKey(obj)) {
			GeomDisplay d = new GeomDisplay(new DefNativeDisplayProps(o -> false), obj);
			d_displays.put(obj, d);
			// A new display starts with the document's current selection state, since later
			// selection events only touch displays already in the map.
			d.setSelected(d_doc.getSelection().contains(obj));
			d_scene.addObjects(d);
		}
	}

	private void hide(ModelObj obj) {
		// Removing an object that was never drawn returns null and changes nothing.
		GeomDisplay d = d_displays.remove(obj);
		if (d != null) d_scene.removeObjects(d);
	}

	@Override
	public void update(Events events) {
		IEventRecord<ModelObj> rec = events.getEvents(ModelObj.class);
		// Removals go first, so an object removed and added in the same batch is shown afresh.
		rec.getRemovedObjs().forEach(this::hide);
		rec.getAddedObjs().forEach(this::show);
		for (ModelObj o : rec.getChangedObjs(ModelDoc.GEOMETRY)) {
			GeomDisplay d = d_displays.get(o);
			// Objects not drawn, such as hidden ones, are skipped; show builds a fresh display for
			// them later.
			if (d != null) d.update();
		}
		for (ModelObj o : rec.getChangedObjs(ModelDoc.VISIBILITY)) {
			if (o.isVisible()) show(o);
			else hide(o);
		}
		// Any material change refreshes every display, because this view does not track which
		// object uses which material.
		if (events.getEvents(Material.class).isModified()) d_displays.values().forEach(GeomDisplay::update);
		IEventRecord<ModelDoc> doc = events.getEvents(ModelDoc.class);
		if (doc.isChanged(d_doc, ModelDoc.SELECTION)) {
			d_displays.forEach((o, d) -> d.setSelected(d_doc.getSelection().contains(o)));
		}
		if (doc.isChanged(d_doc, ModelDoc.BACKGROUND)) showBackground();
		d_rc.repaint();
	}

	/** Shows the document's background image, placed in the model */
	private void showBackground() {
		BGImageDlg.ImageInfo bg = d_doc.getBackground();
		// Removed before each placement so the single reused raster object is never added twice;
		// with no background it stays removed.
		d_scene.removeObjects(d_background);
		if (bg == null) return;
		d_background.setImage(NativeImageMgr.getImage(bg.image));
		d_background.setTransform(bg.xform.toMatrix(true));
		d_background.setOpacity(bg.opacity);
		d_scene.addObjects(d_background);
	}

	/** Fits the view to the model. */
	public void fit() {
		// With nothing drawn the camera is left as it is, but the component still repaints.
		if (!d_displays.isEmpty()) d_camera.fillView(d_scene.getBoundingBox());
		d_rc.repaint();
	}

	@Override
	public boolean close() {
		d_doc.getEvents().removeObserver(this);
		d_doc.removeView(this);
		// Always agrees to close.
		return true;
	}
}
