package melvotra.app;

import java.awt.Component;
import java.awt.Dimension;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.gui.View;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.OverlayLayout;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.SceneRenderer;

/**
 * The 3D view of the model.
 */
public class ModelView implements View {
	final ModelDoc d_doc;
	final ModelScene d_scene = new ModelScene();
	final RenderComponent d_rc = new RenderComponent();

	public ModelView(ModelDoc doc) {
		d_doc = doc;
		d_scene.setCamera(new PerspectiveCamera(new Point3d(20, -20, 15), new Point3d(0, 0, 0), new Vector3d(0, 0, 1),
				1, 0.01, 45));
		OverlayLayout layers = new OverlayLayout();
		layers.add(new SceneRenderer(d_scene));
		d_rc.getRootPanel().setLayoutManager(layers);
		d_rc.setPreferredSize(new Dimension(800, 600));
	}

	public Component getComponent() {
		return d_rc;
	}

	@Override
	public boolean close() {
		d_doc.removeView(this);
		return true;
	}
}
