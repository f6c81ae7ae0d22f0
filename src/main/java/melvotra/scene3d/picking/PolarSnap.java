/*
 * Pickable that offers a fan of snap half-lines from origin, made by turning reference about axis
 * by each multiple of angle within a full turn plus any additionalAngles. The directions are built
 * once in the constructor, and only ray picks report them.
 */
package melvotra.scene3d.picking;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.search.ITest;
import melvotra.util.theUtil;

public class PolarSnap implements IPickable
{
	public final Point3d origin;
	public final Vector3d reference;
	public final Vector3d axis;
	public final double angle;
	public final double[] additionalAngles;
	private final Vector3d d_dirs[];
	
	public PolarSnap(Point3d origin, Vector3d axis, Vector3d reference,
		double angle, double... additionalAngles
	) {
		this.origin = origin;
		this.reference = reference;
		this.axis = axis;
		this.angle = angle;
		this.additionalAngles = additionalAngles;
		// The set merges only exactly equal angles; a 15 degree step gives spokes every 15 degrees
		// from 0 around the turn, and angle must be positive for the loop to end.
		final Set<Double> angs = new HashSet<>();
		for (double d : additionalAngles) angs.add(d);
		for (double d = 0; theUtil.lt(d, Math.PI * 2, 1e-09); d += angle) angs.add(d);
		final double[] sortedAngles = theUtil.toDoubleArray(angs);
		Arrays.sort(sortedAngles);
		final Matrix4d mat = new Matrix4d();
		final AxisAngle4d aa = new AxisAngle4d();
		d_dirs = new Vector3d[sortedAngles.length];
		// Each sorted angle becomes a rotation matrix about axis applied to reference, so d_dirs
		// is in increasing angle order.
		for (int i = 0; i < sortedAngles.length; i++) {
			aa.set(axis, sortedAngles[i]);
			mat.set(aa);
			d_dirs[i] = Util3D.xform(mat, reference);
		}
	}

	public void pickPoints(IIsectCollector accept, IIsectFilter filt,
			Point3d elem, Vector3d norm, double maxT, ITest<AABox> box)
	{
		for (Vector3d dir : d_dirs) {
			//line subset of snap... do I need to care?
			final LineConstraint pc = new LineConstraint(origin, dir);
			if (filt.acceptPickObject(pc) && filt.acceptGeomType(pc, GeomType.EDGE)) {
				final double t[]=Inter3D.lineLineProximityT(elem, norm, origin, dir, 1e-09);
				// Unlike OrthoSnap, a hit is kept only where the closest point lies at or ahead of
				// origin along dir (t[1] not below zero within 1e-09), so each spoke is a
				// half-line.
				if (t != null && theUtil.ge0(t[1], 1e-09)) accept.addInfinite(pc, Util3D.linePoint(origin, dir, t[1]), GeomType.EDGE, new LineSeg(origin, Util3D.add(origin, dir)));

			}
		}
	}
	public void pickBox(IBoxCollector accept, IIsectFilter filt, ConvexHull box) {}
	@Override
	public void getAll(Consumer<Object> accept, IIsectFilter filt) {}
	
}
