/*
 * An interactive 3D drawing tool that turns mouse events and values typed into a value editor into
 * points in one MouseHistory, passing each point through a snap constraint first. Mouse events
 * arrive through ToolFunc, which feeds the constrained cursor point into the history and then
 * calls mouseEventProcessed to refresh the editor and status message. Typed values come back
 * through valueEditorChangedHelper, are converted to the native length unit, constrained by
 * nextEditorPoint and added to the same history. The IAppHook given at construction supplies
 * units, the working Z level and the undo/redo key tests. It receives the tool through init at the
 * end of the constructor. Popup menu sections live in a key-sorted map of builders, and the value
 * editor is created lazily, attached in activate and detached in deactivate.
 */
package melvotra.scene3d.tools;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.gui.MenuBuilder;
import melvotra.gui.ValueEditor;
import melvotra.scene3d.gui.IOffset;
import melvotra.scene3d.gui.ValueEditorUtil;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.navtools.AToolFunction;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.navtools.IToolFunction;
import melvotra.scene3d.navtools.NavtoolUtil;
import melvotra.scene3d.navtools.SnapInfo;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.scene3d.tools.constraint.IConstraintGen;
import melvotra.scene3d.tools.constraint.WorkingPlaneConstraintGen;
import melvotra.scene3d.tools.popupmenu.IPopupMenuBuilder;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.PropertySet;
import melvotra.util.theUtil;

public class AdvancedTool extends CursorTool implements IAdvancedTool {
    // standard menuKeys
    public static final String MENU_CANCEL      = "Menu.Cancel";
    
    /**
     * The constructor's menu order puts the section under this key first and MENU_CANCEL second;
     * no builder is registered under this key in this class.
     */
    public static final String MENU_TOOL_ACTIONS  = "Menu.ToolActions";

    // Tool Callback
    private final IAppHook d_callback;
    // units
    private final Unit d_nativeLengthUnit;

    /**
     * The one history behind both getMouseHistory and getClickHistory, so mouse points and editor
     * points share one sequence and one committed count.
     */
    private final MouseHistory d_history;
	private ValueEditor d_valueEditor;
    /**
     * Not final because setMenuSorter swaps in a new map with another comparator; the iteration
     * order of its values is the order of sections in buildFullMenu.
     */
    private NavigableMap<String,IPopupMenuBuilder> d_menuBuilders = new TreeMap<>();
    private IConstraintGen d_constraintGen;
	/**
	 * Kept free of duplicates by addToggleListener; fireToggleEvent calls each entry on a Ctrl
	 * release that was not consumed.
	 */
	private final java.util.List<IToggleListener> d_toggleListeners;
    private final PropertySet d_props = new PropertySet();
    
    public AdvancedTool(IToolController wrTM, IAppHook callback) {
        this(wrTM, callback, new ToolFunc(), true);
    }
    public <T extends AdvancedTool> AdvancedTool(IToolController wrTM,
                                                 IAppHook callback, 
                                                 IToolFunction<T> func, 
                                                 boolean panEnabled) {
        // With panEnabled the given function is wrapped by NavtoolUtil.newPannableDrawTool before
        // it reaches CursorTool; otherwise it is used as is.
        super(wrTM, (panEnabled)?NavtoolUtil.newPannableDrawTool(func):func);
        d_nativeLengthUnit = callback.getNativeLengthUnit();
        d_callback = callback;
        this.d_toggleListeners = new ArrayList(3);
        // default constraint
        this.d_constraintGen = WorkingPlaneConstraintGen.INSTANCE;
        this.d_history = new MouseHistory();
        // Right clicks do not cancel here; showContextMenu opens the popup menu on popup-trigger
        // events instead.
        this.setCancelOnRightClick(false);
        
        // add cancel action
        this.setMenuBuilder(MENU_CANCEL, (tool,builder) -> {
            builder.add(this.getCancelAction());
        });
        // Subclasses that implement MouseHistory.IListener are registered on the history
        // automatically, with no separate call.
        if (this instanceof MouseHistory.IListener) {
            this.getMouseHistory().addListener((MouseHistory.IListener) this);
        }
        // With keys Menu.Cancel, Menu.ToolActions and Menu.Snap, the comparator yields
        // ToolActions, Cancel, Snap: listed keys come first in list order, and unlisted keys
        // follow in natural order.
        this.setMenuOrder(Arrays.asList(new String [] {
            MENU_TOOL_ACTIONS, MENU_CANCEL}));
        // Called last, so the hook sees the history, constraint generator, menu builders and
        // sorter already in place.
        callback.init(this);
    }

