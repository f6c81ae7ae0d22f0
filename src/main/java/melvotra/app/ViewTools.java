/*
 * Stacks a tool layer over the main view: a second scene that shares the view's camera, and a
 * renderer that holds the current cursor tool. Three SceneDisplays feed the tools: one reaches the
 * view's model displays through its base, one holds handles in the tool scene, and one holds
 * copies in the model scene. Picking calls back here for the snap base and for whether an object
 * is being manipulated. This object also answers the tool framework's requests for units, colors,
 * preferences and key bindings, and it steps the animation session from a Swing timer.
 */
package melvotra.app;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.animate.AnimSession;
import melvotra.animate.IAnimSession;
import melvotra.animate.ISessionListener;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusBar;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.guiUtil;
import melvotra.gui.tool.IDeviceManager;
import melvotra.gui.tool.Tool;
import melvotra.gui.tool.ToolManager;
import melvotra.scene3d.manip.HandleGroup;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.nativebuffered.DefNativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.OverlayLayout;
import melvotra.scene3d.nativebuffered.SceneRenderer;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.DragFunc;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.navtools.ISelectionLogic;
import melvotra.scene3d.navtools.ManipFunc;
import melvotra.scene3d.navtools.MultiFunc;
import melvotra.scene3d.navtools.OrbitFunc;
import melvotra.scene3d.navtools.RoamFunc;
import melvotra.scene3d.navtools.SelectionFunc;
import melvotra.scene3d.navtools.ZoomBoxFunc;
import melvotra.scene3d.navtools.ZoomFunc;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.tools.AdvancedTool;
import melvotra.scene3d.tools.IAdvancedTool;
import melvotra.scene3d.tools.MouseHistory;
import melvotra.scene3d.tools.transform.MirrorTool;
import melvotra.scene3d.tools.transform.RotateTool;
import melvotra.scene3d.tools.transform.TranslateTool;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;

/**
 * The tools of the main 3D view and what they run through: select (with the manipulation
 * handles, pan and orbit on the other buttons), orbit, pan, zoom, zoom box, roam, and the
 * translate, rotate and mirror tools, with their toolbar, status line, tool scene, snapper and
 * the animation session that roaming runs in. Lengths are in meters.
 */
public class ViewTools implements IToolController, AdvancedTool.IAppHook, ISessionListener {
	static final Unit LENGTH = SI.METER;

	final ModelView d_view;
	final TeciProps d_prefs;
	final View d_mainView;
	final ToolManager d_tools;
	final ModelScene d_toolScene = new ModelScene();
	final SceneRenderer d_toolLayer = new SceneRenderer();
	final ColorMgr d_colors = new ColorMgr();
	final guiStatusMessage d_status = new guiStatusMessage();
	final AnimSession d_anim = new AnimSession();
	/**
	 * Ticks every 16 ms, which is about 60 steps a second.
	 */
	final Timer d_animTimer;
	final DocPicking d_picking;
	final GeomPicker d_picker;
	final SceneDisplays<Object> d_displays, d_copies;
	final SceneDisplays<HandleGroup> d_handles;
	final DocTransforms d_transforms;
	final DocManip d_manipHook;
	final ManipMgr d_manip;
	/** The tools, in the toolbar's order */
	final List<CursorTool> d_toolbar = new ArrayList<>();
	final CursorTool d_select, d_roam;
	final TranslateTool d_translate;
	final RotateTool d_rotate;
	final MirrorTool d_mirror;

