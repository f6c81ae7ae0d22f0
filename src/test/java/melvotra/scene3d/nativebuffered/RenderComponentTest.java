/*
 * Shows a model scene in a frame and checks that rendering, bounds and screen mapping agree. The
 * scene and its orthographic camera are built off the event thread, while the component and frame
 * are created on it. The component's renderer is wrapped to count calls before it delegates to
 * surface.render. A renderer that throws is then swapped in to check that the next paint still
 * renders.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.scene3d.StandIn;

/**
 * A render component in a frame showing a model scene with geometry, on the renderer stand-in.
 */
class RenderComponentTest
{
	static { StandIn.load(); }

	@Test
	void frameShowsModelSceneWithGeometry() throws Exception {
		// One-element arrays let the event-thread lambdas assign values that the test reads
		// afterwards.
		final RenderComponent[] rc = new RenderComponent[1];
		final ModelScene scene = new ModelScene();
		// The camera sits at z = 10 and looks at the origin with y up; the last three arguments
		// are passed exactly as written.
		final OrthoCamera cam = new OrthoCamera(new Point3d(0, 0, 10), new Point3d(0, 0, 0), new Vector3d(0, 1, 0), 0.1, 100, 2);
		scene.setCamera(cam);
		scene.addObjects(new GeomDisplay(new DefNativeDisplayProps(o -> false),
			StandIn.triangle(new Point3d(1, 2, 0), new Point3d(5, 2, 0), new Point3d(1, 8, 1))));
		final AtomicInteger renders = new AtomicInteger();
		final JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			rc[0] = new RenderComponent();
			rc[0].setPreferredSize(new Dimension(400, 300));
			final OverlayLayout layers = new OverlayLayout();
			layers.add(new SceneRenderer(scene));
			rc[0].getRootPanel().setLayoutManager(layers);
			rc[0].setRenderer((surface, vp) -> { renders.incrementAndGet(); surface.render(vp); });
			frame[0] = new JFrame("view");
			frame[0].add(rc[0]);
			frame[0].pack();
			frame[0].setVisible(true);
		});
		try {
			// Painting with a null Graphics still initializes the component and runs the renderer
			// at least once.
			SwingUtilities.invokeAndWait(() -> rc[0].paint(null));
			assertTrue(rc[0].isInitialized());
			assertTrue(renders.get() > 0);
			assertEquals(new Dimension(400, 300), rc[0].getRenderSurface().getSize());

			// the geometry reached the renderer: the scene's bounds are the triangle's
			final AABox bounds = scene.getBoundingBox();
			assertEquals(new Point3d(1, 2, 0), bounds.getMin());
			assertEquals(new Point3d(5, 8, 1), bounds.getMax());

			// fitted to the view, the geometry's center is drawn at the view's center
			cam.fillView(bounds);
			final View view = new View(rc[0], scene);
			// The triangle's box runs from (1,2,0) to (5,8,1), so its center is (3,5,0.5); it must
			// map to (200,150), the middle of the 400 by 300 view, and map back within 1e-6.
			final Point3d s = view.worldToScreen(new Point3d(3, 5, 0.5));
			assertEquals(200, s.x, 1e-6);
			assertEquals(150, s.y, 1e-6);
			assertEquals(new Point3d(3, 5, 0.5).distance(view.screenToWorld(s)), 0, 1e-6);

			// a renderer that fails once does not stop the renders after it
			SwingUtilities.invokeAndWait(() -> {
				rc[0].setRenderer((surface, vp) -> { throw new IllegalStateException("render"); });
				// The renderer's exception propagates out of paint.
				assertThrows(IllegalStateException.class, () -> rc[0].paint(null));
				rc[0].setRenderer((surface, vp) -> { renders.incrementAndGet(); surface.render(vp); });
				final int before = renders.get();
				rc[0].paint(null);
				// Exactly one further render after the failure shows that the component keeps
				// rendering.
				assertEquals(before + 1, renders.get());
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}
}
