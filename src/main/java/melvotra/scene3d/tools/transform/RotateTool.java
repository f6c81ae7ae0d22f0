/*
 * Interactive rotation tool that collects a center point, a reference direction and an angle, in
 * that order, from mouse clicks or typed values, and previews the resulting rotation. pointAdded
 * and valueEditorChanged both write into one shared RotInfo through setBase, setV1 and setAngle.
 * Each of those setters calls update, which rebuilds the on-screen guides, hands a per-instance
 * transform function to the transform manager and finishes the tool once the angle is committed.
 * updateEditorState moves the value editor to the first uncommitted stage, so stages advance
 * strictly from base to direction to angle. reset discards the RotInfo so the next access starts
 * again at the base stage.
 */
package melvotra.scene3d.tools.transform;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;

import melvotra.Intl;
import melvotra.geometry.Plane3d;
import melvotra.geometry.ShapeUtil;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.ShapeGeom;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.gui.ValueEditor;
import melvotra.gui.ValueEditor.Choice;
import melvotra.gui.ValueEditor.IListener;
import melvotra.gui.format.DoubleListFormat;
import melvotra.gui.format.UDListFormat;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.gui.guiFormattedFld;
import melvotra.io.TeciLogging;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.PropsBuilder;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.scene3d.tools.AdvancedTool;
import melvotra.scene3d.tools.MouseHistory;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.theUtil;

@SuppressWarnings("serial")
public class RotateTool extends ATransformTool implements IListener {

  /**
   * The constant names double as the value-editor choice keys, and valueEditorChanged maps the
   * editor's current type back with valueOf, so renaming a constant also requires renaming its
   * choice.
   */
  static enum Value { BASE, REF_VECTOR, ANGLE }

  /**
   * Mutable state of one rotation in progress: a null vector or NaN angle marks a stage with no
   * value yet, and each committed flag can only be true when its value is non-null or non-NaN.
   */
  public static class RotInfo {
    public Point3d base = null; // center of rotation
    public boolean baseCommitted = false;
    public Vector3d v1 = null; // reference vector
    public boolean v1Committed = false;
    public double angle = Double.NaN;
    public boolean angleCommitted = false;
    /**
     * update refills this from the working plane normal on every change, and setTransform uses it
     * as the rotation axis.
     */
    public Vector3d axis = null; // axis of rotation (effectively working plane normal)

    protected RotInfo() {}
  } // RotInfo

  /**
   * Created lazily by getRotation and set back to null by reset.
   */
  private RotInfo d_rotation = null;

  public RotateTool(IToolController ctrl, ITransformMgr sink, ModelScene scene, INativeDisplayProps xformPropSrc, AdvancedTool.IAppHook
      appHook)
  {
    super(ctrl, sink, scene, xformPropSrc, appHook);
  }

  @Override
  protected void initValueEditor(ValueEditor e) {
    e.addChoice(Value.BASE.name(), new Choice(
        Intl.intl("Rotate Center (x,y,z)"),
        new guiFormattedFld(new UDListFormat(getAppHook().getLengthUnitSrc(), 3, 3), null))
    );
    e.addChoice(Value.REF_VECTOR.name(), new Choice(
        Intl.intl("Reference Direction (x,y,z)"),
        new guiFormattedFld(new DoubleListFormat(3, 3), null))
    );
    e.addChoice(Value.ANGLE.name(), new Choice(
        Intl.intl("Angle"),
        new guiFormattedFld(new UnitDoubleFormat(new ConstantUnitSrc(NonSI.DEGREE_ANGLE)), null))
    );
  } // initValueEditor

  @Override
  public void activate() {
    super.activate();
    // Clears any rotation left from an earlier use so input starts at the base stage.
    reset();
  } // activate

  @Override
  public Point3d getAngledSnapBasis() {
    // Angle snapping is measured from the center only after it is committed; while the center is
    // still being picked there is no basis.
    return (getRotation().baseCommitted? getRotation().base: null);
  } // getAngledSnapBasis

  protected RotInfo getRotation() {
    if (d_rotation == null) {
      d_rotation = new RotInfo();
    } // if
    return d_rotation;
  } // getRotation

