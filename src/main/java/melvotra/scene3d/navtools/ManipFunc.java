/*
 * Drives interactive handle manipulation for a cursor tool. While idle, mouse motion picks the
 * handle under the cursor and marks it as selected in the manager; a left press on it begins a
 * manipulation at the picked point. Later motion sends the tool's final snap location to the
 * manager and copies the resulting distance and offsets into a value editor, and values typed into
 * that editor move the handle as well, snapped onto the manipulation constraint. A left release
 * after a change, or a committed edit, ends the manipulation and saves it; the right button or
 * cancel ends it without saving.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.ManipException;
import melvotra.gui.ValueEditor;
import melvotra.gui.ValueEditor.IListener;
import melvotra.io.TeciLogging;
import melvotra.scene3d.gui.IOffset;
import melvotra.scene3d.gui.IOffset.DirOffset;
import melvotra.scene3d.gui.IOffset.Distance;
import melvotra.scene3d.gui.ValueEditorUtil;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.picking.ConstraintUtil;
import melvotra.scene3d.picking.ConstraintUtil$NoIntersectionException;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.GeomPicker.Mode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.scene3d.picking.LineConstraint;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class ManipFunc extends AToolFunction<CursorTool> implements IListener {
	private final ManipMgr d_manipMgr;
	private final GeomPicker d_picker;
	/**
	 * Screen-space tolerance handed to the picker when searching for handles under the cursor.
	 */
	private final double d_pickTol;
	private final IUnitSrc d_lenUnit;
	private final IToolController d_controller;
	private static final Logger LOGGER = Logger.getLogger(ManipFunc.class.getName());

	public ManipFunc(IToolController controller, ManipMgr manipMgr, GeomPicker picker, double pickTol, IUnitSrc defaultLenUnit) {
		d_controller = controller;
		d_manipMgr = manipMgr;
		d_picker = picker;
		d_pickTol = pickTol;
		d_lenUnit = defaultLenUnit;
	}

	@Override
	public boolean isAltMenuAccessEnabled() {
		return false;
	}

	@Override
	public void activate(CursorTool tool) {
		// Clearing the cached editor makes getValueEditor build a new one on the component of the
		// tool being activated.
		t_tool = tool;
		d_valueEditor = null;
		getValueEditor(tool).attach();
	}

	@Override
	public void deactivate(CursorTool tool) {
		// Detaches before t_tool is cleared; endManip and valueEditorChanged use t_tool only
		// between activate and deactivate.
		getValueEditor(tool).detach();
		t_tool = null;
	}

	private ValueEditor d_valueEditor;

	/**
	 * Lazily creates the editor, registers this object so typed values reach valueEditorChanged,
	 * and configures it with the default length unit; later calls return the cached editor and
	 * ignore the argument.
	 */
	protected ValueEditor getValueEditor(CursorTool tool) {
		if (d_valueEditor != null)
			return d_valueEditor;
		d_valueEditor = new ValueEditor(tool.getAttachedComponent());
		d_valueEditor.addListener(this);
		ValueEditorUtil.configure(d_valueEditor, d_lenUnit, "OFFSET");
		return d_valueEditor;
	}

	@Override
	public Cursor getCursor(CursorTool tool) {
		// do NOT change the cursor when hovering over a manipulator
		return null;
	}

	@Override
	public boolean showDragGuides(CursorTool tool) {
		return false;
	}

	@Override
	public boolean isDrawable(CursorTool tool) {
		return !(tool.getFunction() instanceof CompositeFunc);
	}

	/**
	 * Gives the manipulation's start point as the basis for angled snapping, or null when nothing
	 * is being manipulated.
	 */
	public Point3d getAngledSnapBasis(CursorTool tool) {
		return d_manipMgr.isManipulating() ? d_manipMgr.getManipBegin() : null;
	}

	@Override
	public Pair<SnapMode, IIsectFilter> getSnapInfo(CursorTool tool) {
		if (d_manipMgr.isManipulating()) {
			// the selected handle decides how to snap; fall back to snapping to anything
			final Pair<SnapMode, IIsectFilter> info = d_manipMgr.getSelectedHandle().getPickFilter();
			return info != null ? info : new Pair<SnapMode, IIsectFilter>(SnapMode.ANY, null);
		} else {
			return super.getSnapInfo(tool);
		}
	}

	@Override
	public void mousePressed(CursorTool tool, MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// A press never restarts an active manipulation; re-picking here refreshes the
			// selected handle at the exact press position.
			if (!d_manipMgr.isManipulating() && d_manipMgr.canManipulate()) {
				IsectInfo isect = findHighlightHandle(tool);
				// findHighlightHandle stores the hit's handle as selected, so both are normally
				// set together; the manipulation starts at the picked point on the handle.
				if (isect != null && d_manipMgr.getSelectedHandle() != null) {
					d_manipMgr.begin(isect.isectPoint);
					tool.repaintSurface();
				}
			}
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			endManip(tool, false);
		}
	}

	@Override
	public void mouseReleased(CursorTool tool, MouseEvent e) {
		// A click with no movement leaves the manipulation running, and because mouseMoved also
		// calls modify, the handle keeps following the mouse until a later release after a change.
		if (e.getButton() == MouseEvent.BUTTON1 && d_manipMgr.isManipulating() && d_manipMgr.isModified())
			endManip(tool, true);
	}

	@Override
	public void mouseMoved(CursorTool tool, MouseEvent e) {
		modify(tool, e);
	}

	@Override
	public void mouseDragged(CursorTool tool, MouseEvent e) {
		modify(tool, e);
	}

	/**
	 * Picks the handles near the reference snap point, sets the best one as the selected handle
	 * (null when none qualify) and returns its hit. Hits are gathered from the first accepted one
	 * onward; the loop stops at the first hit whose point differs by more than 1e-9 or whose
	 * search type differs, so later hits are never considered.
	 */
	protected IsectInfo findHighlightHandle(final CursorTool tool) {
		final IsectInfo found;
		if (d_manipMgr.canManipulate()) {
			// The filter admits only IHandle objects, which is what makes the IHandle casts below
			// hold.
			final DefaultFilter filter = new DefaultFilter(IHandle.class);
			final Collection<IsectInfo> isects = d_picker.pick(() -> {
			}, Mode.PICK, tool.getP1().referenceSnapSc, d_pickTol, filter, false, false);
			// pick planar if ortho so that user can focus only on constraints that will change
			final PlanarConstraint constr = tool.getView().getCamera() instanceof OrthoCamera ? new PlanarConstraint(tool.getView().getCamera().getViewPlane()) : null;
			List<IsectInfo> closest = new ArrayList<>();
			for (IsectInfo isect : isects) {
				final Point3d meshP = isect.isectPoint;
				if (closest.isEmpty() || closest.get(0).isectPoint.epsilonEquals(meshP, 1e-9) && closest.get(0).searchType == isect.searchType) {
					// skip handles whose constraint conflicts with the view plane
					if (!ConstraintUtil.conflict(constr, ((IHandle) isect.obj).getConstraint(isect.isectPoint)))
						closest.add(isect);
				} else
					break;
			}
			// line constraints first, then planar, then the rest
			Collections.sort(closest, new Comparator<IsectInfo>() {
				@Override
				public int compare(IsectInfo b, IsectInfo a) {
					final ISnapConstraint ca = ((IHandle) a.obj).getConstraint(a.isectPoint);
					final ISnapConstraint cb = ((IHandle) b.obj).getConstraint(b.isectPoint);
					int ai = rank(ca);
					int bi = rank(cb);
					if (ai != bi)
						return bi - ai;
					if (ca instanceof LineConstraint && cb instanceof LineConstraint) {
						// prefer the line direction most perpendicular to the view vector
						LineConstraint la = (LineConstraint) ca;
						LineConstraint lb = (LineConstraint) cb;
						final Vector3d vn = Util3D.normalize(tool.getView().getCamera().getViewVector());
						return Double.compare(Math.abs(lb.dir.dot(vn)), Math.abs(la.dir.dot(vn)));
					}
					return 0;
				}

				private int rank(final ISnapConstraint ca) {
					if (ca instanceof LineConstraint)
						return 0;
					else if (ca instanceof PlanarConstraint)
						return 1;
					else
						return 2;
				}
			});
			found = closest.size() > 0 ? closest.get(0) : null;
		} else {
			found = null;
		}
		final IHandle h = found != null ? (IHandle) found.obj : null;
		// only set highlight, no cursor change or repaint here
		d_manipMgr.setSelectedHandle(h);
		return found;
	}

	@Override
	public ISnapConstraint getSnapConstraint(CursorTool tool) {
		// While manipulating, starts from the manager's constraint. In an orthographic view a
		// plane seen edge-on is narrowed to its intersection with the plane through the start
		// point facing the view; if the two don't intersect, the original plane is kept.
		if (d_manipMgr.isManipulating()) {
			ISnapConstraint best = d_manipMgr.getManipConstraint();
			if (best instanceof PlanarConstraint && tool.getView().getCamera() instanceof OrthoCamera) {
				final Vector3d vz = Util3D.normalize(tool.getView().getCamera().getViewVector());
				// plane is seen edge-on: restrict to its intersection with the plane facing the view
				if (Util3D.testPerpendicular(vz, ((PlanarConstraint) best).plane.getNormal(), 1e-9)) {
					final PlanarConstraint planar = new PlanarConstraint(new Plane3d(vz, d_manipMgr.getManipBegin()));
					try {
						best = ConstraintUtil.intersect(best, planar);
					} catch (ConstraintUtil$NoIntersectionException e) {
						TeciLogging.logFlowControlException(e);
					}
				}
			}
			// With no constraint at all in an orthographic view, the drag is held to the
			// screen-facing plane through the start point, unless the handle's snap mode requires
			// its filter.
			if (best == null && tool.getView().getCamera() instanceof OrthoCamera && (d_manipMgr.getSelectedHandle().getPickFilter() == null || !d_manipMgr.getSelectedHandle().getPickFilter().v1.requiresFilter)) {
				final Vector3d vz = Util3D.normalize(tool.getView().getCamera().getViewVector());
				best = new PlanarConstraint(new Plane3d(vz, d_manipMgr.getManipBegin()));
			}
			return best;
		}
		return null;
	}

	@Override
	public ISnapConstraint getDefaultConstraint(CursorTool tool) {
		if (d_manipMgr.isManipulating()) {
			return tool.suggestPlanarContraint(d_manipMgr.getManipBegin());
		} else {
			return null;
		}
	}

	/**
	 * A missing snap location is turned into a ManipException so that it is only logged; modify
	 * and updateManip are then skipped, other throwables are printed and swallowed, and the
	 * surface is repainted in every manipulating case.
	 */
	protected void modify(final CursorTool tool, MouseEvent e) {
		if (d_manipMgr.isManipulating()) {
			try {
				Point3d p = tool.getP1().getFinalSnapLocation();
				if (p == null)
					throw new ManipException();
				d_manipMgr.modify(p);
				updateManip(tool);
			} catch (ManipException e1) {
				// informational only
				TeciLogging.logFlowControlException(e1);
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			tool.repaintSurface();
		} else {
			// need to find the highlight that where the mouse is and highlight before pressing button
			findHighlightHandle(tool);
		}
	}

	/**
	 * Applies a typed offset. For a distance, the point moves from start toward the last position:
	 * start (0,0,0), last (3,4,0) and distance 10 give direction (0.6,0.8,0) and position (6,8,0).
	 * If last equals start the direction stays zero and the position equals start. Values are read
	 * in the controller's first length unit.
	 */
	@Override
	public void valueEditorChanged(ValueEditor vedt, boolean committed) {
		final Point3d start = d_manipMgr.getManipBegin();
		if (start == null)
			return;
		final Unit<?> u = d_controller.getLengthUnits()[0];
		final IOffset offsetVal = ValueEditorUtil.getOffset(vedt);
		final Point3d pos;
		if (offsetVal instanceof Distance) {
			final Distance dist = (Distance)offsetVal;
			final Point3d last = d_manipMgr.getManipLast();
			if (start == null || last == null) {
				LOGGER.warning("Handle manipulation had null values for mouse movement");
				pos = null;
			} else {
				final Vector3d dir = Util3D.vector(start, last);
				if (dir.lengthSquared() > 0)
					dir.normalize();
				dir.scale(dist.dist.getValue(u));
				pos = Util3D.add(start, dir);
			}
		} else if (offsetVal instanceof DirOffset) {
			final DirOffset offset = (DirOffset)offsetVal;
			if (offset.relative)
				pos = Util3D.add(start, offset.offset.getPoint3dValue(u));
			else
				pos = offset.offset.getPoint3dValue(u);
		} else
			pos = null;
		if (pos == null)
			return;
		Collection<IsectInfo> snapPoints;
		Point3d snap = pos;
		// The typed position is snapped onto the manipulation constraint, using its first snap
		// point; if it yields none, the edit is ignored.
		if (d_manipMgr.getManipConstraint() != null) {
			snapPoints = d_manipMgr.getManipConstraint().snapPoint(() -> {
			}, pos);
			if (snapPoints.isEmpty())
				return;
			snap = snapPoints.iterator().next().isectPoint;
		}
		// ignore update if it will be unchanged
		if (theUtil.eq0(start.distance(snap), 1e-9))
			return;
		// A ManipException is only logged and the commit still proceeds; any other throwable
		// aborts before committing.
		try {
			d_manipMgr.modify(snap);
		} catch (ManipException e1) {
			// informational only
			TeciLogging.logFlowControlException(e1);
		} catch (Throwable e1) {
			e1.printStackTrace();
			return;
		}
		if (committed) {
			endManip(t_tool, true);
		}
		vedt.getAttachedComponent().repaint();
	}

	@Override
	public boolean cancel(CursorTool tool) {
		return endManip(tool, false);
	}

	// ends the manipulation if active and resets the tool
	private boolean endManip(CursorTool tool, boolean save) {
		boolean manipped = false;
		if (d_manipMgr.isManipulating()) {
			d_manipMgr.end(save);
			// so that we unhighlight it
			d_manipMgr.setSelectedHandle((IHandle)null);
			ValueEditor vedit = getValueEditor(tool);
			vedit.clear();
			vedit.getAttachedComponent().repaint();
			manipped = true;
		}
		if (t_tool != null) {
			t_tool.reset();
		}
		return manipped;
	}

	public ManipMgr getManipMgr() {
		return d_manipMgr;
	}

	public boolean isManipulating() {
		return d_manipMgr.isManipulating();
	}

	@Override
	public String getStatusMessage(CursorTool tool) {
		// When idle, reports the reference snap if no constraint is applied, otherwise the
		// constrained final snap location.
		if (d_manipMgr.isManipulating()) {
			return getManipMsg(tool);
		} else
			return tool.toString(tool.getP1().constrained.isEmpty() ? tool.getP1().referenceSnap : tool.getP1().getFinalSnapLocation());
	}

	protected String getManipMsg(CursorTool tool) {
		return getValueEditor(tool).getStatusMessage();
	}

	private CursorTool t_tool;

	// push the current distance, absolute and relative offsets into the value editor
	protected void updateManip(final CursorTool tool) {
		final ValueEditor vedit = getValueEditor(tool);
		Point3d begin = d_manipMgr.getManipBegin();
		Point3d last = d_manipMgr.getManipLast();
		final Unit<?> u = tool.getModelView().getLengthUnits()[0];
		ValueEditorUtil.setOffset(vedit, new Distance(new UnitDouble(begin.distance(last), u)), false);
		ValueEditorUtil.setOffset(vedit, new DirOffset(new UnitPoint3D(last, u), false), false);
		Point3d offset = Util3D.sub(last, begin);
		ValueEditorUtil.setOffset(vedit, new DirOffset(new UnitPoint3D(offset, u), true), false);
	}
}