    @Override
    public IToolController getToolController() {
        return super.getModelView();
    }

    public IAppHook getAppHook() {
        return d_callback;
    }

    @Override
    public MouseHistory getMouseHistory() {
        return d_history;
    }

    @Override
    public void addToggleListener(IToggleListener listener) {
        if (!d_toggleListeners.contains(listener)) {
            d_toggleListeners.add(listener);
        }
    }

    @Override
    public void removeToggleListener(IToggleListener listener) {
        d_toggleListeners.remove(listener);
    }

    @Override
    public IToggleListener[] getToggleListeners() {
        // Returns a new array, so callers cannot change the listener list through it.
        return theUtil.toArray(d_toggleListeners, IToggleListener.class);
    }

    protected void fireToggleEvent() {
        // Iterates over a copy, so a listener may add or remove listeners from inside toolToggled.
        for (IToggleListener listener : 
                new ArrayList<>(d_toggleListeners)) {
            listener.toolToggled(this);
        }
    }

	@Override
    public void setMenuBuilder(String menuKey, IPopupMenuBuilder builder) {
        if (builder == null) {
            d_menuBuilders.remove(menuKey);
        } else {
            d_menuBuilders.put(menuKey, builder);
        }
    }
    
    @Override
    public Map<String,IPopupMenuBuilder> getMenuBuilders() {
        return d_menuBuilders;
    }

    @Override
    public void setMenuSorter(Comparator<String> comparator) {
        // The entries are copied into a new map, so a map obtained earlier from getMenuBuilders is
        // no longer the tool's map after this call.
        TreeMap<String,IPopupMenuBuilder> menuBuilders = new TreeMap<>(comparator);
        menuBuilders.putAll(d_menuBuilders);
        d_menuBuilders = menuBuilders;
    }

    @Override
    public void setConstraintGen(IConstraintGen gen) {
        d_constraintGen = gen;
    }

    @Override
    public IConstraintGen getConstraintGen() {
        return d_constraintGen;
    }

    @Override
    protected boolean isAltMenuAccessEnabled() {
        return false;
    }

    private void initValueEditor() {
        if (d_valueEditor != null) {
            return;
        }
        // The editor is bound to the component attached at first use; later calls return early and
        // keep it.
        d_valueEditor = new ValueEditor(this.getAttachedComponent());
        if (this instanceof ValueEditor.IListener) {
            d_valueEditor.addListener((ValueEditor.IListener) this);
        }
        // The subclass hook runs after the listener is added, on an editor that is created only
        // once.
        initValueEditor(d_valueEditor);
    }

    protected Unit getNativeLengthUnit() {
        return d_nativeLengthUnit;
    }

