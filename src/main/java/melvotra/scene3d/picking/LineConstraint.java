/*
 * Snap constraint that confines a pick to the infinite line through p along dir, reporting each
 * snap as an IsectInfo whose object is the constraint itself.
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

public class LineConstraint implements ISnapConstraint{
	public final Point3d p;
	public final Vector3d dir;
	
	public LineConstraint(Point3d p,
			Vector3d dir) {
		this.p=p;
		this.dir=dir;
	}
	
	public Pair<Point3d,Collection<IsectInfo>> snapRay(Runnable abort,Point3d o,Vector3d d){
		// t[0] is the parameter on the pick ray and t[1] the parameter on the constraint line; a
		// null or NaN result means no snap.
		final double t[] = Inter3D.lineLineProximityT(o,d,p,dir,1e-09);
		if (t == null || Double.isNaN(t[1]) || Double.isNaN(t[0])) return null;
		else {
			if (t[0] < 0) {
				//closest approach lies behind the ray origin: clamp to the origin
				t[0] = 0;
				// With the ray point fixed at the origin, the line point becomes the point on the
				// line nearest that origin.
				t[1] = Inter3D.nearestTOnLine(p,dir,o);
			}
			return new Pair<Point3d,Collection<IsectInfo>>(Util3D.linePoint(o,d,t[0]), Collections.singleton(
				new IsectInfo(GeomType.EDGE,this,Util3D.linePoint(p,dir, t[1]))
			));
		}
	}
	
	public Collection<IsectInfo> snapPoint(Runnable abort,Collection<IsectInfo> pts,Vector3d dir){
		assert !pts.isEmpty();
		final IsectInfo i1=pts.iterator().next();
		// Given a direction, the first point slides along it to meet the line and is reported as a
		// VERTEX; if that has no solution, the perpendicular projection is used instead, reported
		// as an EDGE.
		if (dir != null){
			final double t[]=Inter3D.lineLineProximityT(i1.isectPoint, dir, p, this.dir, 1e-09);
			if (t != null && !Double.isNaN(t[1])) return Collections.singleton(new IsectInfo(GeomType.VERTEX,this, Util3D.linePoint(p, this.dir, t[1])));
		}
		return snapPoint(abort,pts.iterator().next().isectPoint);
	}
	public Collection<IsectInfo> snapPoint(Runnable abort,Point3d i){
		final Point3d n = Inter3D.nearestPointOnLine(p,dir,i);
		return Collections.singleton(new IsectInfo(GeomType.EDGE,this, n));
	}
	public ISnapConstraint transform(Matrix4d m){
		return new LineConstraint(Util3D.xform(m,p), Util3D.xform(m,dir));
	}
}
