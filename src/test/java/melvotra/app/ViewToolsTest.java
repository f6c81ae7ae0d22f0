/*
 * Starts the whole application once, then drives its main 3D view as a user would. Model points
 * are projected to window pixels, synthetic mouse and key events go to the view's render
 * component, and the document's selection, object bounds, undo list and camera are checked
 * afterwards. Every test starts from the same two unit boxes and camera set up in model(), and the
 * application, tools and document are static and shared by all tests. The tests cover picking,
 * snapping, the move, rotate and mirror tools, corner handles, roaming and a glTF import.
 */
package melvotra.app;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.transformpreview.GeomDispTransformPreview;

/**
 * The main view's tools, run from the program behind the licence check, with mouse events sent
 * to the view's render component.
 */
class ViewToolsTest {
    static MelvotraApp app;
    static ViewTools tools;
    static ModelDoc doc;

    @BeforeAll
    static void start() throws Exception {
        // quit is overridden to do nothing, so the application's quit calls have no effect during
        // the tests.
        app = new MelvotraApp(new String[] {"-DShowSplash=false"}) {
            @Override
            public void quit(boolean normalQuit) {}
        };
        onEdt(() -> {
            app.startLicensed();
            tools = app.d_tools;
            // Asynchronous snapping is turned off before any test runs, since snap() reads the
            // snap location straight after each move event.
            app.getPrefs().set(CursorTool.PREF_ENABLE_ASYNC_SNAP, false);
            return null;
        });
        doc = app.getDocument();
        // Checks that the frame is showing before any test sends events to it.
        assertTrue(onEdt(app.getMainFrame()::isShowing));
    }

    /** Two unit boxes, at the origin and at (3, 3, 0), seen from (20, -20, 15) and fitted to the view; the select tool. */
    @BeforeEach
    void model() throws Exception {
        onEdt(() -> {
            // The select tool and an empty selection come first, then the document is emptied and
            // refilled.
            tools.d_tools.setCurrentTool(tools.d_select);
            doc.select(Set.of());
            doc.remove(doc.getObjects(), "clear");
            add(box(1, 0, 0, 0));
            add(box(2, 3, 3, 0));
            // The camera is reset to the position the view starts with and fitted again, so at()
            // gives the same pixels at the start of every test.
            app.d_view.d_camera.setPositionInfo(new Camera.Position(new Point3d(20, -20, 15), new Point3d(), new Vector3d(-15, 15, 40)));
            app.d_view.fit();
            // Painted once with a null Graphics after the fit, before any event is sent.
            app.d_view.d_rc.paint(null);
            return null;
        });
    }

    static ModelObj box(long id, double x, double y, double z) {
        // Corners at (x, y, z) and one unit further on each axis; box(2, 3, 3, 0) spans (3, 3, 0)
        // to (4, 4, 1).
        return obj(id, new AABoxGeom(new Point3d(x, y, z), new Point3d(x + 1, y + 1, z + 1)));
    }

    static ModelObj obj(long id, melvotra.geometry.objs.IGeom geom) {
        // Parent 0 and layer "0" for every test object, named "Box " followed by the id.
        return new ModelObj(id, 0, "Box " + id, new DisplayGeom(GeomNodeUtil.newNode(geom),
                new IPrimProps.GenericProps(Color.GRAY, null, 1, -1, 1, 0)), "0");
    }

    static void add(ModelObj o) {
        // Added through the document's tasks as an AddRemove, not placed in the object list
        // directly.
        doc.d_tasks.exec(doc.new AddRemove(new ArrayList<>(List.of(o)), true), "add");
    }

    static ModelObj obj(long id) {
        // Throws NoSuchElementException when no object has the id; the first match wins if ids
        // repeat.
        return doc.getObjects().stream().filter(o -> o.getId() == id).findFirst().get();
    }

    /** The window point where p is drawn */
    static Point at(Point3d p) {
        // worldToScreen gives view screen coordinates with a depth in z, which is dropped here.
        Point3d s = tools.d_mainView.worldToScreen(p);
        Point2d w = tools.d_mainView.viewScreenToWindowScreen(new Point2d(s.x, s.y));
        // Rounded to the nearest pixel, so (412.6, 300.4) becomes (413, 300).
        return new Point((int) Math.round(w.x), (int) Math.round(w.y));
    }

