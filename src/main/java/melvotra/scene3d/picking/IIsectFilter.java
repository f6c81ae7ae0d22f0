/*
 * Set of predicates that a pick consults at each level, from an object's class down to single
 * intersections.
 */
package melvotra.scene3d.picking;

/**
 * Decides which pick objects, geometry types and intersections a pick or snap search accepts.
 */
public interface IIsectFilter
{
	boolean acceptGeomType(Object pickObj, GeomType gt);
	boolean acceptIntersection(IsectInfo ii);
	boolean acceptPickObject(Object pickObj);
	boolean acceptPickObjType(Class<?> clazz);
}