  @Override
  public void reset() {
    d_rotation = null;
    super.reset();
  } // reset

  @Override
  public void valueEditorChanged(ValueEditor editor, boolean committed) {
    RotInfo info = getRotation();
    switch (Value.valueOf(editor.getCurrentValueType())) {
      case BASE: {
        UnitDouble[] udVal = (UnitDouble[]) editor.getValue();
        if (udVal.length >= 3) {
          // treat as if specified on working plane
          Point3d base = new UnitPoint3D(udVal).getPoint3dValue(getAppHook().getNativeLengthUnit());
          try {
            // Snaps the typed point with the same constraint used for mouse input and takes its
            // first result; if the constraint throws, the exception is logged and the base keeps
            // its previous value.
            IsectInfo val = constrain(this, getSnapConstraint(), () -> {}, base).iterator().next();
            setBase(info, val.isectPoint, committed);
          } // try
          catch (CursorTool.ConstraintException e) {
            TeciLogging.logFlowControlException(e);
          } // catch
        } // if
        break;
      } // case BASE
      case REF_VECTOR: {
        double[] dVal = (double[]) editor.getValue();
        if (dVal.length >= 3) {
          Vector3d v1 = new Vector3d(dVal);

          // specified value is expected to be on working plane
          // therefore interpretation strategy should not differ from mouse input

          Plane3d wplane = getWorkingPlane();
          // project basis position onto plane
          Point3d base = wplane.projectOntoPlane(new Point3d(0, 0, 0));
          // project location along reference vector onto plane
          Point3d loc = wplane.projectOntoPlane(new Point3d(v1.x, v1.y, v1.z));
          // form location difference into reference vector
          Vector3d v = Util3D.vector(base, loc);

          // A typed direction parallel to the plane normal collapses to zero here: for example,
          // (0,0,5) on a plane with normal (0,0,1) makes base and loc equal, so v1 is cleared and
          // left uncommitted instead of being divided by zero.
          double len = v.length();
          if (!theUtil.eq0(len, 1e-06)) {
            v.scale(1 / len);
            setV1(info, v, committed);
          } // if
          else {
            setV1(info, null, false);
          } // else
        } // if
        break;
      } // case REF_VECTOR
      case ANGLE:
        // The typed angle is converted to the native angle unit, the same unit used for the angle
        // getAngle produces from mouse input.
        setAngle(info, ((UnitDouble) editor.getValue()).getValue(getAppHook().getNativeAngleUnit()), committed);
        break;
    } // switch
    // Passing false switches the editor to the next uncommitted stage without overwriting what is
    // being typed.
    updateEditorState(false);
  } // valueEditorChanged

  /**
   * Each mouse point feeds the first stage that is not yet committed; once all three stages are
   * committed, further points change nothing.
   */
  public void pointAdded(MouseHistory history, MouseHistory.Point p) {
    RotInfo info = getRotation();
    if (!info.baseCommitted) {
      setBase(info, getBase(info, p), p.committed);
    } // if
    else if (!info.v1Committed) {
      setV1(info, getV1(info, p), p.committed);
    } // if
    else if (!info.angleCommitted) {
      setAngle(info, getAngle(info, p), p.committed);
    } // if
  } // pointAdded

  private Point3d getBase(RotInfo info, MouseHistory.Point p) {
    return p.p;
  } // getBase

  private Vector3d getV1(RotInfo info, MouseHistory.Point p) {
    Vector3d v = null;
    // A click exactly on the base gives no direction, so v1 stays null and setV1 leaves the stage
    // uncommitted.
    if (!p.p.equals(info.base)) {
      v = Util3D.vectorN(info.base, p.p);
    } // if
    return v;
  } // getV1

