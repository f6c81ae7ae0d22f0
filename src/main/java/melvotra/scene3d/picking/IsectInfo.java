package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;

/**
 * One hit from a pick or a snap. The fields are final, but the objects they refer to are held as
 * given, except the point.
 */
public class IsectInfo{
	//type of feature of intersection
	public final GeomType searchType;
	//object that we have intersected - client provides this to callback - should not be modified
	public final Object obj;
	//location where we have intersected - will not be modified
	public final Point3d isectPoint;
	
	//call this to get the primitive. Will be null if not accessible
	public final Supplier<? extends IPrimitive> getPrim;
	//call this to get face normal. Will be null if not accessible
	public final Supplier<Vector3d> getFaceNormal;
	//list of 'important' elements this primitive has
	public final IPrimElements elements;
	//coloring information about the intersection
	public final IPrimProps props;
	//used for ray intersections - unmodifiable
	public final RayPointProx prox;
	
	public IsectInfo(
		GeomType searchType, Object obj, Point3d isectPoint,
		Supplier<? extends IPrimitive> getPrim, Supplier<Vector3d> getFaceNormal,
		IPrimElements elements, IPrimProps props, RayPointProx prox
	){
		this.getPrim = getPrim;
		this.getFaceNormal = getFaceNormal;
		this.searchType = searchType;
		this.obj = obj;
		this.elements = elements;
		this.props = props;
		// The point is copied, so the caller may reuse its own Point3d afterwards.
		this.isectPoint = new Point3d(isectPoint);
		this.prox = prox;
	}
	
	public IsectInfo(GeomType searchType, Object obj, Point3d isectPoint) {
		// Short form: no primitive, normal, props or proximity. Elements is NONE rather than null.
		this(searchType, obj, isectPoint, null, null, IPrimElements.NONE, null, null);
	}
	
	public String toString(){
		return "Intersection: "+obj+" @ "+this.isectPoint;
	}
	
	
}
