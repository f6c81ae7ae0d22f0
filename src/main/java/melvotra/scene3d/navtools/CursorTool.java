/*
 * Turns mouse and key events on a 3D view into snapped world points, keeping the point at the last
 * press (P0) and the latest point (P1), and forwards each event to an optional tool function
 * delegate after the snap is applied. Moves, drags and enters go through updateMovement, which
 * builds a PointSnapper that picks geometry and then runs the function from getConstraintSnapper
 * to apply the locked, tool and default constraints. When picking is slow, it runs on one shared
 * worker thread: a quick snap is shown at once, and a SnapTask later applies the full result on
 * the event thread. setSnap stores each result, rebuilds the guide actors in the tool scene, marks
 * the native mirror dirty and repaints. Handlers bracket their work with pauseRepaint and
 * resumeRepaint so several updates render once.
 */
package melvotra.scene3d.navtools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.animate.IAnimSession;
import melvotra.animate.IAnimator;
import melvotra.geometry.Box3d;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomUtil;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiUtil;
import melvotra.gui.tool.IDeviceManager;
import melvotra.gui.tool.Tool;
import melvotra.gui.tool.ToolAdapter;
import melvotra.io.TeciLogging;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.INativelyMirrored;
import melvotra.io.nativexfer.NativelyMirroredHelper;
import melvotra.scene3d.SceneColors;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.GenericActor;
import melvotra.scene3d.nativebuffered.IRenderable;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.picking.CompositeIsectFilter;
import melvotra.scene3d.picking.ConstraintUtil;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.scene3d.picking.LineConstraint;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.units.UnitDouble;
import melvotra.util.Pair;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;
import melvotra.util.theUtil;

/**
 * Activity handler for tools which acts as a primary point snapping mechanism.
 * Maintains current and previous snapped points, and converts screen locations
 * to world coordinates.
 */
public class CursorTool extends ToolAdapter implements IAnimator, Tool, INativelyMirrored, IRenderable {

    static final Logger LOGGER = Logger.getLogger(CursorTool.class.getSimpleName());

    /**
     * When true and the snap mode is not NONE, picking for a move runs on the background executor,
     * and the event thread waits only a bounded time for it.
     */
    public static final TypedProp<Boolean> PREF_ENABLE_ASYNC_SNAP =
            TypedProps.newProp("tool.asyncSnap", Boolean.valueOf(true));

    /**
     * Seconds the event thread waits for a background snap before falling back to a quick snap.
     * updateMovement clamps negatives to zero and converts to nanoseconds, so 0.05 becomes
     * 50,000,000 ns.
     */
    public static final TypedProp<Double> PREF_ASYNC_SNAP_WAIT_TIME =
            TypedProps.newProp("tool.asyncSnapWaitTime", Double.valueOf(0.05));

    /**
     * Seconds before a pending background snap swaps in the wait cursor, read from a system
     * property with 0.2 as default. SnapTask rounds it to milliseconds, so 0.2 gives a 200 ms
     * single-shot timer.
     */
    static final double ASYNC_WAIT_CURSOR_DELAY = theUtil.getSystemDouble("tool.waitCursorDelay", 0.2);

    /**
     * Modes for aboveTolerance: X_OR_Y needs either axis to move PIXEL_TOL pixels, X_AND_Y needs
     * both. Any other value counts as above tolerance.
     */
    public static final int TOLMODE_X_OR_Y = 0;
    public static final int TOLMODE_X_AND_Y = 1;

    /**
     * PIXEL_TOL is the screen movement that counts as a drag. SNAP_PIXEL_TOL is the pick radius in
     * pixels handed to the picker and turned into a world length by getTolWorld.
     */
    public static final double PIXEL_TOL = 2;
    public static final double SNAP_PIXEL_TOL = 10;

    /**
     * Alt turns snapping off through isSnapEnabled, Shift locks the current constraint through
     * updateLockedConstraint, and Escape runs cancel in keyPressed. Enter and Control are tracked
     * only in the pressed-key set.
     */
    public static final int CANCEL_KEY = KeyEvent.VK_ESCAPE;
    public static final int FINISH_KEY = KeyEvent.VK_ENTER;
    public static final int DISABLE_SNAP_KEY = KeyEvent.VK_ALT;
    public static final int MODIFIER_KEY = KeyEvent.VK_CONTROL;
    public static final int CONSTRAIN_KEY = KeyEvent.VK_SHIFT;

    /**
     * Blank cursor used when the pointer is hidden and no other cursor is supplied.
     * updateMouseProps reads it back as "no cursor" so visibility can be switched again later.
     */
    private static final Cursor INVIS_CURSOR =
        guiUtil.createTeciCursor("Blank", "blank16.gif", 0, 0);

    private static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(
        Cursor.WAIT_CURSOR);

    /**
     * Optional delegate. Nearly every event and query forwards to it when it is non-null; when it
     * is null, the built-in defaults in this class apply.
     */
    final IToolFunction d_toolFunc;

    /**
     * Explicit snap mode and filter from setSnapInfo. Null means getSnapInfo asks the tool
     * function instead.
     */
    private Pair<SnapMode, IIsectFilter> d_snapInfo;

    /**
     * Constraint from setSnapConstraint. When non-null it overrides the one the tool function
     * would supply.
     */
    private ISnapConstraint d_setConstraint;

    /**
     * With no tool function, drag guides are off and zoom about a point is on.
     */
    protected boolean showDragGuides() {
        return d_toolFunc!=null&&d_toolFunc.showDragGuides(this);
    }

    protected boolean enableZoomAboutPoint() {
        return d_toolFunc==null||d_toolFunc.enableZoomAboutPoint(this);
    }

    /**
     * One worker thread shared by every instance, so snap jobs run one at a time in submission
     * order. A SnapTask's completion job is queued right after its snapper and so always runs
     * after the snapper has ended.
     */
    private static final ExecutorService s_executor = Executors.newSingleThreadExecutor();
    /**
     * Pending background snap. Set by updateMovement when the wait times out, and cleared by
     * SnapTask when it completes or is canceled. While it is non-null, the snapped flag is written
     * as false to the native mirror.
     */
    SnapTask d_snapTask;

    /**
     * d_p0 holds the snap taken at the last press and d_p1 the latest snap. Both start as the same
     * empty SnapInfo so getP0 and getP1 never return null.
     */
    private SnapInfo d_p0;
    private SnapInfo d_p1;

    /**
     * Constraint held while Shift is down. It is captured once from P1's first constraint and
     * cleared as soon as Shift is no longer seen.
     */
    private ISnapConstraint d_lockedConstraint;

    /**
     * True after enter, move or drag events and false after exit. Together with held buttons it
     * gates isDrawable.
     */
    private boolean d_mouseIn;

    private boolean d_active = false;

    private boolean d_cancelOnRightClick = true;

    /**
     * Key codes currently held. Modifier keys are resynced from each event's modifier mask, and
     * other keys are added and removed by keyPressed and keyReleased.
     */
    private final Set<Integer> d_pressedKeys = new HashSet<>(4);

    /**
     * Held mouse buttons as MouseEvent.BUTTON1 to BUTTON3. A non-empty set means a drag is in
     * progress.
     */
    private final Set<Integer> d_pressedBtns = new HashSet<>(3);
    final IToolController d_controller;

    private View d_view;

    private Cursor d_toolCursor;

    private boolean d_pointerVisible = true;
    private boolean d_guidesVisible = true;

    /**
     * Shared formatter for the default locale, used by both toString overloads and by format.
     */
    private static final NumberFormat d_numFormat = NumberFormat.getNumberInstance();

    private final AltDisabler d_altDisabler = new AltDisabler(this);

    /**
     * Default answer of consumeKeyEvent. When true, key events are consumed before they can reach
     * other listeners.
     */
    private boolean d_consumeEvents;

    /**
     * Reused actor that draws the snap path: dashed segments from the reference point through each
     * constraint step, with a marker at each step.
     */
    private final GenericActor d_snapDisplay3d;

    /**
     * Actors for the line constraints currently added to the tool scene. updateDisplay3d replaces
     * them on every call.
     */
    private final List<GenericActor> d_constraintDisplays;

    private final NativelyMirroredHelper d_nativeHelper = new NativelyMirroredHelper(this);

    /**
     * Separator between coordinates. It is a comma unless the locale's decimal separator is a
     * comma, in which case a semicolon is used, so a point formats as "(1,5; 2; 3)" rather than
     * becoming ambiguous.
     */
    private final char d_separator;

    /**
     * Constructor.
     *
     * @param controller Controller instance.
     */
    public CursorTool(final IToolController controller) {

        this(controller, null);
    }