  private double getAngle(RotInfo info, MouseHistory.Point p) {
    double angle = Double.NaN;
    Vector3d v2 = Util3D.vector(info.base, p.p);
    double len = v2.length();
    // Points closer than 1e-06 to the base leave the angle NaN, which update treats as no angle.
    if (!theUtil.eq0(len, 1e-06)) {
      Vector3d n = getWorkingPlane().getNormal();
      v2.scale(1 / len);
      // Signed angle from the reference direction to the cursor direction, measured about the
      // working plane normal.
      angle = Util3D.angle(info.v1, v2, n);
      IDOF dof = getXformMgr().getDOF();
      // With no degree of freedom available the angle is reported as NaN, so no rotation is
      // previewed or committed.
      if (dof != IDOF.NONE) {
        double deg = angle;
        angle = snapAngle(angle, dof);
        if (deg != angle) {
          Matrix4d m = Util.rotMat(n.x, n.y, n.z, angle);
          m.transform(new Vector3d(info.v1));
        } // if
        // Values within 1e-09 of a half turn are replaced by exactly Math.PI.
        if (theUtil.eq(angle, Math.PI, 1e-09)) {
          // snap to exact value
          angle = Math.PI;
        } // if
      } // if
      else {
        angle = Double.NaN;
      } // else
    } // if: base != p
    return angle;
  } // getAngle

  private static double snapAngle(double angle, IDOF dof) {
    if (IDOF.isAligned(dof)) {
      // segment is aligned with a major direction: snap to nearest major angle
      angle = Math.round(angle / (Math.PI * 0.5)) * Math.PI * 0.5 /* 90 deg */;
    } // if
    return angle;
  } // snapAngle

  private void setBase(RotInfo info, Point3d base, boolean committed) {
    info.base = base;
    // A null base never counts as committed, so the tool stays at the base stage.
    info.baseCommitted = (committed && (base != null));
    update(info);
  } // setBase

  private void setV1(RotInfo info, Vector3d v, boolean committed) {
    info.v1 = v;
    info.v1Committed = (committed && (v != null));
    update(info);
  } // setV1

  private void setAngle(RotInfo info, double angle, boolean committed) {
    info.angle = angle;
    info.angleCommitted = committed && !Double.isNaN(angle);
    update(info);
  } // setAngle

  @Override
  protected void updateEditorState(boolean forceUpdateValue) {
    RotInfo info = getRotation();
    if (!info.baseCommitted) {
      getValueEditor().setValueType(Value.BASE.name());
      if (forceUpdateValue && (info.base != null)) {
        UnitPoint3D pt = new UnitPoint3D(info.base, getAppHook().getNativeLengthUnit());
        UnitDouble[] val = new UnitDouble[] {pt.xu(), pt.yu(), pt.zu()};
        getValueEditor().setValue(val);
      } // if
    } // if
    else if (!info.v1Committed) {
      getValueEditor().setValueType(Value.REF_VECTOR.name());
      if (forceUpdateValue && (info.v1 != null)) {
        double[] val = new double[] {info.v1.x, info.v1.y, info.v1.z};
        getValueEditor().setValue(val);
      } // if
    } // if
    else if (!info.angleCommitted) {
      getValueEditor().setValueType(Value.ANGLE.name());
      if (forceUpdateValue && !Double.isNaN(info.angle)) {
        getValueEditor().setValue(new UnitDouble(info.angle, getAppHook().getNativeAngleUnit()));
      } // if
    } // if
  } // updateEditorState

