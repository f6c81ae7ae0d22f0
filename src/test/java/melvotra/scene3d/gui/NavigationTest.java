/*
 * Drives the editor's navigation tools with synthetic mouse events and checks the camera they
 * share. Each test builds a fresh editor in a 600 by 400 frame, and the expected zoom factors are
 * derived from that size. tool picks one of the editor's own tools by its function and makes it
 * current. attach adds a new tool on the pan tool's view, so it moves the same camera. drag feeds
 * any tool the same move, press, drag and release sequence.
 */
package melvotra.scene3d.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import melvotra.app.TestApp;
import melvotra.gui.Application;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.StandIn;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.DragFunc;
import melvotra.scene3d.navtools.OrbitFunc;
import melvotra.scene3d.navtools.ZoomBoxFunc;
import melvotra.scene3d.navtools.ZoomFunc;
import melvotra.util.IPropertySet.Prop;

/**
 * Pan, zoom, zoom box and orbit change the camera, driven by mouse events through the
 * background image editor's view (a tool controller of the program) on the renderer stand-in.
 */
class NavigationTest
{
	static { StandIn.load(); }

	private JFrame d_frame;
	private BGImageDlg.ImageEditor d_editor;

	@BeforeEach
	void open() throws Exception {
		// Swing components are created and shown on the event thread, and invokeAndWait blocks
		// until the frame is visible.
		SwingUtilities.invokeAndWait(() -> {
			// The application object is static and outlives a test, so it is created only by the
			// first test that needs it.
			if (Application.getApp() == null) new TestApp(); // the program, whose resources the editor loads
			final Map<BGImageDlg.Colors, Prop<Color>> colors = new EnumMap<>(BGImageDlg.Colors.class);
			// Every Colors constant gets an entry, keyed by its own name and set to gray.
			for (BGImageDlg.Colors c : BGImageDlg.Colors.values()) colors.put(c, new Prop<>(c.name(), Color.GRAY));
			d_editor = new BGImageDlg.ImageEditor(new RenderComponent(), new ColorMgr(), colors, SI.METER, new BGImageDlg.BGImageBuilder());
			d_editor.getRenderComp().setPreferredSize(new java.awt.Dimension(600, 400));
			d_frame = new JFrame();
			d_frame.add(d_editor.getRenderComp());
			d_frame.pack();
			d_frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		// Disposing after every test means no frame or editor is carried over into the next test.
		SwingUtilities.invokeAndWait(() -> d_frame.dispose());
	}

	/**
	 * Returns the first CursorTool whose function is an instance of func, made current as a side
	 * effect; a missing tool fails the test with the function's class name.
	 */
	private CursorTool tool(Class<?> func) {
		for (Tool t : d_editor.getToolManager().getTools())
			if (t instanceof CursorTool && func.isInstance(((CursorTool) t).getFunction())) {
				d_editor.getToolManager().setCurrentTool(t);
				return (CursorTool) t;
			}
		throw new AssertionError(func.getSimpleName());
	}

	private CursorTool attach(CursorTool t) {
		// tool(DragFunc.class) also makes the pan tool current, so the new tool must be made
		// current again after it is added.
		t.setView(tool(DragFunc.class).getView());
		d_editor.getToolManager().addTool(t, "Test", "Test", null);
		d_editor.getToolManager().setCurrentTool(t);
		return t;
	}

	private void drag(CursorTool t, int x0, int y0, int x1, int y1) {
		final Component c = d_editor.getRenderComp();
		t.mouseMoved(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x0, y0, 0, false));
		t.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x0, y0, 1, false, MouseEvent.BUTTON1));
		// Four drag events at integer quarter steps; for x going from 300 to 360 they land at 315,
		// 330, 345 and 360.
		for (int i = 1; i <= 4; ++i)
			t.mouseDragged(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK,
				x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0, false));
		t.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x1, y1, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void panZoomAndZoomBoxMoveTheCamera() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final CursorTool pan = tool(DragFunc.class);
			final Camera cam = pan.getView().getCamera();
			final Point3d before = cam.getPosition();
			drag(pan, 300, 200, 360, 200);
			final Point3d after = cam.getPosition();
			// A drag of 60 pixels to the right must lower the camera's x and leave y as it was.
			assertTrue(after.x < before.x, before + " -> " + after);
			assertEquals(before.y, after.y, 1e-9);

			final CursorTool zoom = tool(ZoomFunc.class);
			final double z0 = cam.getZoom();
			// Dragging 100 pixels up in a 400 pixel view expects the zoom to grow by 2^(100/400),
			// about 1.19.
			drag(zoom, 300, 200, 300, 100);
			assertEquals(z0 * Math.pow(2, 100 / 400.0), cam.getZoom(), 1e-9); // the view's height doubles it

			final CursorTool box = tool(ZoomBoxFunc.class);
			final double z1 = cam.getZoom();
			drag(box, 100, 100, 200, 150);
			// A 100 by 50 box in the 600 by 400 view: 6 is the width ratio 600/100, while the
			// height ratio 400/50 would be 8.
			assertEquals(z1 * 6, cam.getZoom(), 1e-9 * z1);
		});
	}

	@Test
	void orbitTurnsTheCameraAboutItsReference() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final CursorTool orbit = attach(new CursorTool(d_editor, new OrbitFunc()));
			final Camera cam = orbit.getView().getCamera();
			final Point3d ref = cam.getReference(), before = cam.getPosition();
			drag(orbit, 300, 200, 380, 230);
			final Point3d after = cam.getPosition();
			assertNotEquals(before, after);
			// Orbiting must move the camera while keeping its distance from the reference point
			// unchanged.
			assertEquals(before.distance(ref), after.distance(ref), 1e-9);

		});
	}

	@Test
	void hiddenPointerShowsAgain() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final CursorTool t = attach(new CursorTool(d_editor));
			final Component c = d_editor.getRenderComp();
			t.setPointerVisible(false);
			t.showToolCursor();
			// With the pointer hidden the component shows a custom cursor; once it is visible
			// again the default cursor returns.
			assertEquals(Cursor.CUSTOM_CURSOR, c.getCursor().getType());
			t.setPointerVisible(true);
			t.showToolCursor();
			assertEquals(Cursor.DEFAULT_CURSOR, c.getCursor().getType());
		});
	}
}