    /**
     * Constructor.
     *
     * @param controller Controller instance.
     * @param function Implementation function for the tool.
     */
    public CursorTool(final IToolController controller,
        final IToolFunction function) {

        this(controller, function, false);
    }

    /**
     * Constructor.
     *
     * @param controller Controller instance.
     * @param function Implementation function for the tool.
     * @param noInit Flag to defer further initialization until derived class
     * constructor is complete.
     */
    public CursorTool(final IToolController controller,
        final IToolFunction function, final boolean noInit) {

        // The native peer is created before any field is set. Its construction is completed by
        // init through nativeConstructed, which the constructor skips when noInit is set so a
        // subclass can call init after its own fields exist.
        d_nativeHelper.createPeer();

        d_controller = controller;
        d_toolFunc = function;
        d_snapDisplay3d = new GenericActor();
        d_constraintDisplays = new ArrayList<>();
        d_snapInfo = null;
        // Both points share one empty SnapInfo until the first snap. reset restores the same
        // sharing.
        d_p0 = d_p1 = new SnapInfo();
        d_consumeEvents = false;
        d_toolCursor = null;

        d_separator =
            ((DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator() != ',' ? ',' : ';';

        // Only records the cursor, because the view is not set yet. The blank status message
        // clears any text left by a previous tool.
        updateMouseProps();
        updateStatusMessage(" ");

        if (!noInit) {
            init();
        }
    }

    /**
     * Completes native peer setup for this class. Subclasses built with noInit call it once their
     * own constructor has finished.
     */
    protected void init() {
        nativeConstructed(CursorTool.class);
    }

    @Override
    public boolean update(final IAnimSession animSession) {
        // Each animation tick is handed to the tool function. Without one, true is returned.
        if (getFunction() != null) {
            return getFunction().animate(this, animSession);
        }
        return true;
    }

    /**
     * Registers with the controller's animation session and wakes it so update starts being
     * called. endAnimation removes it again. Both do nothing when the controller has no session.
     */
    public void beginAnimation() {
        final IAnimSession animSession = d_controller.getAnimSession();

        if (animSession != null) {
            animSession.addAnimator(this);
            animSession.wakeUp();

        }
    }

    public void endAnimation() {
        final IAnimSession animSession = d_controller.getAnimSession();

        if (animSession != null) {
            animSession.removeAnimator(this);
        }
    }

    @Override
    public void dispose() {
        //Nothing to do yet
    }

    public IToolFunction getFunction() {
        return d_toolFunc;
    }

    /**
     * Lookup of a function by type is delegated to the tool function. It is empty when there is
     * none.
     */
    public <FuncT> Optional<FuncT> findFunc(final Class<FuncT> cls) {
        return d_toolFunc != null ? d_toolFunc.findFunc(this, cls) : Optional.empty();
    }

    public <FuncT> Optional<FuncT> findFunc(final Class<FuncT> cls, final Predicate<? super FuncT> cond) {
        return d_toolFunc != null ? d_toolFunc.findFunc(this, cls, cond) : Optional.empty();
    }

    /**
     * Sets flag to indicate whether keyboard events will be propagated up the
     * AWT event handling hierarchy. Set this flag to true if further
     * propagation of events is not desired.
     *
     * @param value true to "consume" all keyboard events, false to allow all
     * keyboard events to propagate to the next component in the event
     * hierarchy.
     */
    public void setConsumeEvents(final boolean value) {
        d_consumeEvents = value;
    }

    /**
     * Updates the view's mouse cursor to match that of the current tool.
     */
    public void updateMouseProps() {
        // The cursor comes from the tool function, or otherwise from the stored one. The blank
        // cursor is mapped back to null so that hiding and then showing the pointer goes back to
        // the default cursor instead of staying blank. This only stores the result; showToolCursor
        // applies it to the component.
        final Cursor supplied = getCursor();
        final Cursor cursor = supplied == INVIS_CURSOR ? null : supplied;

        if (cursor == null && !d_pointerVisible) {
            setToolCursor(INVIS_CURSOR);
        }
        else {
            setToolCursor(cursor);
        }
    }

    protected Cursor getCursor() {
        return d_toolFunc != null ? d_toolFunc.getCursor(this) : d_toolCursor;
    }

    /**
     * Both default to isDrawable; subclasses can override them per event.
     */
    protected boolean repaintDuringMove(final MouseEvent ev) {
        return isDrawable();
    }

    protected boolean repaintDuringDrag(final MouseEvent ev) {
        return isDrawable();
    }

    /**
     * Reruns updateMouseProps so the blank cursor is applied or removed at once.
     */
    public void setPointerVisible(final boolean value) {
        d_pointerVisible = value;
        updateMouseProps();
    }

    public boolean isPointerVisible() {
        return d_pointerVisible;
    }

    /**
     * The guides flag is part of writeNativeData, so the mirror must be marked dirty.
     */
    public void setGuidesVisible(final boolean value) {
        d_guidesVisible = value;
        markNativeDirty();
    }

    public boolean areGuidesVisible() {
        return d_guidesVisible;
    }

    public void setView(final View view) {
        d_view = view;
    }

    public View getView() {
        return d_view;
    }

    public Component getAttachedComponent() {
        return d_controller.getRenderComp();
    }

    public ColorMgr getColors() {
        return d_controller.getColors();
    }

    /**
     * Only stores the cursor; showToolCursor puts it on the component.
     */
    protected void setToolCursor(final Cursor cursor) {
        d_toolCursor = cursor;
    }

    protected Cursor getToolCursor() {
        return d_toolCursor;
    }

    public void setCancelOnRightClick(final boolean value) {
        d_cancelOnRightClick = value;
    }

    /**
     * Gets the flag which determines whether a right click cancels the tool.
     *
     * @return true if a right click cancels the tool.
     */
    public boolean getCancelOnRightClick() {
        return d_cancelOnRightClick;
    }

    /**
     * Determines if a point is visible under the current camera configuration.
     *
     * @param wcsPnt The point to test.
     * @return true if visible, else false.
     */
    protected boolean isPointVisible(final Point3d wcsPnt) {
        // Projects the point to the screen and compares its depth with the depth buffer at that
        // pixel. The point is visible when it is within 1e-4 of the stored depth or in front of
        // it; for example, depth 0.5 against a buffer value of 0.6 is visible. Components that are
        // not RenderComponents always report visible.
        if (getAttachedComponent() instanceof RenderComponent) {
            final RenderComponent comp = (RenderComponent)getAttachedComponent();
            final Point3d scrPnt = getView().worldToScreen(wcsPnt);
            final float z = comp.getZValue((int)scrPnt.x, (int)scrPnt.y);
            final double epsilon = 0.0001;

            return Math.abs(scrPnt.z - z) < epsilon || scrPnt.z < z;
        }
        else {
            return true;
        }
    }

    /**
     * Projects the point to the screen, sets its depth to zero and unprojects it, which gives a
     * point at screen depth zero on the same pixel. The direction is the camera's view vector at
     * the point, normalized, so the ray passes through the point's pixel.
     */
    protected static Ray getPickRay(final View view, final Point3d wcsPnt) {
        final Camera camera = view.getCamera();
        Point3d scrPnt = new Point3d(view.worldToScreen(wcsPnt));

        scrPnt.z = 0;
        scrPnt.set(view.screenToWorld(scrPnt));
        final Vector3d dir = new Vector3d(camera.getViewVector(wcsPnt));

        dir.normalize();


        return new Ray(scrPnt, dir);
    }

    public Ray getPickRay(final Point3d wcsPnt) {
        return getPickRay(getView(), wcsPnt);
    }

    /**
     * Uses P1's reference point, so the ray follows the current snap.
     */
    public Ray getPickRay() {
        return getPickRay(getP1().referenceSnap);
    }

    /**
     * Converts from the model unit (units[0]) to the display unit (units[1]), formats the number
     * for the locale and appends the unit. For example, with a thousand-fold conversion, 1.5
     * prints as "1,500" followed by the unit's text.
     */
    public String toString(final double val) {
        final Unit[] units = d_controller.getLengthUnits();
        final double scaled = UnitDouble.convert(val, units[0], units[1]);
        return d_numFormat.format(scaled) + " " + units[1];
    }

    /**
     * Converts a point to a comma-separated string of its coordinates, using
     * the system's unit type.
     *
     * @param wcsPnt Point to convert.
     * @return String representation of the point.
     */
    public String toString(final Point3d wcsPnt) {
        // Uses parentheses and the locale-safe separator followed by a space.
        return pointToString(wcsPnt, "(", d_separator + " ", ")");
    }

    /**
     * Each coordinate is converted from model to display units, then the three are joined and the
     * unit is appended after a space, for example "(1.5, 2, 0)" plus the unit. When assertions are
     * disabled, a null controller or point yields an empty string.
     */
    public String pointToString(final Point3d wcsPnt, final String prefix,
        final String separator, final String postfix) {
        assert d_controller != null;
        assert wcsPnt != null;
        if (d_controller != null && wcsPnt != null) {
            final Unit[] units = d_controller.getLengthUnits();
            final Unit target = units[1];
            final double x = UnitDouble.convert(wcsPnt.x, units[0], target);
            final double y = UnitDouble.convert(wcsPnt.y, units[0], target);
            final double z = UnitDouble.convert(wcsPnt.z, units[0], target);

            return prefix + format(x) + separator + format(y) + separator +
        format(z) + postfix + " " + target;
        }
        else {
            return "";
        }
    }

    public String format(final double d) {
        return d_numFormat.format(d);
    }

    public Set<Integer> getPressedButtons() {
        return d_pressedBtns;
    }

    /**
     * True only when every bit of the mask is set in the value.
     */
    protected static boolean testBit(final int value, final int bitmask) {
        return (value & bitmask) == bitmask;
    }

    /**
     * Rebuilds button and modifier state from the event's extended modifier mask on every call, so
     * both sets match the real input even when a matching press or release event was never
     * delivered. Only the four modifier key codes are touched here; other keys in the set are left
     * as they are.
     */
    protected void updatePressedModifiers(final InputEvent ev) {
        int state = ev.getModifiersEx();

        // Test for mouse buttons.
        for (int[] ntv : new int[][]{
            {InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1},
            {InputEvent.BUTTON2_DOWN_MASK, MouseEvent.BUTTON2},
            {InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3}}) {
            if (testBit(state, ntv[0])) {
                d_pressedBtns.add(ntv[1]);
            }
            else {
                d_pressedBtns.remove(ntv[1]);
            }
        }

        for (int[] ntv : new int[][]{
            {InputEvent.ALT_DOWN_MASK, DISABLE_SNAP_KEY},
            {InputEvent.SHIFT_DOWN_MASK, CONSTRAIN_KEY},
            {InputEvent.CTRL_DOWN_MASK, MODIFIER_KEY},
            {InputEvent.META_DOWN_MASK, KeyEvent.VK_META}}) {
            if (testBit(state, ntv[0])) {
                d_pressedKeys.add(ntv[1]);
            }
            else {
                d_pressedKeys.remove(ntv[1]);
            }
        }
    }

    @Override
    public final void mousePressed(final MouseEvent ev) {
        cancelSnapTask();
        pauseRepaint();

        updatePressedModifiers(ev);
        setSnap(d_p1, true);

        if (d_toolFunc != null) {
            d_toolFunc.mousePressed(this, ev);
        }

        resumeRepaint();

    }

    public boolean isActive() {
        return d_active;
    }

    /**
     * Gives the pointer position in component coordinates, or null when the component is not
     * showing or the point lies outside its bounds. With a null event, the global pointer is read
     * and offset by the component's screen location: component at (100,50) and pointer at (130,70)
     * gives (30,20).
     */
    protected Point getComponentMousePos(final MouseEvent ev) {

        if (!getAttachedComponent().isShowing()) {
            return null;
        }

        Point loc = getAttachedComponent().getLocationOnScreen();
        Point winPt;
        Dimension winSize = getAttachedComponent().getSize();

        if (ev != null) {
            winPt = ev.getPoint();
        }
        else {
            Point scrPt = MouseInfo.getPointerInfo().getLocation();
            winPt = new Point(scrPt.x - loc.x, scrPt.y - loc.y);
        }

        if (winPt.x >= 0 && winPt.y >= 0 && winPt.x < winSize.width && winPt.y <
        winSize.height) {
            return winPt;
        }
        else {
            return null;
        }
    }

    public IDeviceManager getDevices() {
        return d_controller.getDevices();
    }

    @Override
    public void activate() {

        // Order matters: the cursor is set, the flag is raised and the function is activated
        // before a synthetic enter and move, so the first snap and guides appear without waiting
        // for real motion. Focus is requested later on the event queue so key events reach the
        // component.
        pauseRepaint();

        showToolCursor();
        d_active = true;
        if (d_toolFunc != null) {
            d_toolFunc.activate(this);
        }
        checkMouseIn();
        d_altDisabler.activate();

        resumeRepaint();

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                getAttachedComponent().requestFocusInWindow();
            }
        });
    }

    /**
     * Sends a synthetic enter followed by a move at the pointer's position when the pointer is
     * over the component, and returns whether it is.
     */
    protected boolean checkMouseIn() {
        final Point win = getComponentMousePos(null);

        if (win != null) {
            final MouseEvent ev =
                new MouseEvent(getAttachedComponent(), 0, 0, 0, win.x, win.y, 0, false);
            mouseEntered(ev);
            mouseMoved(ev);

            return true;
        }

        return false;
    }

    @Override
    public void deactivate() {

        // Canceling the snap first keeps a late background result from being applied after the
        // tool is gone. reset at the end collapses both points and clears the lock.
        pauseRepaint();

        cancelSnapTask();

        d_altDisabler.deactivate();

        //Ensure mouse exit logic properly ends current operations and cleans up.
        final Point win = guiUtil.getMousePosition(getAttachedComponent());

        if (win != null) {
            mouseExited(new MouseEvent(getAttachedComponent(), 0, 0, 0, win.x, win.y, 0,
                    false));
        }

        restoreSystemCursor();

        d_active = false;
        if (d_toolFunc != null) {
            d_toolFunc.deactivate(this);
        }

        reset();

        resumeRepaint();

    }

    /**
     * Both the function and the controller are always asked, because |= does not short-circuit.
     * The result is true when either reports handling, which keyPressed uses to decide whether to
     * consume Escape.
     */
    @Override
    public boolean cancel() {
        boolean eventConsumed = false;

        if (d_toolFunc != null) {
            eventConsumed |= d_toolFunc.cancel(this);
        }

        eventConsumed |= d_controller.endTool(this, true);

        return eventConsumed;
    }

    /**
     * Ends the tool through the controller with the cancel flag false.
     */
    public void finish() {
        d_controller.endTool(this, false);
    }

    /**
     * Requires setView to have been called, unlike repaintSurface, which checks for a null view.
     * Calls are paired with resumeRepaint in every handler.
     */
    public void pauseRepaint() {
        d_view.getSurface().pauseRender();
    }

    public void resumeRepaint() {
        d_view.getSurface().resumeRender();
    }

    public void resumeRepaint(final boolean async) {
        d_view.getSurface().resumeRender(async);
    }

    @Override
    public void repaintSurface() {
        if (d_view != null) {
            getView().getSurface().render();
        }
    }

    /**
     * Both points become one SnapInfo that keeps the last time and screen and world positions but
     * has empty intersection lists, so isSnapped and the snap path drawing see no snap. The Shift
     * lock is dropped as well.
     */
    public void reset() {

        cancelSnapTask();

        d_p0 = d_p1 = new SnapInfo(d_p1.timestamp, d_p1.referenceSnapSc,
                d_p1.referenceSnap, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
        updateDisplay3d(d_p1);
        d_lockedConstraint = null;
    }

    @Override
    public final void mouseReleased(final MouseEvent ev) {

        // After updatePressedModifiers the released button is gone from the set, because the
        // release event's mask no longer has it. A right-button release then cancels the tool only
        // if no other button is still held.
        cancelSnapTask();

        pauseRepaint();

        updateStatusMessage();
        updatePressedModifiers(ev);

        if (isDrawable()) {
            repaintSurface();
        }

        if (d_toolFunc != null) {
            d_toolFunc.mouseReleased(this, ev);
        }

        if (ev.getButton() == MouseEvent.BUTTON3 && getCancelOnRightClick() &&
        !isDragging()) {
            cancel();
        }

        markNativeDirty();

        resumeRepaint();
    }

    /**
     * Intentionally empty; press and release carry all click behaviour.
     */
    @Override
    public final void mouseClicked(final MouseEvent ev) {
    }

    @Override
    public final void mouseDragged(final MouseEvent ev) {
        // The function's drag callback runs only after the snap for this event is applied, which
        // may be later on the event thread when the snap runs in the background.
        d_mouseIn = true;

        updateMovement(ev, new Runnable() {
            @Override
            public void run() {

                if (d_toolFunc != null) {
                    d_toolFunc.mouseDragged(CursorTool.this, ev);
                }
            }
        });
    }

    /**
     * When Shift is first seen, the first constraint of the current P1 is captured and then kept
     * while Shift stays held, even as P1 changes. Releasing Shift clears it. If P1 has no
     * constraint at that moment, capture is retried on the next event.
     */
    protected void updateLockedConstraint() {
        if (d_pressedKeys.contains(CONSTRAIN_KEY)) {
            if (d_lockedConstraint == null) {
                d_lockedConstraint = getFirstConstraint(d_p1);
            }
        }
        else {
            d_lockedConstraint = null;
        }
    }

    protected boolean wasDragged(final int tolMode) {
        return aboveTolerance(tolMode);
    }

    @Override
    public final void mouseMoved(final MouseEvent ev) {
        d_mouseIn = true;

        updateMovement(ev, new Runnable() {
            @Override
            public void run() {

                if (d_toolFunc != null) {
                    d_toolFunc.mouseMoved(CursorTool.this, ev);
                }
            }
        });
    }

    @Override
    public final void mouseWheelMoved(final MouseWheelEvent ev) {
        // Wheel events do not snap; they only refresh modifiers and go to the function.
        updatePressedModifiers(ev);

        if (d_toolFunc != null) {
            d_toolFunc.mouseWheelMoved(this, ev);
        }
    }

    /**
     * SnapTask.cancel flags the snapper and then blocks until the background job returns. When
     * called on the event thread, its cleanup also runs at once, so d_snapTask is null afterwards.
     */
    protected void cancelSnapTask() {

        if (d_snapTask == null) {
            return;
        }

        d_snapTask.cancel();
    }

    private void updateMovement(final MouseEvent ev, final Runnable eventTask) {
        // The locked constraint is updated and any previous snap is canceled before the new
        // snapper is built, because the snapper captures the constraint state when it is
        // constructed.
        pauseRepaint();

        updateLockedConstraint();

        cancelSnapTask();

        // Converts the AWT component point into the view's screen coordinates used by the picker.
        Point2d scr = getView().windowScreenToViewScreen(ev.getPoint());

        // Applies a snap as the current point (never as a press) and then runs the event's
        // function callback.
        Consumer<SnapInfo> moveTask = (final SnapInfo points) -> {
            setSnap(points, false);
            eventTask.run();
        };

        PointSnapper snapper = new PointSnapper(this, scr, false);

        // The background path is used only when snapping is active and the preference allows it;
        // otherwise the full snap runs right here on the calling thread.
        if (snapper.d_snapInfo.v1 != SnapMode.NONE && d_controller.getPreference(
                PREF_ENABLE_ASYNC_SNAP).booleanValue()) {
            Future<SnapInfo> result = s_executor.submit(snapper);

            try {
                // Waits up to the preferred time, for example 0.05 s, which is 50,000,000 ns. A
                // result within that time is applied directly and no SnapTask is created.
                moveTask.accept(result.get((long)(Math.max(0.0, d_controller.getPreference(
                                            PREF_ASYNC_SNAP_WAIT_TIME).doubleValue()) *
                                    1e9), TimeUnit.NANOSECONDS));
            }
            catch (TimeoutException ex) {
                // On timeout the full snap keeps running on the worker. The SnapTask is stored,
                // and its completion job is queued behind the snapper, so it will apply the result
                // on the event thread later. Meanwhile a quick snap is computed here for immediate
                // feedback and drawn as not snapped while the task is pending.
                SnapTask snapTask = new SnapTask(this, result, snapper, eventTask);
                d_snapTask = snapTask;

                s_executor.submit(snapTask.getCompleteSnapTask());
                showToolCursor();

                moveTask.accept(new PointSnapper(this, scr, true).call());
                markNativeDirty();
                repaintSurface();
            }
            catch (InterruptedException ex) {
                TeciLogging.log(LOGGER, ex);
            }
            catch (ExecutionException ex) {
                // Unwraps to the root cause. Runtime errors other than cancellation are rethrown
                // on this thread; anything else is dropped and the previous snap stays.
                Throwable t = ex;

                while (t.getCause() != null) {
                    t = t.getCause();
                }

                if (t instanceof RuntimeException && !(t instanceof CancellationException)) {
                    throw (RuntimeException)t;
                }
            }
        }
        else {
            moveTask.accept(snapper.call());
        }
        resumeRepaint();
    }

    /**
     * Order: the points are stored, then the 3D guides are rebuilt, then the mirror is marked
     * dirty and the surface repainted if drawable, and finally the status text is refreshed.
     */
    final void setSnap(final SnapInfo snapInfo, final boolean mouseDown) {
        if (mouseDown) {
            d_p0 = snapInfo;
        }

        d_p1 = snapInfo;

        updateDisplay3d(d_p1);

        markNativeDirty();

        if (isDrawable()) {
            repaintSurface();
        }

        updateStatusMessage();
    }

    public void updateStatusMessage() {
        // Does nothing when the controller has no status message target. The text comes from the
        // tool function, or is empty.
        if (d_controller.getStatusMessage() != null) {
            d_controller.getStatusMessage().setMessage(getStatusMessage());
        }
    }

    protected void updateStatusMessage(final String message) {
        if (d_controller.getStatusMessage() != null) {
            d_controller.getStatusMessage().setMessage(message);
        }
    }

    protected String getStatusMessage() {
        final String message = d_toolFunc != null ? d_toolFunc.getStatusMessage(this) : null;

        return message != null ? message : "";
    }

    @Override
    public final void mouseEntered(final MouseEvent ev) {
        // The snap and function callback run like a move, and then the tool cursor is put on the
        // component.
        d_mouseIn = true;

        updateMovement(ev, new Runnable() {
            @Override
            public void run() {

                if (d_toolFunc != null) {
                    d_toolFunc.mouseEntered(CursorTool.this, ev);
                }
            }
        });

        showToolCursor();
    }

    @Override
    public final void mouseExited(final MouseEvent ev) {
        cancelSnapTask();

        // isDrawable is sampled before d_mouseIn is cleared, so a tool that was drawing repaints
        // once more to remove its guides after the exit.
        final boolean canDraw = isDrawable();

        pauseRepaint();
        d_mouseIn = false;
        updatePressedModifiers(ev);

        if (d_toolFunc != null) {
            d_toolFunc.mouseExited(this, ev);
        }

        updateStatusMessage(" ");

        showToolCursor();

        markNativeDirty();

        if (canDraw) {
            repaintSurface();
        }

        resumeRepaint();
    }

    /**
     * Needs P1 to be stamped more than 200 ms after P0 and moved past the pixel tolerance. A press
     * at t=1000 and a 10-pixel move stamped at 1150 gives false; the same move at 1250 gives true.
     */
    public boolean dragAboveTolerance(final int tolMode) {
        final long timeMs = 200;

        return d_p1.timestamp - d_p0.timestamp > timeMs && aboveTolerance(tolMode);
    }

    public boolean aboveTolerance(final int tolMode) {
        return aboveTolerance(tolMode, getP0().referenceSnapSc,
                getP1().referenceSnapSc);
    }

    /**
     * For example, P0 at (10,10) and P1 at (11,15) give dx=1 and dy=5, so X_OR_Y is true and
     * X_AND_Y is false.
     */
    public static boolean aboveTolerance(final int tolMode,
        final Point2d screenP0, final Point2d screenP1) {

        final double dx = Math.abs(screenP0.x - screenP1.x);
        final double dy = Math.abs(screenP0.y - screenP1.y);

        if (tolMode == TOLMODE_X_AND_Y) {
            return dx >= PIXEL_TOL && dy >= PIXEL_TOL;
        }
        else if (tolMode == TOLMODE_X_OR_Y) {
            return dx >= PIXEL_TOL || dy >= PIXEL_TOL;
        }

        return true;
    }

    public IToolController getModelView() {
        return d_controller;
    }

    /**
     * Length in world units that SNAP_PIXEL_TOL pixels cover at the current view scale.
     */
    public double getTolWorld() {
        return d_view.screenToWorld(SNAP_PIXEL_TOL);
    }

    /**
     * Expects MouseEvent.BUTTON1 to BUTTON3, as stored by updatePressedModifiers.
     */
    public boolean isDragging(final int button) {
        return d_pressedBtns.contains(button);
    }

    public boolean isDragging() {
        return !d_pressedBtns.isEmpty();
    }

    public boolean isKeyPressed(final int key) {
        return d_pressedKeys.contains(key);
    }

    public Set<Integer> getPressedKeys() {
        return d_pressedKeys;
    }

    /**
     * Overridable per event; the default answers with the flag set by setConsumeEvents.
     */
    protected boolean consumeKeyEvent(final KeyEvent ev) {
        return d_consumeEvents;
    }

    @Override
    public void keyPressed(final KeyEvent ev) {
        pauseRepaint();

        // Escape runs cancel and is consumed only if something handled it. The rest of the handler
        // still runs afterwards, even if cancel ended the tool.
        if (consumeKeyEvent(ev)) {
            ev.consume();
        }

        switch (ev.getKeyCode()) {
        case CANCEL_KEY:

            if (cancel()) {
                ev.consume();
            }
            break;
        }

        // After the modifier mask is resynced, the raw key code is added as well, so keys that are
        // not modifiers are tracked too. The status text is refreshed before the function sees the
        // key.
        updatePressedModifiers(ev);
        d_pressedKeys.add(ev.getKeyCode());

        updateStatusMessage();

        if (d_toolFunc != null) {
            d_toolFunc.keyPressed(this, ev);
        }

        resumeRepaint();
    }

    @Override
    public void keyTyped(final KeyEvent ev) {
        // Typed keys only go through the consumption rule and are otherwise ignored.
        if (consumeKeyEvent(ev)) {
            ev.consume();
        }
    }

    @Override
    public void keyReleased(final KeyEvent ev) {
        pauseRepaint();

        if (consumeKeyEvent(ev)) {
            ev.consume();
        }

        updatePressedModifiers(ev);
        // The key code is removed after the resync so keys that are not modifiers leave the set
        // too.
        d_pressedKeys.remove(ev.getKeyCode());

        updateStatusMessage();

        if (d_toolFunc != null) {
            d_toolFunc.keyReleased(this, ev);
        }

        resumeRepaint();
    }

    public boolean isMouseIn() {
        return d_mouseIn;
    }

    /**
     * The wait cursor replaces the tool cursor only after the pending snap's timer has fired. A
     * null cursor makes the component use its parent's cursor.
     */
    public void showToolCursor() {
        Cursor cur = d_toolCursor;

        if (d_snapTask != null && d_snapTask.isWaitCursorVisible()) {
            cur = WAIT_CURSOR;
        }

        getAttachedComponent().setCursor(cur);
    }

    protected void restoreSystemCursor() {
        getAttachedComponent().setCursor(null);
    }

    /**
     * Drawing needs the pointer inside or a button held, so a drag keeps drawing outside the
     * component, and it also needs the tool function's agreement.
     */
    protected boolean isDrawable() {
        return (isDragging() || d_mouseIn) &&
            (d_toolFunc == null || d_toolFunc.isDrawable(this));
    }

    private void write(final INativeStream out, final javax.vecmath.Point2d pnt) {
        out.writeDoubles(pnt.x, pnt.y);
    }

    @Override
    public void writeNativeData(final INativeStream out) {

        // Fields are written positionally, so their order and count form the record: drawable
        // flag, P0 and P1 screen positions, snapped flag, three RGBA colors (guides, tool, snap
        // point) and three flags. The snapped flag is false while a background snap is pending, so
        // a quick result is not shown as final.
        out.writeBoolean(isDrawable());
        write(out, getP0().referenceSnapSc);

        final SnapInfo snapPoints = getP1();
        write(out, snapPoints.referenceSnapSc);
        out.writeBoolean(d_snapTask == null && snapPoints.isSnapped());

        out.writeFloats(getColors().getColor(SceneColors.TOOL_GUIDES_COLOR).getComponents(
                new float[4]));

        out.writeFloats(getColors().getColor(SceneColors.TOOL_COLOR).getComponents(
                new float[4]));

        out.writeFloats(getColors().getColor(SceneColors.SNAP_POINT_COLOR).getComponents(
                new float[4]));

        out.writeBooleans(areGuidesVisible(), showDragGuides(), isDragging());
    }

    @Override
    public Class resolveNativeClass() {
        // Subclasses resolve to this class as well.
        return CursorTool.class;
    }

    @Override
    public void markNativeClean() {
        d_nativeHelper.markNativeClean();
    }

    @Override
    public void markNativeDirty() {
        d_nativeHelper.markNativeDirty();
    }

    @Override
    public void nativeConstructed(Class ctrlCls) {
        d_nativeHelper.nativeConstructed(ctrlCls);
    }

    @Override
    public java.lang.Integer getKey() {
        return d_nativeHelper.getKey();
    }

    public javax.vecmath.Point2d toScreen(final Point3d wcsPnt) {
        return toScreen(getView(), wcsPnt);
    }

    /**
     * Drops the depth. With no view, the origin is returned.
     */
    private static javax.vecmath.Point2d toScreen(final View view, final Point3d wcsPnt) {
        Point3d scPnt = view != null ? view.worldToScreen(wcsPnt) : new Point3d();

        return new javax.vecmath.Point2d(scPnt.x, scPnt.y);
    }

    public SnapInfo getP0() {
        return d_p0;
    }

    public SnapInfo getP1() {
        return d_p1;
    }

    /**
     * Both are empty; snapping now happens inside the final mouse handlers.
     */
    @Deprecated
    protected final void snapP0(final MouseEvent ev) {
    }

    @Deprecated
    protected final void snapP1(final MouseEvent ev) {
    }

    /**
     * Adds the line parameter of the intersection of a line with a plane, if
     * there is one.
     *
     * @param origin The origin of the line.
     * @param direction Direction of the line.
     * @param plane Plane to intersect.
     * @param prms List to which the intersection parameter is added.
     */
    protected void isect(final Point3d origin, final Vector3d direction,
        final Plane3d plane, final List<Double> prms) {

        // A NaN parameter means no intersection at the 1e-9 tolerance, so nothing is added.
        final double t = Inter3D.linePlaneIntersectionT(origin, direction,
            plane, 1e-9);

        if (Double.isNaN(t)) {
            return;
        }

        prms.add(Double.valueOf(t));
    }

    /**
     * Clips an infinite line to the given box.
     *
     * @param box The box to clip against.
     * @param origin A point on the infinite line.
     * @param direction The direction of the line.
     * @return An array of two points, or null if the line does not cross the
     * box.
     */
    protected Point3d[] clipInfLine(final Box3d box, final Point3d origin,
        final Vector3d direction) {

        // Intersects the line with box planes 2 to 5 first. If the hit count is odd, plane 0 and
        // then plane 1 are added until it is even; if it stays odd, the line is rejected. The
        // sorted parameters are then scanned for the first neighbouring pair that is more than
        // 1e-9 apart and whose midpoint lies inside the hull of planes 2 to 5. For example, hits
        // at t=-3 and t=4 with the midpoint at t=0.5 inside give that segment.
        final int[] INDICES = new int[]{0, 1, 2, 3, 4, 5};

        List<Double> hits = new ArrayList<>();

        for (int i = 2; i < INDICES.length; i++) {
            isect(origin, direction, box.getPlanes()[INDICES[i]], hits);
        }

        if (hits.size() % 2 == 1) {
            isect(origin, direction, box.getPlanes()[INDICES[0]], hits);

            if (hits.size() % 2 == 1) {
                isect(origin, direction, box.getPlanes()[INDICES[1]], hits);
                if (hits.size() % 2 == 1) {
                    return null;
                }
            }

        }

        final ConvexHull hull = new ConvexHull(box.getPlanes()[INDICES[2]],
            box.getPlanes()[INDICES[3]], box.getPlanes()[INDICES[4]],
            box.getPlanes()[INDICES[5]]);

        Collections.sort(hits);

        for (int i = 0; i < hits.size() - 1; i++) {
            double prm0 = hits.get(i);
            double prm1 = hits.get(i + 1);

            if (theUtil.eq(prm0, prm1, 1e-9)) {
                continue;
            }

            Point3d pnt0 = Util3D.linePoint(origin, direction, prm0);
            Point3d pnt1 = Util3D.linePoint(origin, direction, prm1);

            if (hull.contains(Util3D.getMidPoint(pnt0, pnt1), 1e-9)) {
                return new Point3d[]{pnt0, pnt1};
            }
        }

        return null;
    }

    /**
     * The first constraint is resolved against the current view.
     */
    protected ISnapConstraint getFirstConstraint(final SnapInfo info) {
        return info.getFirstConstraint(getView());
    }

    protected void updateDisplay3d(final SnapInfo snapInfo) {

        // Rebuilds the guide actors from scratch. The previous constraint actors are copied first
        // so they can be removed from the scene after the new ones are made.
        final Color constraintColor = getColors().getColor(SceneColors.TOOL_GUIDES_COLOR);
        final List<GenericActor> oldConstraints = new ArrayList<>(
                d_constraintDisplays);

        d_constraintDisplays.clear();

        {
            Box3d clipBox = null;

            // Only line constraints are drawn, as dashed segments clipped to the view frustum over
            // the whole surface. The frustum box is computed at most once per call. The locked
            // constraint is drawn 2 pixels wide and the snap's own constraint 1 pixel wide.
            for (ISnapConstraint constraint : new ISnapConstraint[]{
                d_lockedConstraint, getFirstConstraint(snapInfo)}) {
                if (constraint instanceof LineConstraint) {
                    if (clipBox == null) {
                        int width = getView().getSurface().getWidth();
                        int height = getView().getSurface().getHeight();
                        clipBox = getView().toFrustum(new javax.vecmath.Point2d(0,
                                    0), new javax.vecmath.Point2d(width, height));
                    }

                    LineConstraint ray = (LineConstraint)constraint;
                    Point3d[] pnts = clipInfLine(clipBox, ray.p, ray.dir);

                    if (pnts != null) {
                        GenericActor actor = new GenericActor();

                        actor.setLineStipplePattern(1, (short)0xF0F0);
                        actor.setLineWidth((constraint == d_lockedConstraint) ? 2. : 1.);
                        actor.setEdgeColor(constraintColor);
                        actor.resetData();
                        actor.addLine(pnts[0], pnts[1]);
                        actor.finalizeData();
                        d_constraintDisplays.add(actor);
                    }
                }
            }
        }

        // Recorded before the rebuild so that an actor that became empty or non-empty triggers a
        // repaint.
        final boolean hadData = !d_snapDisplay3d.isEmpty();
        {
            d_snapDisplay3d.setLineStipplePattern(1, (short)0xFF00);
            d_snapDisplay3d.setLineWidth(2.0);

            d_snapDisplay3d.setEdgeColor(constraintColor);

            d_snapDisplay3d.setPointSize(5.0);
            d_snapDisplay3d.setVertexColor(constraintColor);

            d_snapDisplay3d.resetData();

            // Draws a path from the reference point through the first point of each constraint
            // step, skipping steps that do not move by more than 1e-9. Steps at (1,0,0), (1,0,0)
            // and (1,2,0) from the origin give two segments and two markers.
            if (snapInfo.isSnapped()) {
                Point3d startPnt = snapInfo.referenceSnap;
                for (Collection<IsectInfo> step : snapInfo.constrained) {
                    Point3d endPnt = step.iterator().next().isectPoint;

                    if (!endPnt.epsilonEquals(startPnt, 1e-9)) {

                        d_snapDisplay3d.addLine(startPnt, endPnt);
                        d_snapDisplay3d.addPoint(endPnt);

                        startPnt = endPnt;
                    }
                }
            }

            d_snapDisplay3d.finalizeData();

        }

        // Only the first tool scene receives the actors. With no scene they are built but not
        // shown.
        final ModelScene scene = d_controller.getToolScenes()[0];

        if (scene != null) {
            {
                scene.removeObjects(oldConstraints);
                scene.addObjects(d_constraintDisplays);
            }
            if (!d_snapDisplay3d.isEmpty()) {
                scene.addObjects(d_snapDisplay3d);
            }
            else {
                scene.removeObjects(d_snapDisplay3d);
            }

            // Repaints when constraint guides existed before or exist now, or when the snap path
            // appeared or vanished.
            if (!oldConstraints.isEmpty() || !d_constraintDisplays.isEmpty() ||
            hadData != !d_snapDisplay3d.isEmpty()) {
                repaintSurface();
            }
        }
    }

    /**
     * Builds a function which applies the locked, tool and default constraints
     * to a raw snap result.
     *
     * @param progressTask Task to call when checkpoints have been passed.
     * @param screenPoint Screen point used when nothing was snapped.
     */
    final Function<SnapResult, SnapInfo> getConstraintSnapper(
        final Runnable progressTask, final Point2d screenPoint) {
        // Constraints and the view are captured here on the calling thread, so the returned
        // function reads no mutable tool state when it later runs on the worker.
        final View view = getView();
        final ISnapConstraint manual = d_lockedConstraint;
        final ISnapConstraint toolOverride = getSnapConstraint();
        final ISnapConstraint byTool = this.getDefaultConstraint();

        return (result) -> {
            //Cleared once the snap is complete
            final Runnable[] progressT = {progressTask};
            // Each step checks for cancellation through the snapper's progress callback, which
            // throws CancellationException once the snap is canceled.
            Runnable step = () -> {
                if (progressT[0] != null) {
                    progressT[0].run();
                }
            };

            // Refined (searched) candidates are preferred over quick (snapped) ones; with neither,
            // the list is empty.
            final Collection<IsectInfo> quickest = result.snappedInfos;
            Collection<IsectInfo> accurate = result.searchedInfos;

            Collection<IsectInfo> startEnd;

            if (!accurate.isEmpty()) {
                startEnd = accurate;
            }
            else if (!quickest.isEmpty()) {
                startEnd = quickest;
            }
            else {
                startEnd = Collections.EMPTY_LIST;
            }

            // With no candidate, the screen point unprojected at depth zero becomes a vertex
            // entry.
            IsectInfo entry = !startEnd.isEmpty() ? startEnd.iterator().next() :
                new IsectInfo(GeomType.VERTEX, CursorTool.this,
                        view.screenToWorld(new Point3d(screenPoint.x,
                            screenPoint.y, 0.0)));

            step.run();

            List<Collection<IsectInfo>> traversed = new ArrayList<>();
            try {
                //Decide which constraints to apply:
                List<ISnapConstraint> cts = Arrays.asList(manual, toolOverride);
                for (ISnapConstraint constraint : cts) {
                    if (constraint == null) {
                        continue;
                    }
                    step.run();
                    if (startEnd.isEmpty()) {
                        Pair<Point3d, Collection<IsectInfo>> collect =
                            constrain(CursorTool.this, constraint, step,
                                CursorTool.getPickRay(view, entry.isectPoint));

                        entry =
                            new IsectInfo(GeomType.EDGE, CursorTool.this, collect.v1);
                        accurate = Collections.emptyList();
                        startEnd = collect.v2;
                    }
                    else {
                        startEnd = constrain(constraint, startEnd, step,
                                view.getCamera() instanceof OrthoCamera ?
                                    Util3D.normalize((view.getCamera().getViewVector())) : null);

                    }

                    traversed.add(startEnd);
                }
            }
            catch (ConstraintException ex) {

                //Best-effort snap.
                return new SnapInfo(System.currentTimeMillis(),
                    toScreen(view, entry.isectPoint), entry.isectPoint, accurate);
            }

            step.run();

            //Finish by using the default constraint:
            if (startEnd.isEmpty()) {
                //If that fails, simply use the entry point.
                try {
                    Pair<Point3d, Collection<IsectInfo>> collect =
                        constrain(CursorTool.this, byTool, step,
                            CursorTool.getPickRay(view, entry.isectPoint));

                    entry =
                        new IsectInfo(GeomType.VERTEX, CursorTool.this, collect.v1);
                    accurate = Collections.emptyList();
                    startEnd = collect.v2;
                }
                catch (ConstraintException ex) {
                    startEnd = Collections.singleton(entry);
                }
            }

            // Guarantees at least one step, so the snap path has a segment to draw when the point
            // moved.
            if (traversed.isEmpty()) {
                traversed.add(startEnd);
            }

            // Stamped with wall-clock time, which dragAboveTolerance compares between P0 and P1.
            SnapInfo retVal = new SnapInfo(System.currentTimeMillis(),
                    toScreen(view, entry.isectPoint), entry.isectPoint, accurate,
                    traversed);

            //Release progressTask
            progressT[0] = null;
            return retVal;
        };
    }

    /**
     * Snaps a ray inside this element.
     *
     * @param progressTask Task to call when checkpoints have been passed.
     * @param constraint Snapping constraint
     * @param ray The ray to snap
     * @return Defined by the snap constraint.
     * @throws melvotra.scene3d.navtools.CursorTool.ConstraintException If
     * the snapped ray doesn't have any matching intersection points.
     */
    protected static Pair<Point3d, Collection<IsectInfo>> constrain(
        final Object owner, final ISnapConstraint constraint,
        final Runnable progressTask, final Ray ray) throws ConstraintException {
        // With no constraint, the ray's start is returned as an edge hit. A null answer from the
        // constraint means no match and becomes a ConstraintException.
        if (constraint == null) {
            return new Pair<>(ray.begin, Collections.singleton(new IsectInfo(
                        GeomType.EDGE, owner, ray.begin)));
        }
        else {
            Pair<Point3d, Collection<IsectInfo>> retVal = constraint.snapRay(
                progressTask, ray.begin, ray.dir);

            if (retVal == null) {
                throw new ConstraintException();
            }
            else {
                return retVal;
            }
        }
    }

    /**
     * Snaps a point to inside this element.
     *
     * @param progressTask Task to call when checkpoints have been passed.
     * @param constraint Snapping constraint
     * @param wcsPoint The point to snap
     * @return Defined by the snap constraint.
     * @throws ConstraintException If the snapped point doesn't have any
     * matching intersection points.
     */
    protected static Collection<IsectInfo> constrain(final Object owner,
        final ISnapConstraint constraint, final Runnable progressTask,
        final Point3d wcsPoint) throws ConstraintException {

        // With no constraint, the point itself is returned as a vertex hit. An empty answer throws
        // through validateConstraint.
        if (constraint == null) {
            return Collections.singleton(new IsectInfo(GeomType.VERTEX, owner,
                    wcsPoint));
        }
        else {

            return validateConstraint(constraint.snapPoint(progressTask,
                    wcsPoint));
        }
    }

    /**
     * Snaps a collection of points.
     *
     * @param constraint Constraint to apply.
     * @param progressTask Task to call when checkpoints have been passed.
     * @param points Collection of points to apply this snap.
     * @param snapDir (optional) Consistent snap direction.
     * @return Defined by the snap constraint.
     * @throws ConstraintException If the snapped point doesn't have any
     * matching intersection points.
     */
    protected static Collection<IsectInfo> constrain(
        final ISnapConstraint constraint, final Collection<IsectInfo> points,
        final Runnable progressTask, final Vector3d snapDir) throws ConstraintException {

        // With no constraint, the candidates pass through unchanged.
        if (constraint == null) {
            return points;
        }
        else {

            return validateConstraint(constraint.snapPoint(progressTask, points,
                    snapDir));
        }
    }

    /**
     * Verifies the results for a given constraint.
     *
     * @param newPoints Set of points generated from a
     * <code>ISnapConstraint</code> instance.
     * @return newPoints if it is valid.
     * @throws ConstraintException Thrown if results are invalid.
     */
    protected static Collection<IsectInfo> validateConstraint(
        final Collection<IsectInfo> newPoints) throws ConstraintException {

        // An empty result is treated as failure; otherwise the same collection is returned.
        if (newPoints.isEmpty()) {
            throw new ConstraintException();
        }

        return newPoints;
    }

    /**
     * Helper class.
     *
     * Used to return all possibly computed snap points to a
     * <code>SnapInfo</code> instance after a move event is initiated.
     */
    public static class SnapResult {

        public Collection<IsectInfo> snappedInfos = Collections.EMPTY_LIST;
        public Collection<IsectInfo> searchedInfos = Collections.EMPTY_LIST;

        protected SnapResult() {
        }
    }

    /**
     * Exception thrown via constraints.
     */
    public static class ConstraintException extends Exception {

        protected ConstraintException() {
        }

        private static final long serialVersionUID = 555490555661027650L;
    }

    public GeomPicker getSnapper() {
        return getModelView().getSnapper();
    }

    /**
     * Builds a pick filter that rejects pick objects which are constraints conflicting with the
     * tool's constraint or the Shift lock; every other object is accepted. Returns null when
     * neither constraint exists. The list is captured when the filter is built, so later changes
     * to the lock do not affect it.
     */
    final IIsectFilter getConstraintSnapFilter() {
        final ISnapConstraint defaultConstraint = getSnapConstraint();

        List<ISnapConstraint> constraints = new ArrayList<>(2);

        if (defaultConstraint != null) {
            constraints.add(defaultConstraint);
        }
        if (d_lockedConstraint != null) {
            constraints.add(d_lockedConstraint);
        }

        if (!constraints.isEmpty()) {
            return new DefaultFilter() {
                @Override
                public boolean acceptPickObject(final Object obj) {
                    if (obj instanceof ISnapConstraint) {
                        for (ISnapConstraint constraint : constraints) {
                            if (ConstraintUtil.conflict(constraint, (ISnapConstraint)obj)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            };
        }
        else {
            return null;
        }
    }

    /**
     * Helper class to compute the most likely geometrical representation of the
     * current point on the screen.
     */
    static class PointSnapper implements Callable<SnapInfo> {

        private final GeomPicker d_snapper;
        private final View d_view;
        final javax.vecmath.Point2d d_viewScr;

        private final IIsectFilter d_constraintFilter;
        final Pair<SnapMode, IIsectFilter> d_snapInfo;

        private final AtomicBoolean d_progress;
        private final boolean d_quick;

        private final Function<SnapResult, SnapInfo> d_constraintSnapper;

        public PointSnapper(final CursorTool pnter,
            final javax.vecmath.Point2d viewScr, final boolean quick) {

            d_viewScr = viewScr;
            d_snapper = pnter.getSnapper();
            d_view = pnter.getView();

            d_constraintFilter = pnter.getConstraintSnapFilter();
            d_snapInfo = pnter.getSnapInfo();
            d_progress = new AtomicBoolean(true);
            // quick is passed through as the picker's last argument. updateMovement uses false for
            // the full snap and true for the immediate fallback.
            d_quick = quick;
            d_constraintSnapper = pnter.getConstraintSnapper(this::validateProgress,
                    viewScr);
        }

        public void cancel() {
            d_progress.set(false);
        }

        public void validateProgress() {
            if (!d_progress.get()) {
                throw new CancellationException();
            }
        }

        @Override
        public SnapInfo call() {
            final SnapResult result = getResult();

            return d_constraintSnapper.apply(result);
        }

        private SnapResult getResult() {

            // ANY does one pick with the conflict filter and uses it for both lists.
            // FILTERED_ONE_PASS fills only the searched list with the combined filter.
            // FILTERED_TWO_PASS picks broadly, then picks again at the screen position of the
            // first hit with a 0.5-pixel radius and the combined filter. NONE leaves both lists
            // empty.
            try {
                final SnapResult result = new SnapResult();
                final IIsectFilter snapFilter =
                    d_constraintFilter != null ? d_constraintFilter : GeomPicker.ACCEPT_ALL;
                // Both filters are combined when both exist. Otherwise the snap mode's own filter
                // is used alone, which may be null.
                final IIsectFilter constraintFilter =
                    d_constraintFilter != null && d_snapInfo.v2 != null ? new CompositeIsectFilter(d_constraintFilter,
                        d_snapInfo.v2) : d_snapInfo.v2;
                final Runnable pc = this::validateProgress;
                switch (d_snapInfo.v1) {
                case ANY:
                    result.snappedInfos = result.searchedInfos = d_snapper.pick(
                            pc, GeomPicker.Mode.SNAP, d_viewScr, SNAP_PIXEL_TOL,
                            snapFilter, false, d_quick);
                    break;
                case FILTERED_ONE_PASS:
                    assert d_snapInfo.v2 != null;

                    result.searchedInfos = d_snapper.pick(pc, GeomPicker.Mode.SNAP,
                            d_viewScr, SNAP_PIXEL_TOL, constraintFilter, false, d_quick);
                    break;
                case FILTERED_TWO_PASS:
                    result.snappedInfos = d_snapper.pick(pc,
                            GeomPicker.Mode.SNAP, d_viewScr, SNAP_PIXEL_TOL,
                            snapFilter, false, d_quick);

                    if (!result.snappedInfos.isEmpty()) {

                        assert d_snapInfo.v2 != null;

                        final IsectInfo quickRef = result.snappedInfos.iterator().next();
                        final javax.vecmath.Point3d quickScr =
                            d_view.worldToScreen(quickRef.isectPoint);
                        final javax.vecmath.Point2d quickScr2d =
                            new javax.vecmath.Point2d(quickScr.x, quickScr.y);

                        //Correct result location using second constraint:
                        result.searchedInfos = d_snapper.pick(pc,
                                GeomPicker.Mode.SNAP, quickScr2d, 0.5,
                                constraintFilter, true, d_quick);
                    }
                }

                return result;
            }
            catch (OutOfMemoryError err) {
                // Running out of memory is logged and treated as picking nothing, so the
                // constraint function falls back to the screen point.
                TeciLogging.log(LOGGER, err);

                return new SnapResult();
            }
        }
    }

    /**
     * Stores the given point and direction objects as they are; the fields are final but the
     * vectors stay mutable.
     */
    public static class Ray {

        public final Point3d begin;
        public final Vector3d dir;

        public Ray() {
            begin = new Point3d();
            dir = new Vector3d();
        }

        public Ray(final Point3d begin, final Vector3d dir) {
            this.begin = begin;
            this.dir = dir;
        }
    }

    /**
     * Holding Alt turns snapping off; getSnapInfo then reports NONE.
     */
    protected boolean isSnapEnabled() {
        return !d_pressedKeys.contains(DISABLE_SNAP_KEY);
    }

    /**
     * Determines the current snap-search technique.
     *
     * @return A pair, composed of search mode and desired filter. Never null.
     */
    protected Pair<SnapMode, IIsectFilter> getSnapInfo() {
        // Precedence: snapping off or no picker gives NONE, then the explicit setting, then the
        // tool function, and otherwise NONE.
        if (!isSnapEnabled() || getSnapper() == null) {
            return new Pair<>(SnapMode.NONE, null);
        }
        else if (d_snapInfo != null) {
            return d_snapInfo;
        }
        else if (d_toolFunc != null) {
            return d_toolFunc.getSnapInfo(this);
        }
        else {
            return new Pair<>(SnapMode.NONE, null);
        }
    }

    public void setSnapInfo(final SnapMode mode, final IIsectFilter filter) {
        d_snapInfo = new Pair<>(mode, filter);
    }

    public void clearSnapInfo() {
        d_snapInfo = null;
    }

    public void setSnapConstraint(final ISnapConstraint cstr) {
        d_setConstraint = cstr;
    }

    /**
     * Precedence: the explicit constraint, then the tool function's, otherwise none.
     */
    public ISnapConstraint getSnapConstraint() {
        if (d_setConstraint != null) {
            return d_setConstraint;
        }
        else if (d_toolFunc != null) {
            return d_toolFunc.getSnapConstraint(this);
        }
        else {
            return null;
        }
    }

    /**
     * Falls back to a plane through the origin. For an orthographic camera it faces the viewer
     * (the negated, normalized view vector); otherwise it is the plane with normal +Z.
     */
    public ISnapConstraint getDefaultConstraint() {

        if (d_toolFunc != null) {
            final ISnapConstraint newConstraint =
                d_toolFunc.getDefaultConstraint(this);

            if (newConstraint != null) {
                return newConstraint;
            }
        }

        final Vector3d normal;
        if (getView().getCamera() instanceof OrthoCamera) {
            normal = new Vector3d(getView().getCamera().getViewVector());
            normal.normalize();
            normal.negate();
        }
        else {
            normal = new Vector3d(0, 0, 1);
        }

        return new PlanarConstraint(new Plane3d(normal, new Point3d(0, 0, 0)));
    }

    /**
     * A plane through the given location. For orthographic cameras it faces the viewer; otherwise
     * its normal is the axis that getClosestAxis picks for the negated view direction at the
     * location.
     */
    public PlanarConstraint suggestPlanarContraint(final Point3d location) {
        final Vector3d normal;
        if (getView().getCamera() instanceof OrthoCamera) {
            normal = Util3D.normalize(getView().getCamera().getViewVector());
            normal.negate();
        }
        else {
            Vector3d view = Util3D.normalize(getView().getCamera().getViewVector(
                        location));

            view.negate();
            normal = GeomUtil.getClosestAxis(view);
        }

        return new PlanarConstraint(new Plane3d(normal, location));
    }

    protected boolean isAltMenuAccessEnabled() {
        if (d_toolFunc != null) {
            return d_toolFunc.isAltMenuAccessEnabled();
        }
        else {
            return true;
        }
    }

    /**
     * Helper class to control enable/disable of Alt-key menu access.
     */
    static class AltDisabler implements FocusListener {

        private final KeyEventDispatcher altDisabler;

        final CursorTool tool;

        AltDisabler(final CursorTool tool) {
            this.tool = tool;
            altDisabler = new KeyEventDispatcher() {
                @Override
                public boolean dispatchKeyEvent(final KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ALT && !tool.isAltMenuAccessEnabled()) {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(tool.
                        getAttachedComponent(), e);
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            };
        }

        /**
         * Attaches at once when the component already has focus, since no focusGained event will
         * arrive for focus it already holds.
         */
        public void activate() {
            tool.getAttachedComponent().addFocusListener(this);
            if (tool.getAttachedComponent().isFocusOwner()) {
                attach();
            }
        }

        @Override
        public void focusGained(final FocusEvent e) {
            attach();
        }

        protected void attach() {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().
                addKeyEventDispatcher(altDisabler);
        }

        /**
         * Removes both the focus listener and the dispatcher, so no Alt handling outlives the
         * tool.
         */
        public void deactivate() {
            tool.getAttachedComponent().removeFocusListener(this);
            detach();
        }

        @Override
        public void focusLost(final FocusEvent e) {
            detach();
        }

        public void detach() {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().
                removeKeyEventDispatcher(altDisabler);
        }
    }

    /**
     * Tracks one background snap. It shows the wait cursor after a delay only while it is still
     * the tool's current task, and it registers with the controller as a background task until
     * finish ends it. Both cancel and completion go through finish; run cancels.
     */
    static class SnapTask implements Runnable {

        public final Future<SnapInfo> result;
        public final PointSnapper snapper;
        public final Runnable moveTask;
        public final Timer waitTimer;
        private boolean d_waitCursorVisible;

        final CursorTool tool;

        public SnapTask(final CursorTool pnter, final Future<SnapInfo> result,
            final PointSnapper snapper, final Runnable moveTask) {

            this.tool = pnter;
            d_waitCursorVisible = false;
            this.result = result;
            this.snapper = snapper;
            this.moveTask = moveTask;

            // The delay is rounded to milliseconds and clamped at zero, so 0.2 s gives a one-shot
            // 200 ms timer.
            this.waitTimer = new Timer(Math.max(0,
                        (int)Math.round(ASYNC_WAIT_CURSOR_DELAY * 1000.)),
                (ActionEvent ev) -> {
                    if (this == tool.d_snapTask) {
                        d_waitCursorVisible = true;
                        tool.showToolCursor();
                    }
                });

            waitTimer.setRepeats(false);
            waitTimer.start();

            tool.d_controller.backgroundTaskStarted(this);

            LOGGER.log(Level.FINE, () -> "Snap started: " + snapper.d_viewScr);
        }

        public boolean isWaitCursorVisible() {
            return d_waitCursorVisible;
        }

        public void cancel() {
            finish(true);
        }

        @Override
        public void run() {
            cancel();
        }

        public Runnable getCompleteSnapTask() {
            return () -> {
                finish(false);
            };
        }

        private void finish(final boolean cancel) {
            // Runs work directly on the event thread, or posts it there from the worker, so tool
            // state is only changed on the event thread.
            final Consumer<Runnable> executor = (final Runnable r) -> {
                if (EventQueue.isDispatchThread()) {
                    r.run();
                }
                else {
                    EventQueue.invokeLater(r);
                }

            };

            if (cancel) {
                snapper.cancel();
            }

            try {
                // Blocks until the job ends. On the completion path the snapper has already
                // finished, because it was queued first on the single worker. On the cancel path
                // the wait lasts until the snapper reaches a progress check.
                final SnapInfo newInfo = result.get();

                if (!cancel) {
                    executor.accept(() -> {
                        // The result is applied only if this is still the current task; a newer
                        // move or a cancel makes it stale, and it is dropped.
                        if (tool.d_snapTask == this) {

                            LOGGER.log(Level.FINE, () -> "Snap finished: " +
                            snapper.d_viewScr);

                            tool.d_snapTask = null;
                            tool.pauseRepaint();
                            tool.setSnap(newInfo, false);
                            moveTask.run();
                            tool.resumeRepaint();
                        }
                    });

                }
                else {
                    LOGGER.log(Level.FINE, () -> "Snap finished before cancel: " +
                    snapper.d_viewScr);
                }
            }
            catch (InterruptedException ex) {
                TeciLogging.log(LOGGER, ex);
            }
            catch (ExecutionException ex) {
                // The root cause decides: runtime errors other than cancellation are rethrown on
                // the calling thread, and cancellations are only logged.
                Throwable t = ex;

                while (t.getCause() != null) {
                    t = t.getCause();
                }

                if (t instanceof RuntimeException && !(t instanceof CancellationException)) {
                    throw (RuntimeException)t;
                }
                else if (t instanceof CancellationException) {
                    LOGGER.log(Level.FINE, () -> "Snap canceled: " + snapper.d_viewScr);
                }
            }
            finally {
                // Always ends the background registration, stops the timer, clears the task if it
                // is still current and reapplies the cursor so the wait cursor goes away.
                tool.d_controller.backgroundTaskEnded(this);
                executor.accept(() -> {
                    waitTimer.stop();

                    if (tool.d_snapTask == this) {
                        tool.d_snapTask = null;
                    }

                    tool.showToolCursor();
                });
            }
        }
    }
}