    /**
     * Entry point for editor changes, meant for subclasses that listen to the editor. LOCATION
     * values become a point directly; OFFSET values are resolved against the history's last
     * committed point.
     */
    public void valueEditorChangedHelper(ValueEditor editor, boolean isComplete) {
        String valueType = editor.getCurrentValueType();
        if (valueType.equals("LOCATION")) {
            UnitDouble [] value = (UnitDouble[]) editor.getValue();
            // A null value means only part of the location is typed, so nothing is added and
            // isComplete has no effect.
            if (value != null) {
                UnitPoint3D p3d = new UnitPoint3D(value);
                Point3d p = p3d.getPoint3dValue(this.getNativeLengthUnit());
                this.getClickHistory().addPoint(this.nextEditorPoint(p), isComplete);
            }
            /* else isComplete is ignored for partial locations */
        } else if (valueType.equals("OFFSET")) {
            MouseHistory history = this.getClickHistory();
            IOffset oValue = 
                ValueEditorUtil.getOffset(editor);
            if (oValue instanceof IOffset.Distance) {
                IOffset.Distance offset = (IOffset.Distance) oValue;
                // compute offset from new location
                if (history.committedSize() < history.size()) {
                    Point3d lastPoint = history.getLastCommitted();
                    Point3d curPoint = history.getHistory().getLast().p;
                    Vector3d seg = Util3D.vector(lastPoint, curPoint);
                    if (seg.lengthSquared() > 0.0) {
                        seg.normalize();
                    }
                    seg.scale(offset.dist.getValue(this.getNativeLengthUnit()));
                    Point3d nextPoint = Util3D.add(lastPoint, seg);
                    this.getClickHistory().addPoint(this.nextEditorPoint(nextPoint),
                        isComplete);
                }
            } else if (oValue instanceof IOffset.DirOffset) {
                IOffset.DirOffset param = (IOffset.DirOffset) oValue;
                Point3d paramP3d = param.offset.getPoint3dValue(this.getNativeLengthUnit());
                // A relative offset is added to the last committed point and is ignored when
                // nothing is committed; an absolute one is used as the point itself.
                if (param.relative && history.committedSize() >= 1) {
                    Point3d nextPoint = Util3D.add(
                        history.getLastCommitted(), paramP3d);
                    this.getClickHistory().addPoint(this.nextEditorPoint(nextPoint),
                        isComplete);
                } else if (!param.relative) {
                    this.getClickHistory().addPoint(this.nextEditorPoint(paramP3d),
                        isComplete);
                }
            }
        }
        // Not forced, so the editor choice being typed into keeps the user's text while the other
        // choices are refreshed.
        this.updateEditorState(false);
    }

    /**
     * With nothing committed and at least one point, the editor shows LOCATION; once a point is
     * committed it shows OFFSET. With an empty history it is left unchanged. Unless forced, the
     * choice that is currently selected is not rewritten.
     */
    protected void updateEditorState(boolean force) {
        Unit unit = this.getNativeLengthUnit();
        ValueEditor editor = this.getValueEditor();
        MouseHistory history = this.getClickHistory();
        if (history.committedSize() == 0 &&
                history.size() >= 1) {
            editor.setValueType("LOCATION");
            if (force) {
                ValueEditorUtil.setLocation(editor, history.getHistory().getLast().p,unit);
            }
        } else if (history.committedSize() > 0) {
            editor.setValueType("OFFSET");
            // choice 0: distance, 1: relative offset, 2: absolute location
            int currentChoiceId = editor.getCurrentChoiceId();
            if (force || currentChoiceId != 0) {
                double distance = 0.0;
                // Distance stays 0 when every point in the history is committed.
                if (history.committedSize() < history.size()) {
                    distance = history.getLastCommitted().distance(history.getHistory().getLast().p);
                }
                ValueEditorUtil.setOffset(editor, new IOffset.Distance(new UnitDouble(distance,unit)),
                    false);
            }
            if (force || currentChoiceId != 1) {
                Point3d useOffset = new Point3d(0,0,0);
                if (history.committedSize() < history.size()) {
                    // compute relative delta
                    Point3d lastPoint = history.getLastCommitted();
                    Point3d curPoint = history.getHistory().getLast().p;
                    // Example: last committed (1,1,0) and current (4,5,0) give the relative choice
                    // (3,4,0).
                    useOffset = Util3D.sub(curPoint, lastPoint);
                }
                ValueEditorUtil.setOffset(editor, 
                    new IOffset.DirOffset(new UnitPoint3D(useOffset, unit), true), 
                    false);
            }
            if (force || currentChoiceId != 2) {
                // The absolute choice always shows the newest history point, which is the last
                // committed point itself when no live point follows it.
                Point3d curPoint = history.getHistory().getLast().p;
                ValueEditorUtil.setOffset(editor, 
                    new IOffset.DirOffset(new UnitPoint3D(curPoint, unit), false), 
                    false);
            }
        }
    }

    public ValueEditor getValueEditor() {
        initValueEditor();
        return d_valueEditor;
    }