    static void mouse(int id, Point p, int button, int modifiers) throws Exception {
        Component c = app.d_view.d_rc;
        // Only presses and drags carry the button's down mask, since the button is up on a move or
        // a release.
        int mask = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.getMaskForButton(button) : 0;
        // The click count is 1 for a press or release and 0 for moves and drags; the button number
        // stays in the event even on a release.
        MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), modifiers | mask, p.x, p.y,
                id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED ? 1 : 0, false, button);
        onEdt(() -> {
            c.dispatchEvent(e);
            return null;
        });
    }

    /** A key press or release, as the view's key listeners get it */
    static void key(int id, int code, int modifiers) throws Exception {
        Component c = app.d_view.d_rc;
        KeyEvent e = new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
        onEdt(() -> {
            // Each of the component's key listeners is called directly; any id other than
            // KEY_PRESSED goes to keyReleased.
            for (KeyListener l : c.getKeyListeners()) {
                if (id == KeyEvent.KEY_PRESSED) l.keyPressed(e);
                else l.keyReleased(e);
            }
            return null;
        });
    }

    static void click(Point p, int modifiers) throws Exception {
        // The move comes first so the current tool sees the cursor over p before the press.
        mouse(MouseEvent.MOUSE_MOVED, p, 0, modifiers);
        mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON1, modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON1, modifiers);
    }

    static void drag(Point from, Point to, int button, int modifiers) throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, from, 0, modifiers);
        mouse(MouseEvent.MOUSE_PRESSED, from, button, modifiers);
        Thread.sleep(250); // longer than a click
        // Four equal steps with integer division; from (0, 0) to (40, 0) they land at 10, 20, 30
        // and 40, the last equal to the end point.
        for (int i = 1; i <= 4; ++i)
            mouse(MouseEvent.MOUSE_DRAGGED, new Point(from.x + (to.x - from.x) * i / 4, from.y + (to.y - from.y) * i / 4), button, modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, to, button, modifiers);
    }

    /** The window rectangle around a unit box at p */
    static java.awt.Rectangle around(Point3d p) throws Exception {
        return onEdt(() -> {
            // Starts as an empty rectangle at the projection of p, then grows to hold all eight
            // corners.
            java.awt.Rectangle b = new java.awt.Rectangle(at(p));
            // Bit 0 of i picks x, bit 1 y and bit 2 z; i = 5 gives the corner (p.x + 1, p.y, p.z +
            // 1).
            for (int i = 0; i < 8; ++i) b.add(at(new Point3d(p.x + (i & 1), p.y + ((i >> 1) & 1), p.z + (i >> 2))));
            return b;
        });
    }

    @Test
    void clickAndBoxSelection() throws Exception {
        // Centres of the two boxes, projected once before any clicks.
        Point box1 = onEdt(() -> at(new Point3d(0.5, 0.5, 0.5)));
        Point box2 = onEdt(() -> at(new Point3d(3.5, 3.5, 0.5)));
        onEdt(() -> {
            click(box1, 0);
            assertEquals(Set.of(obj(1)), doc.getSelection());
            assertTrue(app.d_view.d_displays.get(obj(1)).isSelected());
            // Ctrl adds an unselected box and, two clicks later, takes a selected one out again.
            click(box2, InputEvent.CTRL_DOWN_MASK);
            assertEquals(Set.of(obj(1), obj(2)), doc.getSelection());
            click(box1, InputEvent.CTRL_DOWN_MASK);
            assertEquals(Set.of(obj(2)), doc.getSelection());
            // A click at (5, 5), off both boxes, clears the selection.
            click(new Point(5, 5), 0);
            assertEquals(Set.of(), doc.getSelection());
            return null;
        });
        // a box around the first box's corners
        java.awt.Rectangle r = around(new Point3d());
        // Five pixels of margin on each side make the box enclose the first box completely, and
        // only it.
        drag(new Point(r.x - 5, r.y - 5), new Point(r.x + r.width + 5, r.y + r.height + 5), MouseEvent.BUTTON1, 0);
        onEdt(() -> {
            assertEquals(Set.of(obj(1)), doc.getSelection());
            return null;
        });
    }

    static Point3d snap() {
        // Null when the current tool is not a CursorTool, so a caller that reads fields of the
        // result needs a cursor tool active.
        return tools.d_tools.getCurrentTool() instanceof CursorTool ? ((CursorTool) tools.d_tools.getCurrentTool()).getP1().getFinalSnapLocation() : null;
    }

    static Point off(Point p, int dx, int dy) {
        // Puts the cursor a few pixels off a point, within the snap distance, instead of exactly
        // on it.
        return new Point(p.x + dx, p.y + dy);
    }

    @Test
    void snapsToGeometryOrthoAndPolarLinesAndALockedConstraint() throws Exception {
        onEdt(() -> {
            doc.select(Set.of(obj(1)));
            // Only box 1 is selected, so the move tool has something to move while the snaps are
            // read.
            tools.d_tools.setCurrentTool(tools.d_translate);
            // a vertex of the other box, within the snap distance
            mouse(MouseEvent.MOUSE_MOVED, off(at(new Point3d(3, 3, 1)), 3, 2), 0, 0);
            // The snap lands exactly on the vertex though the cursor is 3 and 2 pixels away.
            assertEquals(new Point3d(3, 3, 1), snap());
            // The click fixes the move's start at that vertex, which the line snaps below start
            // from.
            click(off(at(new Point3d(3, 3, 1)), 3, 2), 0);
            // from there, the line along x
            mouse(MouseEvent.MOUSE_MOVED, off(at(new Point3d(6, 3, 1)), 2, 3), 0, 0);
            Point3d p = snap();
            // y and z match the start exactly, so the point is on the x line; x only has to be
            // within 0.2 of 6, near the cursor.
            assertEquals(3, p.y, 1e-9);
            assertEquals(1, p.z, 1e-9);
            assertEquals(6, p.x, 0.2);
            // Shift holds that line while the cursor leaves it
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, InputEvent.SHIFT_DOWN_MASK);
            mouse(MouseEvent.MOUSE_MOVED, off(at(new Point3d(6, 3, 1)), 2, 3), 0, InputEvent.SHIFT_DOWN_MASK);
            // The cursor moves well off the x line, yet y and z stay those of the line.
            mouse(MouseEvent.MOUSE_MOVED, at(new Point3d(5, 6, 1)), 0, InputEvent.SHIFT_DOWN_MASK);
            p = snap();
            assertEquals(3, p.y, 1e-9);
            assertEquals(1, p.z, 1e-9);
            key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, 0);
            mouse(MouseEvent.MOUSE_MOVED, at(new Point3d(5, 6, 1)), 0, 0);
            // Once Shift is up, the snap follows the cursor off the line, more than 0.5 from y =
            // 3.
            assertNotEquals(3, snap().y, 0.5);

            // seen from the top in parallel projection, the polar lines 15 degrees apart
            melvotra.scene3d.nativebuffered.Camera perspective = app.d_view.d_scene.getCamera();
            melvotra.scene3d.nativebuffered.OrthoCamera top = new melvotra.scene3d.nativebuffered.OrthoCamera(
                    new Point3d(3, 3, 50), new Point3d(3, 3, 0), new javax.vecmath.Vector3d(0, 1, 0), 0.1, 100, 20);
            app.d_view.d_scene.setCamera(top);
            try {
                app.d_view.d_rc.paint(null);
                double a = Math.toRadians(30);
                // The cursor is 4 units from (3, 3) at 30 degrees, a multiple of 15, and two
                // pixels off.
                mouse(MouseEvent.MOUSE_MOVED, off(at(new Point3d(3 + 4 * Math.cos(a), 3 + 4 * Math.sin(a), 1)), 2, -2), 0, 0);
                p = snap();
                // Exactly on the 30 degree line: the slope from (3, 3) is tan 30, about 0.577.
                assertEquals(Math.tan(a), (p.y - 3) / (p.x - 3), 1e-9);
            } finally {
                // Restored in finally so a failed assertion still leaves the perspective camera
                // for the next test.
                app.d_view.d_scene.setCamera(perspective);
            }
            // Cancels the move started by the first click.
            tools.d_translate.cancel();
            return null;
        });
    }

    static void assertBounds(ModelObj o, double[] min, double[] max, double tol) {
        melvotra.geometry.AABox b = o.getBounds();
        // Each axis is compared within tol; the message shows the actual corner.
        assertArrayEquals(min, new double[] {b.getMin().x, b.getMin().y, b.getMin().z}, tol, "min " + b.getMin());
        assertArrayEquals(max, new double[] {b.getMax().x, b.getMax().y, b.getMax().z}, tol, "max " + b.getMax());
    }

    static void ctrl() throws Exception {
        // A press and release of Ctrl alone; in the test below, the first call turns copy mode on
        // and the second turns it off.
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK);
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL, 0);
    }

    @Test
    void moveRotateAndMirrorWithPreviewsAndCopyMode() throws Exception {
        onEdt(() -> {
            doc.select(Set.of(obj(1)));
            GeomDisplay shown = app.d_view.d_displays.get(obj(1));

            // move by 5 along y: from a point on the ground, then along the y line through it
            tools.d_tools.setCurrentTool(tools.d_translate);
            // The start point is on the ground, away from both boxes.
            click(at(new Point3d(8, 0, 0)), 0);
            mouse(MouseEvent.MOUSE_MOVED, off(at(new Point3d(8, 5, 0)), 2, 1), 0, 0);
            // While the cursor moves, only the display is animated; the object's bounds are still
            // the original ones.
            assertNotSame(GeomDispTransformPreview.IDENTITY_ANIM, shown.getTransformAnim()); // previewed
            assertBounds(obj(1), new double[] {0, 0, 0}, new double[] {1, 1, 1}, 0);
            click(off(at(new Point3d(8, 5, 0)), 2, 1), 0);
            // The click applies the move: the animation is back to identity and the bounds are 5
            // higher in y.
            assertSame(GeomDispTransformPreview.IDENTITY_ANIM, shown.getTransformAnim());
            assertBounds(obj(1), new double[] {0, 5, 0}, new double[] {1, 6, 1}, 0.1);
            // Moving along the y line leaves x exactly unchanged.
            assertEquals(0, obj(1).getBounds().getMin().x, 1e-9);
            // The tool hands back to select after one move.
            assertSame(tools.d_select, tools.d_tools.getCurrentTool());
            doc.getTasks().undo();
            assertBounds(obj(1), new double[] {0, 0, 0}, new double[] {1, 1, 1}, 0);

            // a copy turned a quarter about (0, -2, 0): Ctrl switches to copy mode
            tools.d_tools.setCurrentTool(tools.d_rotate);
            ctrl();
            assertTrue(tools.d_transforms.getCopyMode());
            // Pivot (0, -2, 0), first direction along +x to (2, -2, 0), second toward (0, 0, 0),
            // which is along +y: a quarter turn counterclockwise.
            click(at(new Point3d(0, -2, 0)), 0);
            click(off(at(new Point3d(2, -2, 0)), 2, 1), 0);
            mouse(MouseEvent.MOUSE_MOVED, off(at(new Point3d(0, 0, 0)), 2, 1), 0, 0);
            GeomDisplay copy = tools.d_copies.get(obj(1));
            assertNotNull(copy.getTransformAnim()); // the copy is previewed, the original stays
            click(off(at(new Point3d(0, 0, 0)), 2, 1), 0);
            assertNull(tools.d_copies.get(obj(1)));
            assertEquals(3, doc.getObjects().size());
            assertBounds(obj(1), new double[] {0, 0, 0}, new double[] {1, 1, 1}, 0);
            // Relative to the pivot the box spans x 0 to 1 and y 2 to 3; turned by (x, y) to (-y,
            // x) it spans x -3 to -2 and y 0 to 1, so y -2 to -1 in the model; the copy is the
            // third object, and the original keeps its place.
            assertBounds(doc.getObjects().get(2), new double[] {-3, -2, 0}, new double[] {-2, -1, 1}, 0.1);

            // mirrored about the plane x = 2, moving again
            tools.d_tools.setCurrentTool(tools.d_mirror);
            ctrl();
            // The second Ctrl press turns copy mode off, so the mirror moves the original.
            assertFalse(tools.d_transforms.getCopyMode());
            click(at(new Point3d(2, 0, 0)), 0);
            click(off(at(new Point3d(2, 3, 0)), 2, 1), 0);
            // The plane through (2, 0, 0) and (2, 3, 0) is x = 2, taking x to 4 - x, so the box
            // from 0 to 1 ends up from 3 to 4.
            assertBounds(obj(1), new double[] {3, 0, 0}, new double[] {4, 1, 1}, 0.2);
            return null;
        });
    }

    @Test
    void dragsACornerHandleOfTheSelectedBox() throws Exception {
        onEdt(() -> {
            doc.select(Set.of(obj(1)));
            // Selecting a single object makes it the manipulated object and shows its handles.
            assertSame(obj(1), tools.d_manip.getCurrentManipObj());
            assertFalse(tools.d_handles.d_displays.isEmpty()); // the handles are shown
            // over the corner (1, 0, 1), dragged in the plane x = 1 that faces the view most
            Point corner = off(at(new Point3d(1, 0, 1)), 2, 1);
            mouse(MouseEvent.MOUSE_MOVED, corner, 0, 0);
            // The move alone finds the corner handle under the cursor, before any press.
            assertNotNull(tools.d_manip.getSelectedHandle());
            mouse(MouseEvent.MOUSE_PRESSED, corner, MouseEvent.BUTTON1, 0);
            assertTrue(tools.d_manip.isManipulating(obj(1)));
            Point to = at(new Point3d(1, -0.5, 2));
            mouse(MouseEvent.MOUSE_DRAGGED, to, MouseEvent.BUTTON1, 0);
            mouse(MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1, 0);
            assertFalse(tools.d_manip.isManipulating());
            // The corner (1, 0, 1) dragged to (1, -0.5, 2) stretches the box to y -0.5 and z 2;
            // the opposite corner stays at the origin.
            assertBounds(obj(1), new double[] {0, -0.5, 0}, new double[] {1, 1, 2}, 0.1);
            // The drag stayed in the plane x = 1, so the max x is exact.
            assertEquals(1, obj(1).getBounds().getMax().x, 1e-9);
            doc.getTasks().undo();
            assertBounds(obj(1), new double[] {0, 0, 0}, new double[] {1, 1, 1}, 0);
            return null;
        });
    }

    @Test
    void roamTurnsTheCameraAndWalksItForward() throws Exception {
        Camera cam = app.d_view.d_camera;
        onEdt(() -> {
            tools.d_tools.setCurrentTool(tools.d_roam);
            return null;
        });
        Camera.Position before = onEdt(cam::getPositionInfo);
        // A 40 pixel drag to the right.
        drag(new Point(400, 300), new Point(440, 300), MouseEvent.BUTTON1, 0);
        Camera.Position turned = onEdt(cam::getPositionInfo);
        // A roam drag only turns the camera: the eye point stays put.
        assertEquals(0, before.pos.distance(turned.pos), 1e-9);
        Vector3d view = new Vector3d(), view2 = new Vector3d();
        view.sub(before.ref, before.pos);
        view2.sub(turned.ref, turned.pos);
        // dragged right, it turns right
        assertEquals(-40 * new melvotra.scene3d.navtools.RoamFunc.DragModeParams().orientSpeed, angleAboutZ(view, view2), 1e-6);

        // W walks ahead while it is held, one step a frame of the animation session
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_W, 0);
        // While W is held, waits for the camera to move more than 0.2 from where the turn left it.
        waitUntil("the walk", () -> cam.getPosition().distance(turned.pos) > 0.2);
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_W, 0);
        // The walk ends with the animation timer, so the position is read only after the timer
        // stops.
        waitUntil("the animation's end", () -> !tools.d_animTimer.isRunning());
        Vector3d walked = new Vector3d();
        walked.sub(onEdt(cam::getPosition), turned.pos);
        // The walk is along the turned view direction, at an angle of 0 within 1e-6.
        assertEquals(0, walked.angle(view2), 1e-6);

        // a wheel notch toward the user zooms out, one away zooms back in
        double zoom = onEdt(cam::getZoom);
        // A positive rotation is a notch toward the user, and the zoom drops below its start.
        wheel(1);
        assertTrue(onEdt(cam::getZoom) < zoom);
        wheel(-1);
        // One notch back restores the zoom within 1e-9.
        assertEquals(zoom, onEdt(cam::getZoom), 1e-9);
    }

    static void wheel(int notches) throws Exception {
        Component c = app.d_view.d_rc;
        // A unit scroll at (400, 300) with a scroll amount of 1 and the given notches as the wheel
        // rotation.
        MouseWheelEvent e = new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 400, 300, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, notches);
        onEdt(() -> {
            c.dispatchEvent(e);
            return null;
        });
    }

    /** Three boxes of twelve triangles, imported from a glTF file through the wizard; a click picks a box by its mesh */
    @Test
    void clicksAndMovesAnImportedMesh(@TempDir File dir) throws Exception {
        // 24 floats of 4 bytes for the eight corners make 96 bytes, then 36 shorts of 2 bytes for
        // the indices make 72: 168 in all, the buffer length in the JSON.
        ByteBuffer buf = ByteBuffer.allocate(168).order(ByteOrder.LITTLE_ENDIAN);
        // i / 3 is the corner and i % 3 the axis; i = 7 gives corner 2 on the y axis, and (2 >> 1)
        // & 1 = 1.
        for (int i = 0; i < 24; ++i) buf.putFloat(i / 3 >> i % 3 & 1); // corner v at (v & 1, v >> 1 & 1, v >> 2 & 1)
        for (int i : new int[] {0, 2, 1, 1, 2, 3, 4, 5, 6, 5, 7, 6, 0, 1, 5, 0, 5, 4, 2, 6, 3, 3, 6, 7, 0, 4, 2, 2, 4, 6, 1, 3, 7, 1, 7, 5})
            buf.putShort((short) i);
        File f = new File(dir, "boxes.gltf");
        // The three nodes share the mesh, translated by 0, 3 and 6 along x; the buffer goes inline
        // as a base64 data URI, and the two buffer views split it at byte 96.
        Files.writeString(f.toPath(), "{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"scenes\":[{\"nodes\":[0,1,2]}],"
                + "\"nodes\":[{\"mesh\":0},{\"mesh\":0,\"translation\":[3,0,0]},{\"mesh\":0,\"translation\":[6,0,0]}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0},\"indices\":1}]}],\"buffers\":[{\"byteLength\":168,"
                + "\"uri\":\"data:application/octet-stream;base64," + Base64.getEncoder().encodeToString(buf.array()) + "\"}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":96},{\"buffer\":0,\"byteOffset\":96,\"byteLength\":72}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":8,\"type\":\"VEC3\",\"min\":[0,0,0],\"max\":[1,1,1]},"
                + "{\"bufferView\":1,\"componentType\":5123,\"count\":36,\"type\":\"SCALAR\"}]}");
        onEdt(() -> {
            // The two boxes from model() are removed, so only the imported objects remain.
            doc.remove(doc.getObjects(), "clear");
            return null;
        });
        later(() -> app.importCad(f));
        Window w = window("Import");
        waitUntil("the wizard's end", () -> { // each card left once its choices are made
            // Next is clicked only when it is enabled and no showing combo box is still without a
            // selection; the loop ends once Finish is enabled.
            if (button(w, "Next").isEnabled() && findAll(w, JComboBox.class, b -> b.isShowing() && b.getSelectedItem() == null).isEmpty())
                later(button(w, "Next")::doClick);
            return button(w, "Finish").isEnabled();
        });
        SwingDriver.click(w, "Finish");
        // Waits until the three boxes are in the document.
        waitUntil("the import", () -> doc.getObjects().size() == 3);
        onEdt(() -> {
            for (int i = 0; i < 3; ++i) { // glTF's y up is the model's z up
                // With glTF's y as the model's z, glTF's z becomes the model's -y, so each box
                // spans y -1 to 0 and (3i + 0.5, -0.5, 0.5) is its centre.
                click(at(new Point3d(3 * i + 0.5, -0.5, 0.5)), 0);
                // Objects come in node order, so the i-th click picks the i-th object.
                assertEquals(Set.of(doc.getObjects().get(i)), doc.getSelection());
            }
            click(new Point(5, 5), 0);
            assertEquals(Set.of(), doc.getSelection());
            // the first box moved by 3 along -y: from its corner, along the y line through it
            click(at(new Point3d(0.5, -0.5, 0.5)), 0);
            tools.d_tools.setCurrentTool(tools.d_translate);
            mouse(MouseEvent.MOUSE_MOVED, off(at(new Point3d(1, -1, 1)), 3, 2), 0, 0);
            // (1, -1, 1) is a corner of the first box, found by the vertex snap from 3 and 2
            // pixels away.
            assertEquals(new Point3d(1, -1, 1), snap());
            click(off(at(new Point3d(1, -1, 1)), 3, 2), 0);
            click(off(at(new Point3d(1, -4, 1)), 2, 1), 0);
            // Moved from y -1 to -4 along the y line, the box spans y -4 to -3.
            assertBounds(doc.getObjects().get(0), new double[] {0, -4, 0}, new double[] {1, -3, 1}, 0.1);
            return null;
        });
    }

    /** The turn from a to b about z, seen from above (positive: counterclockwise) */
    static double angleAboutZ(Vector3d a, Vector3d b) {
        // atan2 of the z part of the cross product and the dot product in the xy plane, so z is
        // ignored; from (1, 0) to (0, 1) it gives pi/2.
        return Math.atan2(a.x * b.y - a.y * b.x, a.x * b.x + a.y * b.y);
    }

    @Test
    void selectionSkipsHiddenObjectsTakesTheNearestAndBoxesWhatItTouches() throws Exception {
        onEdt(() -> {
            // a third box right behind the first, as seen from the camera
            Point3d center = new Point3d(0.5, 0.5, 0.5);
            Vector3d away = new Vector3d();
            away.sub(center, app.d_view.d_camera.getPosition());
            away.normalize();
            // 3 units past box 1's centre along the ray from the camera, less half a unit on each
            // axis so box 3's centre lies on that ray.
            add(box(3, center.x + 3 * away.x - 0.5, center.y + 3 * away.y - 0.5, center.z + 3 * away.z - 0.5));
            click(at(center), 0);
            // Both boxes lie under the click, and the nearer one is picked.
            assertEquals(Set.of(obj(1)), doc.getSelection());
            doc.select(Set.of()); // else a click on the selected box grabs its nearest handle
            // The visibility event makes the view drop box 1's display, and picking then skips it.
            obj(1).setVisible(false);
            assertFalse(app.d_view.d_displays.containsKey(obj(1)));
            click(at(center), 0);
            // With box 1 hidden, the same click goes through to box 3.
            assertEquals(Set.of(obj(3)), doc.getSelection());
            obj(1).setVisible(true);
            assertTrue(app.d_view.d_displays.containsKey(obj(1)));
            doc.select(Set.of());
            // Selects box 1 again, which the Ctrl box selection below keeps.
            click(at(center), 0);
            return null;
        });
        // a box over the left half of the second box selects it; with Ctrl, in addition
        java.awt.Rectangle r = around(new Point3d(3, 3, 0));
        // The right edge stops at the middle of the second box, so it is only partly inside;
        // touching it is enough.
        drag(new Point(r.x - 5, r.y - 5), new Point(r.x + r.width / 2, r.y + r.height + 5), MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
        assertEquals(Set.of(obj(1), obj(2)), onEdt(doc::getSelection));
    }

    @Test
    void transformToolsEndWithNothingSelectedCancelOnEscapeAndKeepTheDegreesOfFreedom() throws Exception {
        onEdt(() -> {
            // Undo list length before the test, to check that empty and cancelled moves add no
            // step.
            int steps = doc.getTasks().listUndo().size();
            // nothing selected: the move ends with nothing to apply
            tools.d_tools.setCurrentTool(tools.d_translate);
            click(at(new Point3d(8, 0, 0)), 0);
            // Two clicks make a complete move, but with nothing selected it applies nothing and
            // returns to select.
            click(at(new Point3d(8, 5, 0)), 0);
            assertFalse(tools.d_transforms.isTransforming());
            assertSame(tools.d_select, tools.d_tools.getCurrentTool());
            // Escape drops a move under way
            doc.select(Set.of(obj(1)));
            tools.d_tools.setCurrentTool(tools.d_translate);
            click(at(new Point3d(8, 0, 0)), 0);
            mouse(MouseEvent.MOUSE_MOVED, at(new Point3d(8, 5, 0)), 0, 0);
            assertTrue(tools.d_transforms.isTransforming(obj(1)));
            // Escape cancels: no transform is running, the preview is reset, the bounds are
            // unchanged, select is back and no undo step is added.
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, 0);
            key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, 0);
            assertFalse(tools.d_transforms.isTransforming());
            assertSame(GeomDispTransformPreview.IDENTITY_ANIM, app.d_view.d_displays.get(obj(1)).getTransformAnim());
            assertBounds(obj(1), new double[] {0, 0, 0}, new double[] {1, 1, 1}, 0);
            assertSame(tools.d_select, tools.d_tools.getCurrentTool());
            assertEquals(steps, doc.getTasks().listUndo().size());

            // a block turns only in quarter turns: 60 degrees gives 90
            add(obj(3, new melvotra.geometry.objs.BlockGeom(new Point3d(0, -3, 0), new Point3d(1, -2, 1))));
            doc.select(Set.of(obj(3)));
            tools.d_tools.setCurrentTool(tools.d_rotate);
            click(at(new Point3d(0, -2, 0)), 0);
            click(off(at(new Point3d(2, -2, 0)), 2, 1), 0);
            double a = Math.toRadians(60);
            // The second direction is 60 degrees from +x about the pivot (0, -2, 0); turned 90
            // degrees, the block from x 0 to 1 and y -1 to 0 relative to the pivot becomes x 0 to
            // 1 and y 0 to 1, so y -2 to -1 in the model.
            click(at(new Point3d(2 * Math.cos(a), -2 + 2 * Math.sin(a), 0)), 0);
            assertBounds(obj(3), new double[] {0, -2, 0}, new double[] {1, -1, 1}, 0.1);
            return null;
        });
    }

    @Test
    void handlesFollowASingleSelectionAndHideTheDraggedObjectUntilEscapeDropsTheDrag() throws Exception {
        onEdt(() -> {
            doc.select(Set.of(obj(1), obj(2)));
            // With two objects selected there is no object to manipulate and no handles are shown.
            assertNull(tools.d_manip.getCurrentManipObj());
            assertTrue(tools.d_handles.d_displays.isEmpty());
            doc.select(Set.of(obj(2)));
            assertSame(obj(2), tools.d_manip.getCurrentManipObj());
            doc.select(Set.of(obj(1)));
            // Undo list length, to check that the dropped drag adds no step.
            int steps = doc.getTasks().listUndo().size();
            Point corner = off(at(new Point3d(1, 0, 1)), 2, 1);
            mouse(MouseEvent.MOUSE_MOVED, corner, 0, 0);
            mouse(MouseEvent.MOUSE_PRESSED, corner, MouseEvent.BUTTON1, 0);
            mouse(MouseEvent.MOUSE_DRAGGED, at(new Point3d(1, -0.5, 2)), MouseEvent.BUTTON1, 0);
            // the original is out of the search while its clone is dragged
            Point3d c = tools.d_mainView.worldToScreen(new Point3d(0.5, 0.5, 0.5));
            // A pick within 10 pixels of box 1's centre finds nothing while its clone is dragged.
            assertTrue(tools.d_picker.pick(() -> {}, GeomPicker.Mode.PICK, new Point2d(c.x, c.y), 10, DocSelection.OBJECTS, false, false).isEmpty());
            // Escape comes before the release, so the release applies nothing: the box and the
            // undo list stay as they were.
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, 0);
            mouse(MouseEvent.MOUSE_RELEASED, at(new Point3d(1, -0.5, 2)), MouseEvent.BUTTON1, 0);
            assertFalse(tools.d_manip.isManipulating());
            assertBounds(obj(1), new double[] {0, 0, 0}, new double[] {1, 1, 1}, 0);
            assertEquals(steps, doc.getTasks().listUndo().size());
            doc.select(Set.of());
            // An empty selection removes the handles again.
            assertTrue(tools.d_handles.d_displays.isEmpty());
            return null;
        });
    }
}
