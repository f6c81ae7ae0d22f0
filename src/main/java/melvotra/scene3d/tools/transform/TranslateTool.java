/*
 * Interactive move tool: the first click sets a start point and the newest click sets the end
 * point. The offset between them is previewed as a red line from a marked start point and applied
 * to the geometry through the transform manager. Each instance i moves by (i+1) times the offset,
 * and the tool finishes once two clicks are committed. Typed values go through the shared
 * value-editor helper, which is configured with location and offset fields.
 */
package melvotra.scene3d.tools.transform;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.gui.ValueEditor;
import melvotra.gui.ValueEditor.IListener;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.UniformProps;
import melvotra.scene3d.gui.ValueEditorUtil;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.tools.AdvancedTool;
import melvotra.scene3d.tools.MouseHistory;

@SuppressWarnings("serial")
public class TranslateTool extends ATransformTool implements IListener {

  public TranslateTool(IToolController ctrl, ITransformMgr sink, ModelScene scene, INativeDisplayProps xformPropSrc, AdvancedTool.IAppHook appHook) {
    super(ctrl, sink, scene, xformPropSrc, appHook);
  } // TranslateTool

  @Override
  protected void initValueEditor(ValueEditor e) {
    super.initValueEditor(e);
    ValueEditorUtil.configure(e, getAppHook().getLengthUnitSrc(), "LOCATION", "OFFSET");
  } // initValueEditor

  @Override
  public void valueEditorChanged(ValueEditor edit, boolean commit) {
    valueEditorChangedHelper(edit, commit);
  } // valueEditorChanged

  @Override
  public void pointAdded(MouseHistory hist, MouseHistory.Point p) {
    // Start is always the first recorded point, while end is the newest point p, so after the
    // first click the preview follows the cursor.
    List<Point3d> allPoints = getClickHistory().getAllPoints();
    Point3d start = (allPoints.size() >= 1? allPoints.get(0): null);
    Point3d end = (allPoints.size() >= 2? p.p: null);
    update(start, end);

    // finish tool on 2nd mouse approval
    if (hist.committedSize() >= 2) {
      // Reached only after the second committed click; uncommitted points only update the preview.
      finishIfValid();
    } // if
  } // pointAdded

  private void update(Point3d start, Point3d end) {
    IPrimProps.GenericProps props = new IPrimProps.GenericProps(Color.RED, null, 3, IPrimProps.DEF_STIPPLE, 10, 0);
    List shapes = new ArrayList<>();
    if (end != null) {
      shapes.add(new LineSeg(start, end));
    } // if
    if (start != null) {
      shapes.add(new Point(start));
    } // if
    updateToolDisplay(GeomNodeUtil.newNode(new GeomGroup(shapes)), new UniformProps(props));

    // apply transform to geometry
    if (end != null) {
      setTransform(Util3D.vector(start, end));
    } // if
    else {
      // clear transform
      getXformMgr().modify((i) -> TransformUtil.IDENTITY);
    } // else
    repaintSurface();
  } // update

  protected void setTransform(Vector3d offset) {
    getXformMgr().modify(generateTransforms(offset));
  } // setTransform

  /**
   * Instance i moves by (i+1)·offset: for example, an offset of (2,0,0) with i=2 gives (6,0,0).
   */
  public static IntFunction<ITransform> generateTransforms(Vector3d offset) {
    return (i /* iteration */) -> {
      Vector3d o = Util3D.scale(offset, i + 1 /* correct for 0-based instance */);
      return TransformUtil.translate(o.x, o.y, o.z);
    };
  } // generateTransforms

  // snapping is not restricted to the working plane
  @Override
  protected boolean getSnapToWorkingPlane() {
    // Lets snapped points leave the working plane, so the offset can point in any 3D direction.
    return false;
  } // getSnapToWorkingPlane

} // TranslateTool
