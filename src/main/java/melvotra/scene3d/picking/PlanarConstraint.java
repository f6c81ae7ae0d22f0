/*
 * Snap constraint that confines a pick to a plane, reporting each snap as a FACE IsectInfo whose
 * object is the constraint.
 */
package melvotra.scene3d.picking;

import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.util.Pair;

public class PlanarConstraint implements ISnapConstraint{
	public final Plane3d plane;
	
	public PlanarConstraint(Plane3d plane) {
		this.plane=plane;
	}
	public Pair<Point3d,Collection<IsectInfo>> snapRay(Runnable abort,Point3d o,Vector3d d){
		// The ray point and the snapped point are the same plane intersection; when none is
		// returned the snap is null.
		final Point3d d_inter = Inter3D.linePlaneIntersection(o, d, plane, 1e-09);
		return d_inter == null ? null : new Pair<>(d_inter,
			Collections.singleton(new IsectInfo(GeomType.FACE,this,d_inter))
		);
	}
	public Collection<IsectInfo> snapPoint(Runnable abort,Point3d pt){
		final Point3d p = plane.projectOntoPlane(pt);
		return Collections.singleton(new IsectInfo(GeomType.FACE,this, p));
	}
	public Collection<IsectInfo> snapPoint(Runnable abort,Collection<IsectInfo> pts,Vector3d dir){
		//TODO: put IsectInfo *inside* PointProx?
		final IsectInfo i1 = pts.iterator().next();
		// With a direction, the first point moves along it onto the plane; no intersection yields
		// an empty result rather than a projection, which is used only when dir is null.
		if (dir != null){
			final Point3d p = Inter3D.linePlaneIntersection(i1.isectPoint,dir,plane, 1e-09);
			if (p == null) return Collections.emptyList();
			return Collections.singleton(new IsectInfo(GeomType.FACE,this,p));
		}
		else return snapPoint(abort,i1.isectPoint);
	}
	public ISnapConstraint transform(Matrix4d m){
		return new PlanarConstraint(plane.transformBy(m));
	}
}