    @Override
    public void activate() {
        super.activate();
        // The editor must exist before attach, so it is created here if this is the first use.
        initValueEditor();
        d_valueEditor.attach();
    }

    @Override
    public void deactivate() {
        d_valueEditor.detach();
        super.deactivate();
    }

    protected MouseHistory getClickHistory() {
        return d_history;
    }

    @Override
    public void reset() {
        // Clears the history and the editor's contents before the inherited reset runs.
        d_history.reset();
        this.getValueEditor().clear();
        super.reset();
    }

    protected void showContextMenu(MouseEvent e) {
        // Called on both press and release, because which of the two is the popup trigger differs
        // between platforms.
        if (!e.isPopupTrigger()) {
            return;
        }
        JPopupMenu menu = buildFullMenu();
        if (menu != null) {
            // Every mouse and motion listener is taken off the component while the menu is open,
            // so the tool does not react to hovering or clicking in it. They are added back, in
            // the same order, when the menu becomes invisible, which also happens when it is
            // canceled.
            MouseMotionListener[] motionListeners =
                getAttachedComponent().getListeners(MouseMotionListener.class);
            for (MouseMotionListener listener: motionListeners) {
                getAttachedComponent().removeMouseMotionListener(listener);
            }
            MouseListener[] mouseListeners =
                getAttachedComponent().getListeners(MouseListener.class);
            for (MouseListener listener: mouseListeners) {
                getAttachedComponent().removeMouseListener(listener);
            }
            menu.addPopupMenuListener(new PopupMenuListener() {
					@Override
		            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
					@Override
		            public void popupMenuCanceled(PopupMenuEvent e) {}
					@Override
		            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		                for (MouseMotionListener listener: motionListeners) {
		                    getAttachedComponent().addMouseMotionListener(listener);
		                }
		                for (MouseListener listener: mouseListeners) {
		                    getAttachedComponent().addMouseListener(listener);
		                }
		            }
                });
            menu.show(getAttachedComponent(), e.getX(), e.getY());
        }
    }
    
    /**
     * Builds the menu in map order. A separator is added before every builder's section, including
     * the first, and each builder adds its own items.
     */
    public JPopupMenu buildFullMenu() {
        MenuBuilder fullMenu = new MenuBuilder();
        for (IPopupMenuBuilder builder : d_menuBuilders.values()) {
            // could add separator only if other items were added
            fullMenu.addSeparator();
            builder.buildMenu(this, fullMenu); 
        }
        return fullMenu.buildPopupMenu();
    }

    /**
     * With a perspective camera, a horizontal plane through the first history point is returned
     * only when snapping to the working plane is on and a point is committed; otherwise null.
     * Other cameras get a plane facing the camera.
     */
    protected Plane3d getWorkingPlane() {
        double z = d_callback.getWorkingZLocation(this);
        if (this.getView().getCamera() instanceof PerspectiveCamera) {
            if (this.getSnapToWorkingPlane() && this.getClickHistory().committedSize() > 0) {
                Plane3d workingPlane =
                    new Plane3d(new Vector3d(0,0,1), this.getClickHistory().getHistory().getFirst().p);
                return workingPlane;
            } else {
                return null;
            }
        }
        Vector3d planeNormal = this.getView().getCamera().getViewVector();
        planeNormal.normalize();
        planeNormal.negate(); // cam dir in plane pointing to cam
        // plane passing through point loc pointin vector dir
        Plane3d workingPlane = new Plane3d(planeNormal,
            new Point3d(z,z,z) // guaranteed to be on plane
        );
        return workingPlane;
    }

    /**
     * Returns only the constraint set on the tool, without the generator fallback of
     * getSnapConstraint.
     */
    public ISnapConstraint getSetSnapConstraint() {
        return super.getSnapConstraint();
    }

    @Override
    public ISnapConstraint getSnapConstraint() {
        // Lookup order: the explicitly set constraint, then the generator's constraint for this
        // tool, then null when there is no generator.
        ISnapConstraint result = super.getSnapConstraint();
        if (result != null) {
            return result;
        }
        return (d_constraintGen != null)?d_constraintGen.getConstraint(this):null;
    }

    @Override
    public ISnapConstraint getDefaultConstraint() {
        double z = d_callback.getWorkingZLocation(this);
        // Horizontal plane with normal (0,0,1) at the hook's working Z level; it does not depend
        // on the camera.
        Plane3d workingPlane = new Plane3d(0,0,1,-z);
        return new PlanarConstraint(workingPlane);
    }

    protected void mouseEventProcessed(MouseEvent e) {
        // Forced, so every editor choice is refilled from the point the mouse just added.
        this.updateEditorState(true);
        this.updateStatusMessage();
    }

    /**
     * Runs a typed point through the active snap constraint with a no-op worker and keeps the
     * first intersection. It returns null if the constraint throws. The result carries a
     * timestamp, the screen position and a single constrained hit, and it goes through the
     * snapPoint hook like mouse points.
     */
    protected SnapInfo nextEditorPoint(Point3d p) {
        IsectInfo result;
        try {
            result = constrain(this, this.getSnapConstraint(), () -> {}, p)
                .iterator().next();
        } catch (CursorTool.ConstraintException e) {
            return null;
        }
        Point2d pt = toScreen(result.isectPoint);
        return this.snapPoint(new SnapInfo(
                System.currentTimeMillis(), pt, result.isectPoint, 
                Collections.EMPTY_LIST, new Collection[] {Collections.singleton(result)}));
    }

    protected SnapInfo nextMousePoint(SnapInfo info) {
        // A mouse point with no constrained hit becomes null before it reaches the history.
        if (info.constrained.isEmpty()) {
            return null;
        }
        return this.snapPoint(info);
    }

    /**
     * Cleared when Ctrl is pressed and only ever set to true by keyTyped; keyReleased reads it to
     * decide whether a Ctrl release toggles the tool.
     */
    private boolean t_modifierConsumed = false;
 
    @Override
    public void keyPressed(KeyEvent e) {
        pauseRepaint();
        super.keyPressed(e);
        if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
            t_modifierConsumed = false;
        }
        // Undo and redo are tested separately, so a key the hook treats as both would undo and
        // then redo within one press.
        if (d_callback.isToolUndoEvent(this, e, d_history)) {
            d_history.undo();
            repaintSurface();
        }
        if (d_callback.isToolRedoEvent(this, e, d_history)) {
            d_history.redo();
            repaintSurface();
        }
        resumeRepaint();
    }

    @Override
    public boolean consumeKeyEvent(KeyEvent e) {
        // Mirrors the tests in keyPressed, so undo and redo keys are claimed by the tool as well
        // as handled by it.
        return super.consumeKeyEvent(e) || 
            d_callback.isToolUndoEvent(this, e, d_history) ||
            d_callback.isToolRedoEvent(this, e, d_history);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        super.keyTyped(e);
        int modifier = 0;
        switch (KeyEvent.VK_CONTROL) {
            case KeyEvent.VK_SHIFT: modifier = InputEvent.SHIFT_DOWN_MASK; break;
            case KeyEvent.VK_CONTROL: modifier = InputEvent.CTRL_DOWN_MASK; break;
            case KeyEvent.VK_ALT: modifier = InputEvent.ALT_DOWN_MASK; break;
            case KeyEvent.VK_META: modifier = InputEvent.META_DOWN_MASK; break;
            default: break;
        }
        t_modifierConsumed |= modifier != 0 && testBit(e.getModifiersEx(), modifier);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        pauseRepaint();
        super.keyReleased(e);
        // Ctrl pressed and released with no consuming event in between fires the toggle listeners.
        if (e.getKeyCode() == KeyEvent.VK_CONTROL && !t_modifierConsumed) {
            this.fireToggleEvent();
        }
        // Refreshed on every release, so the status matches the modifier keys still held.
        this.updateStatusMessage();
        resumeRepaint();
    }
    
    /** override to snap the point before creating the snap info */
    protected SnapInfo snapPoint(SnapInfo info) {
        return info;
    }
    
    /** Returns if snapping to working plane */
    protected boolean getSnapToWorkingPlane() {
        return true;
    }
    
    /** Called to init the value editor when created, override to add to here */
    protected void initValueEditor(ValueEditor editor) {
    }

	/**
	 * Null exactly when getWorkingPlane is null, that is with a perspective camera before anything
	 * is committed or with snapping off.
	 */
	public PlanarConstraint getWorkingPlaneConstraint() {
		Plane3d p = getWorkingPlane();
		return (p != null)? new PlanarConstraint(p) : null;
	}

    @Override
    public <ValT> void setProp(IPropertySet.Prop<ValT> prop, ValT value) {
        d_props.setIfNotDefault(prop, value);
    }

    @Override
    public <ValT> ValT getProp(IPropertySet.Prop<ValT> prop) {
        return d_props.get(prop);
    }

    /**
     * Application callbacks: init is called once at the end of the constructor, and the native
     * length unit is read once there and kept.
     */
    public interface IAppHook {
        void init(AdvancedTool tool);
        
        boolean isToolUndoEvent(AdvancedTool tool, KeyEvent e, MouseHistory mouse);

        boolean isToolRedoEvent(AdvancedTool tool, KeyEvent e, MouseHistory mouse);

        double getWorkingZLocation(AdvancedTool tool);

        Unit getNativeLengthUnit();
        IUnitSrc getLengthUnitSrc();

        Unit getNativeAngleUnit();
    }

    /**
     * Each handler passes the tool's current point P1 through nextMousePoint into the matching
     * history method, then refreshes the editor and status. Press and release try the context menu
     * only after the history has been updated.
     */
    public static class ToolFunc<T extends AdvancedTool> extends AToolFunction<T> {
        @Override
        public Cursor getCursor(T tool) { return null; }
        
        @Override
        public void mouseMoved(T tool, MouseEvent e) {
            tool.getMouseHistory().mouseMoved(tool, e, tool.nextMousePoint(tool.getP1()));
            tool.mouseEventProcessed(e);
        }

        @Override
        public void mousePressed(T tool, MouseEvent e) {
            tool.getMouseHistory().mousePressed(tool, e, tool.nextMousePoint(tool.getP1()));
            tool.mouseEventProcessed(e);
            tool.showContextMenu(e);
        }

        @Override
        public void mouseReleased(T tool, MouseEvent e) {
            tool.getMouseHistory().mouseReleased(tool, e, tool.nextMousePoint(tool.getP1()));
            tool.mouseEventProcessed(e);
            tool.showContextMenu(e);
        }

        @Override
        public void mouseDragged(T tool, MouseEvent e) {
            tool.getMouseHistory().mouseDragged(tool, e, tool.nextMousePoint(tool.getP1()));
            tool.mouseEventProcessed(e);
        }
    }

    // Constraint whose base constraint is the tool's working plane
    public class WorkingPlaneConstraint implements ISnapConstraint {
        
        protected WorkingPlaneConstraint() {
        }

    	@Override
    	public Collection<IsectInfo> snapPoint(Runnable worker, Point3d p) {
            return Collections.emptyList();
    	}
    	
    	@Override
    	public Collection<IsectInfo> snapPoint(Runnable worker, Collection<IsectInfo> isects,
    														  Vector3d offset)
    	{
            return Collections.emptyList();
    	}
    	
    	@Override
    	public Pair<Point3d,Collection<IsectInfo>> snapRay(Runnable worker, Point3d location,
    																	  Vector3d direction)
    	{
    		return null;
    	}
    	
    	@Override
    	public ISnapConstraint transform(Matrix4d m) {
    		return null;
    	}

        /**
         * Builds a planar constraint on the enclosing tool's working plane, read at call time, or
         * returns null when no working plane applies.
         */
        protected ISnapConstraint getBaseConstraint() {
            Plane3d baseConstraintPlane =
                AdvancedTool.this.getWorkingPlane();
            // make a planar constraint
            ISnapConstraint baseConstraint = (baseConstraintPlane != null)?
                new PlanarConstraint(baseConstraintPlane) : null;
            return baseConstraint;
        }
    }
}
