/*
 * Combines point, line and plane snap constraints geometrically. conflict reports whether two
 * constraints meet at the right angles it rejects. intersect reduces two constraints to their
 * common point, line or plane, throwing NoIntersectionException when they share none. Both order
 * their arguments by rank first, so each pair is handled once with the lower-dimensional
 * constraint first. Tolerances are 1e-9 for distances and dot products and 1e-12 for squared
 * distances.
 */
package melvotra.scene3d.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.util.theUtil;

public class ConstraintUtil
{
	public static boolean conflict(ISnapConstraint first, ISnapConstraint second)
	{
		if (first==null || second==null) return false;

		{
			// After the swap, first has a rank no greater than second's, so only point-first and
			// line-first cases need handling.
			int rank1= rank(first),rank2= rank(second);

			if (rank2<rank1) // keep conflict checks to the higher rank for simplicity
			{
				ISnapConstraint temp;

				temp=first;

				first=second;

				second=temp;
			}
		}
		if (first instanceof PointConstraint)
		{
			return false; // point will not conflict with anything. rank 0
		}
		else if (first instanceof LineConstraint)
		{
			LineConstraint 	lineConstraint1	=(LineConstraint)first;

			if (second instanceof LineConstraint)
			{ 
				LineConstraint 	lineConstraint2=(LineConstraint)second;									

				// Two lines conflict when their normalized directions are perpendicular, that is,
				// when the dot product is within 1e-9 of zero.
				return theUtil.eq0(Util3D.normalize(lineConstraint1.dir)
									.dot(Util3D.normalize(lineConstraint2.dir))
									,1e-9);

			}
			else if (second instanceof PlanarConstraint)
			{
				PlanarConstraint planarConstraint=(PlanarConstraint)second;
				
				// A line conflicts with a plane when its direction lines up with the plane normal,
				// with |dot| equal to 1 within 1e-9.
				return theUtil.eq(Math.abs(Util3D.normalize(lineConstraint1.dir)
													.dot(planarConstraint.plane.getNormal())),
								1,1e-9);
			}
		}
		// Plane pairs and unranked constraint types never conflict.
		return false;
	}
	public static ISnapConstraint	intersect(ISnapConstraint first, ISnapConstraint second) 
										throws ConstraintUtil$NoIntersectionException
	{
		// A null argument counts as no constraint, so the other one is returned unchanged, or null
		// if both are null.
		if ((first==null) && (second==null))
		{
			return null;
		}
		else if (first==null)
		{
			return second;
		}
		else if (second==null)
		{
			return first;
		}
			
		{
			int rank1=	rank(first),
				rank2=	rank(second);
			
			if (rank2<rank1) // keep conflict checks to the higher rank for simplicity
			{
				ISnapConstraint temp;
				
				temp=first;
				
				first=second;
				
				second=temp;
			}
		}
		if (first instanceof PointConstraint)
		{
			if (second instanceof PointConstraint)
			{
				return intersect((PointConstraint)first,(PointConstraint)second);
			}
			else if (second instanceof LineConstraint)
			{
				return intersect((PointConstraint)first,(LineConstraint)second);
			}
			else if (second instanceof PlanarConstraint)
			{
				return intersect((PointConstraint)first,(PlanarConstraint)second);
			}
		}
		else if (first instanceof LineConstraint)
		{
			if (second instanceof LineConstraint)
			{
				return intersect((LineConstraint)first,(LineConstraint)second);
			}
			else if (second instanceof PlanarConstraint)
			{
				return intersect((LineConstraint)first,(PlanarConstraint)second);
			}
		}
		else if (first instanceof PlanarConstraint)
		{
			if (second instanceof PlanarConstraint)
			{
				return intersect((PlanarConstraint)first,(PlanarConstraint)second);
			}
		}
		
		// Reached for pairs with no handler, such as any constraint of rank 3.
		throw new ConstraintUtil$NoIntersectionException();
	}
	private static int rank(ISnapConstraint constr)
	{
		// Rank follows dimension; any other ISnapConstraint gets 3 and so is never intersected.
		return constr instanceof PointConstraint ? 0 : 
				constr instanceof LineConstraint ? 1 : 
				constr instanceof PlanarConstraint ? 2 : 3;
	}
	public static ISnapConstraint	intersect(PointConstraint first, PointConstraint second) throws ConstraintUtil$NoIntersectionException
	{
		if (theUtil.eq0(first.p.distance(second.p),1e-9))
		{
			return first;
		}
		throw new ConstraintUtil$NoIntersectionException();
	}
	public static ISnapConstraint	intersect(PointConstraint first, LineConstraint second)	throws ConstraintUtil$NoIntersectionException
	{
		// 1e-12 is a squared distance, so the point must lie within 1e-6 of the line.
		if (theUtil.eq0(Inter3D.distSqToNearestPtOnLine(second.p,second.dir,first.p),1e-12))
		{
			return first;
		}
		throw new ConstraintUtil$NoIntersectionException();
	}
	public static ISnapConstraint	intersect(PointConstraint first, PlanarConstraint second) throws ConstraintUtil$NoIntersectionException
	{
		if (theUtil.eq0(second.plane.distance(first.p),1e-9))
		{
			return first;
		}
		throw new ConstraintUtil$NoIntersectionException();
	}
	public static ISnapConstraint	intersect(LineConstraint first, LineConstraint second)	throws ConstraintUtil$NoIntersectionException
	{
		// A |dot| of 1 means parallel or anti-parallel. The lines then either coincide, which
		// keeps first, or never meet.
		if (theUtil.eq(Math.abs(Util3D.normalize(first.dir).dot(Util3D.normalize(second.dir))),1,1e-9)) // check parallelism
		{
			if (theUtil.eq0(Inter3D.distSqToNearestPtOnLine(first.p,first.dir,second.p),1e-12))
			{
				return first;
			}
			else
			{ 
				throw new ConstraintUtil$NoIntersectionException();
			}
		}
		else // find intersection point
		{ 
			Point3d isect1=new Point3d();
			Point3d isect2=new Point3d();
			// For non-parallel lines the closest points on each line must coincide. Skew lines
			// give two distinct points and throw.
			if(Inter3D.lineLineProximity(isect1, isect2, first.p, first.dir, second.p, second.dir)
					&& theUtil.eq0(isect1.distance(isect2),1e-9))
			{
				return new PointConstraint(isect1);
			}
			else
			{ 
				throw new ConstraintUtil$NoIntersectionException();
			}
		} 
	}
	public static ISnapConstraint	intersect(LineConstraint first, PlanarConstraint second) throws ConstraintUtil$NoIntersectionException
	{
		// check whether the line is parallel to the plane
		if (theUtil.eq0(second.plane.getNormal().dot(first.dir),1e-9)) {
			// A line parallel to the plane lies in it only if its base point does.
			if (theUtil.eq0(	second.plane.distance(first.p), 
					1e-9)) {
				return first;
			} else {
				throw new ConstraintUtil$NoIntersectionException();
			}
		} else {
			Point3d isect = 
				Inter3D.linePlaneIntersection(	first.p, 
						first.dir, 
						second.plane,
						1e-9);
			if (isect != null) {
				return new PointConstraint(isect);
			} else {
				throw new ConstraintUtil$NoIntersectionException(); // should never
				// happen since we have already
				// asserted that they are not
				// parallel
			}
		}
	}
	public static ISnapConstraint intersect(PlanarConstraint first, PlanarConstraint second) 
											throws ConstraintUtil$NoIntersectionException
	{
		// if parallel planes
		if (theUtil.eq(Math.abs(first.plane.getNormal().dot(second.plane.getNormal())),
				1,1e-9)) {
			// and coincident ( aka overlapping or identical )
			if (theUtil.eq0(first.plane.distance(second.plane.getPointOnPlane()),
					1e-9)) {
				// Coincident planes share the whole plane, so first is returned as is.
				return first;
			} else {
				// No intersection
				throw new ConstraintUtil$NoIntersectionException();
			}
		} else {
			// The result is read as a point and a direction, which become the new line's base
			// point and direction.
			Tuple3d[] isect = Inter3D.planePlaneIsect(	first.plane,
					second.plane,
					1e-9);
			if (isect != null) {
				return new LineConstraint((Point3d) isect[0], (Vector3d) isect[1]);
			} else {
				throw new ConstraintUtil$NoIntersectionException(); // should never
				// happen since we have already
				// asserted that they are not parallel
			}

		}
	}
}
