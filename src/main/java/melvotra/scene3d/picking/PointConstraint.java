/*
 * Snap constraint that pins every snap to the fixed point p, reported as a VERTEX.
 */
package melvotra.scene3d.picking;

import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.util.Pair;

public class PointConstraint implements ISnapConstraint {
	public final Point3d p;
	
	public PointConstraint(Point3d p){
		this.p = p;
	}
	
	public Collection<IsectInfo> snapPoint(Runnable abort,Point3d pt){
		// Reports p regardless of pt.
		return Collections.singleton(new IsectInfo(GeomType.VERTEX,this,p));
	}
	public Pair<Point3d,Collection<IsectInfo>> snapRay(Runnable abort,Point3d o,Vector3d d){
		// The ray side of the pair is the point on the ray's line nearest p; the hit itself is
		// always p.
		final Point3d near = Inter3D.nearestPointOnLine(o, d, p);
		return new Pair<>(near, Collections.singleton(new IsectInfo(GeomType.VERTEX,this,p)));
	}
	public Collection<IsectInfo> snapPoint(Runnable abort,Collection<IsectInfo> pts,Vector3d dir){
		assert !pts.isEmpty();
		// Only the first point is read and its position does not change the result; an empty
		// collection makes iterator().next() throw.
		return snapPoint(abort, pts.iterator().next().isectPoint);
	}
	public ISnapConstraint transform(Matrix4d m){
		return new PointConstraint(Util3D.xform(m, p));
	}
}