  /**
   * Rebuilds all preview guides from scratch: a blue arc and a green rotated direction when an
   * angle exists, a red reference direction when v1 exists, and a red center vertex when base
   * exists. Each shapes.add is followed by its pb.add, keeping both lists in the same order.
   */
  private void update(RotInfo info) {
    Plane3d plane = getWorkingPlane();
    Vector3d axis = (plane != null? plane.getNormal(): null);
    info.axis = axis;

    List shapes = new ArrayList<>();
    PropsBuilder pb = new PropsBuilder();
    // An angle can only be set once base and v1 are committed, because the editor and pointAdded
    // reach the angle stage only then, so both are non-null here.
    if (!Double.isNaN(info.angle)) {
      assert axis != null;
      // Converts a fixed 25-pixel radius to world units at the base, so the arc keeps the same
      // on-screen size at any zoom.
      double radius = getView().screenToWorld(25 /* pixels */, info.base);
      Vector3d v1 = info.v1;
      Vector3d n = axis;
      Vector3d v2 = Util3D.cross(n, v1);
      // use local coordinate system for arc properties. n = local system Z axis
      Matrix4d m =
          Util.translateMat(info.base.x, info.base.y, info.base.z);
      // Columns map local X to v1, local Y to n×v1 and local Z to the axis, so an arc drawn in the
      // local XY plane starting at angle 0 lies in the rotation plane and begins along the
      // reference direction.
      m.mul(new Matrix4d(
          v1.x, v2.x, n.x, 0,
          v1.y, v2.y, n.y, 0,
          v1.z, v2.z, n.z, 0,
          0,    0,    0,   1
      ));
      // The last argument picks the sweep direction from the sign of the angle.
      Arc2D.Double arc = ShapeUtil.newCircularArc(0, 0, radius, 0, info.angle, (info.angle >= 0));
      shapes.add(new ShapeGeom(arc, m));
      pb.add(new IPrimProps.Edge(Color.BLUE, 2, IPrimProps.DEF_STIPPLE, 0));
      // add property for reference position vector arrow
      Point3d v1Start = info.base;
      // rotate reference vector to create position vector
      Vector3d v = new Vector3d(info.v1);
      Util.rotMat(n.x, n.y, n.z, info.angle).transform(v);
      Point3d v1End = projectToFrustum(info.base, v);
      shapes.add(new LineSeg(v1Start, v1End));
      pb.add(new IPrimProps.Edge(Color.GREEN, 3, IPrimProps.DEF_STIPPLE, 0));
    } // if
    if (info.v1 != null) {
      // reference position vector arrow
      Point3d start = info.base;
      Point3d end = projectToFrustum(info.base, info.v1);
      shapes.add(new LineSeg(start, end));
      pb.add(new IPrimProps.Edge(Color.RED, 3, IPrimProps.DEF_STIPPLE, 0));
    } // if
    if (info.base != null) {
      shapes.add(new Point(info.base));
      pb.add(new IPrimProps.Vertex(Color.RED, 10));
    } // if
    updateToolDisplay(GeomNodeUtil.newNode(new GeomGroup(shapes)), pb.finalizeProps());
    setTransform(info);
    // Committing the angle ends the tool, using the transform that was just set.
    if (info.angleCommitted) {
      finish(); // approval
    } // if
    repaintSurface();
  } // update

  protected void setTransform(RotInfo info) {
    // Passes a DOF supplier rather than a value, so each generated transform checks the manager's
    // DOF at the moment it is evaluated.
    getXformMgr().modify(generateTransforms(() -> getXformMgr().getDOF(), info.base, info.axis, info.angle));
  } // setTransform

  /**
   * For instance index i, returns a rotation by (i+1)·angle about the axis, placed between
   * translations by base and by −base. For example, an angle of 30° gives 30° for i=0 and 90° for
   * i=2. A NaN angle, or a rotation the current DOF does not accept, yields the identity.
   */
  public static IntFunction generateTransforms(Supplier<IDOF> dof, Point3d base, Vector3d axis, double angle) {
    if (!Double.isNaN(angle)) {
      return (i /* iteration */) -> {
        ITransform xform0 = TransformUtil.rotate(axis.x, axis.y, axis.z, (i + 1 /* correct for 0-based instance */) * angle);
        if (!xform0.getInfo().isAccepted(dof.get())) {
          // error/rejected: cause no visible change
          return TransformUtil.IDENTITY;
        } // if
        return TransformUtil.translate(base.x, base.y, base.z).concatenate(xform0).concatenate(TransformUtil.translate(-base.x, -base.y,
            -base.z));
      };
    }
    return (i) -> TransformUtil.IDENTITY;
  } // generateTransforms

  @Override
  protected Plane3d getWorkingPlane() {
    // with a perspective camera, use the horizontal plane through the
    // base once the base is committed
    RotInfo info = getRotation();
    // Because update reads its axis from this method, committing the base under a perspective
    // camera also switches the rotation axis to +Z for the direction and angle stages.
    if (getView().getCamera() instanceof PerspectiveCamera && info.baseCommitted) {
      return new Plane3d(new Vector3d(0, 0, 1), info.base);
    } // if
    return super.getWorkingPlane();
  } // getWorkingPlane

} // RotateTool