	public ViewTools(ModelDoc doc, ModelView view, TeciProps prefs) {
		d_view = view;
		d_prefs = prefs;
		d_mainView = new View(view.d_rc, view.d_scene);
		d_tools = new ToolManager(view.d_rc);
		d_toolScene.setCamera(view.d_camera);
		// The cast relies on ModelView having set an OverlayLayout on the root panel, so the view
		// must be built before these tools.
		final OverlayLayout layers = (OverlayLayout) view.d_rc.getRootPanel().getLayoutManager();
		layers.add(new SceneRenderer(d_toolScene));
		layers.add(d_toolLayer);

		// Each tick runs one animation step and repaints. When animate returns true the timer
		// stops itself, after still repainting that last frame.
		d_animTimer = new Timer(16, e -> {
			if (d_anim.animate()) ((Timer) e.getSource()).stop();
			view.d_rc.repaint();
		});
		d_anim.addListener(this);

		// Only this set has a base, so tools can update, hide and show the model's own displays.
		// Handles and copies are always made here.
		d_displays = new SceneDisplays<>(view.d_scene, view.d_displays::get);
		d_handles = new SceneDisplays<>(d_toolScene, o -> null);
		d_copies = new SceneDisplays<>(view.d_scene, o -> null);
		d_transforms = new DocTransforms(doc, d_displays, d_copies, view.d_rc::repaint);
		// The camera and snap base are passed as method references, so picking reads the current
		// values at each pick.
		d_picking = new DocPicking(doc, d_mainView::getCamera, this::getSnapBase, this::isManipulated);
		d_picker = new GeomPicker(d_picking, d_mainView);
		d_manipHook = new DocManip(doc, d_picking, d_handles);
		d_manip = new ManipMgr(doc.getEvents(), prefs, d_displays, d_handles, d_manipHook);
		// DocManip serves as the manager's hook and also listens to its changes.
		d_manip.addListener(d_manipHook);

		final SelectionFunc select = new SelectionFunc(d_picker, new DocSelection(doc));
		final ManipFunc manip = new ManipFunc(this, d_manip, d_picker, ISelectionLogic.PICK_TOL_PX, getLengthUnitSrc());
		// Select puts handle manipulation, selection, orbit and pan in one MultiFunc. The same
		// SelectionFunc instance is reused by Roam.
		d_select = add(new CursorTool(this, new MultiFunc(manip, select, new OrbitFunc(), new DragFunc<>())), Intl.intl("Select"), null, false);
		add(new CursorTool(this, new OrbitFunc()), Intl.intl("Orbit"), OrbitFunc.ICON, false);
		add(new CursorTool(this, new DragFunc<>()), Intl.intl("Pan View"), DragFunc.ICON, false);
		add(new CursorTool(this, new ZoomFunc()), Intl.intl("Zoom"), guiUtil.loadTeciIcon("Zoom16.gif"), false);
		add(new CursorTool(this, new ZoomBoxFunc()), Intl.intl("Zoom Box"), guiUtil.loadTeciIcon("zoombox16.gif"), false);
		d_roam = add(new CursorTool(this, new RoamFunc<>(select)), Intl.intl("Roam"), RoamFunc.ICON, false);
		// One set of guide display properties is shared by the move, rotate and mirror tools.
		final DefNativeDisplayProps guides = new DefNativeDisplayProps(o -> false);
		// The transform tools are the only ones registered as modal, and each gets this object
		// both as controller and as app hook.
		d_translate = add(new TranslateTool(this, d_transforms, d_toolScene, guides, this), Intl.intl("Move"), null, true);
		d_rotate = add(new RotateTool(this, d_transforms, d_toolScene, guides, this), Intl.intl("Rotate"), null, true);
		d_mirror = add(new MirrorTool(this, d_transforms, d_toolScene, guides, this), Intl.intl("Mirror"), null, true);

		// Registered before the first setCurrentTool, so the select tool is already on the tool
		// layer when the view first draws; only the current tool is ever on it.
		d_tools.addToolChangeListener((oldTool, newTool) -> {
			d_toolLayer.clear();
			if (newTool instanceof CursorTool) d_toolLayer.add((CursorTool) newTool);
		});
		d_tools.setCurrentTool(d_select);
	}

	/**
	 * Gives the tool the main view, registers it with the manager and appends it to the toolbar
	 * order; it returns the tool so the constructor can keep it in a field.
	 */
	private <T extends CursorTool> T add(T tool, String name, Icon icon, boolean modal) {
		tool.setView(d_mainView);
		d_tools.addTool(tool, name, name, icon, modal, null);
		d_toolbar.add(tool);
		return tool;
	}

	public JToolBar getToolBar() {
		// Builds a new toolbar on every call, taking each button from the tool manager in the
		// order the tools were added.
		final JToolBar bar = new JToolBar();
		for (CursorTool t : d_toolbar) bar.add(d_tools.getToolbarButton(t));
		return bar;
	}

	public JComponent getStatusBar() {
		final guiStatusBar bar = new guiStatusBar();
		bar.setStatusMessage(d_status);
		return bar;
	}

	boolean isManipulated(Object obj) {
		return d_manip.isManipulating(obj);
	}

	/** The base point of the current tool's angled (ortho and polar) snaps, or null */
	Point3d getSnapBase() {
		// A tool that is an IAdvancedTool supplies its own basis, and that check comes first.
		// Otherwise a cursor tool's ManipFunc supplies the basis, and a tool without one yields
		// null.
		final Tool t = d_tools.getCurrentTool();
		if (t instanceof IAdvancedTool) return ((IAdvancedTool) t).getAngledSnapBasis();
		if (t instanceof CursorTool)
			return ((CursorTool) t).findFunc(ManipFunc.class).map(f -> f.getAngledSnapBasis((CursorTool) t)).orElse(null);
		return null;
	}

	// ---- IToolController

	@Override
	public GeomPicker getSnapper() {
		return d_picker;
	}

	@Override
	public ModelScene[] getToolScenes() {
		return new ModelScene[] {d_toolScene};
	}

	@Override
	public IDeviceManager getDevices() {
		return d_tools.getDevices();
	}

	@Override
	public <T> T getPreference(TypedProp<T> prop) {
		return d_prefs.get(prop);
	}

	@Override
	public IAnimSession getAnimSession() {
		return d_anim;
	}

	/** Runs the session's animators, one step a frame, until they are done. */
	@Override
	public void eventPosted(AnimSession session) {
		d_animTimer.start();
	}

	@Override
	public boolean endTool(Tool tool, boolean success) {
		return d_tools.endTool(tool, success);
	}

	@Override
	public void backgroundTaskStarted(Runnable task) {
	}

	@Override
	public void backgroundTaskEnded(Runnable task) {
	}

	@Override
	public ColorMgr getColors() {
		return d_colors;
	}

	@Override
	public Component getRenderComp() {
		return d_view.d_rc;
	}

	@Override
	public guiStatusMessage getStatusMessage() {
		return d_status;
	}

	@Override
	public Unit[] getLengthUnits() {
		return new Unit[] {LENGTH, LENGTH};
	}

	// ---- AdvancedTool.IAppHook: Ctrl+Z and Ctrl+Y step through the tool's points

	@Override
	public void init(AdvancedTool tool) {
	}

	@Override
	public boolean isToolUndoEvent(AdvancedTool tool, KeyEvent e, MouseHistory mouse) {
		// Only the Ctrl bit of the extended modifiers is tested, so Ctrl+Shift+Z also counts as
		// undo.
		return e.getKeyCode() == KeyEvent.VK_Z && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	@Override
	public boolean isToolRedoEvent(AdvancedTool tool, KeyEvent e, MouseHistory mouse) {
		return e.getKeyCode() == KeyEvent.VK_Y && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	@Override
	public double getWorkingZLocation(AdvancedTool tool) {
		// Every tool gets a working z of 0.
		return 0;
	}

	@Override
	public Unit getNativeLengthUnit() {
		return LENGTH;
	}

	@Override
	public IUnitSrc getLengthUnitSrc() {
		// Returns a new source on each call; it always gives meters.
		return new ConstantUnitSrc(LENGTH);
	}

	@Override
	public Unit getNativeAngleUnit() {
		// Angles reach the tools in radians, while lengths are in meters.
		return SI.RADIAN;
	}
}
