package melvotra.geometry.nmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

import melvotra.geometry.IParametric3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.util.Filters;

public class NmtUtil {
	
	/**
	 * Merges two group ID arrays, returning an array containing all groups from both.
	 * @param groups1
	 * @param groups2
	 * @return
	 */
	public static int[] mergeGroupIds(final int[] groups1, final int... groups2) {
		// May return an input array itself, so callers must not modify the result. E.g. {1,2}+{2}
		// returns groups1; {1,2}+{2,3} gives {1,2,3}.
		if(groups1.length == 0)
			return groups2;
		if(groups2.length == 0)
			return groups1;
		// Sized for no overlap, then trimmed to the ids actually added.
		int[] ret = Arrays.copyOf(groups1, groups1.length + groups2.length);
		int pos = groups1.length;
		for(final int g2 : groups2) {
			if(findGroup(groups1, g2))
				continue;
			ret[pos++] = g2;
		}
		if(pos == ret.length)
			return ret;
		if(pos == groups1.length)
			return groups1;
		return Arrays.copyOf(ret, pos);
	}
	
	/**
	 * Merges multiple group ID arrays, returning a {@code int[]} containing all groups from all.
	 * @param groupIds
	 * @return
	 */
	public static int[] mergeGroupIds(final Collection<int[]> groupIds) {
		if(groupIds.isEmpty())
			return new int[0];
		// One or two arrays take the cheaper paths; three or more are flattened and deduplicated.
		if(groupIds.size() == 1)
			return groupIds.iterator().next();
		if(groupIds.size() == 2) {
			Iterator<int[]> iter = groupIds.iterator();
			return mergeGroupIds(iter.next(), iter.next());  
		}
		return groupIds.stream().flatMapToInt(IntStream::of).distinct().toArray();
	}
	
	/**
	 * Returns a new group array containing only group IDs that match a filter.
	 * @param groups
	 * @param filter
	 * @return
	 */
	public static int[] retainGroupIds(final int[] groups, final IntPredicate filter) {
		int[] ret = new int[groups.length];
		int pos = 0;
		for(int i : groups)
			if(filter.test(i))
				ret[pos++] = i;
		// Every id passed, so the input array itself is returned rather than a copy.
		if(pos == ret.length)
			return groups;
		return Arrays.copyOf(ret, pos);
	}
	
	/**
	 * Returns a new group array excluding group IDs specified in <code>removeGroups</code>.
	 * @param groups
	 * @param removeGroups
	 * @return
	 */
	public static int[] removeGroupIds(int[] groups, int... removeGroups) {
		return retainGroupIds(groups, i -> !findGroup(removeGroups, i));
	}
	
	/**
	 * Returns a new group array excluding the <code>removeGroup</code> ID specified.
	 * @param groups
	 * @param removeGroup
	 * @return
	 */
	public static int[] removeGroupId(int[] groups, int removeGroup) {
		return retainGroupIds(groups, i -> i != removeGroup);
	}

	public static boolean findGroup(final int[] groupIds, final int g) {
		for(final int g2 : groupIds)
			if(g2 == g)
				return true;
		return false;
	}
	
	public static boolean testGroups(final int[] groupIds, final IntPredicate test) {
		for(final int gi : groupIds)
			if(test.test(gi))
				return true;
		return false;
	}
	
	/**
	 * Order does not matter: {1,2} equals {2,1}.
	 */
	public static boolean equal(final int[] groups1, final int[] groups2) {
		if(groups1.length != groups2.length)
			return false;
		for(final int g : groups1)
			if(!findGroup(groups2, g))
				return false;
		return true;
	}
	
	/**
	 * Returns an orientation code according to the positive or negative 2D area of the loop:
	 * 1 for positive area, 2 for negative area, and 0 if the loop has zero area (the loop isn't valid).
	 * Note that a positive area might still mean the loop is backwards;
	 * this function only computes whether the loop forms a positive or negative area.
	 * @param loop the loop to compute the orientation of
	 * @param loopPlane pre-computed plane of <code>loop</code>
	 * @return
	 */
	public static int getFaceOrient(final List<EdgeUse> loop, final Plane3d loopPlane) {
		// The sign is relative to loopPlane's normal, so flipping the plane swaps codes 1 and 2.
		double a = loopArea(loop, loopPlane);
		if(a > 0.)
			return 1;
		else if(a < 0.)
			return 2;
		return 0;
	}
	
	/**
	 * Uses each edge use's start vertex as a polygon point.
	 */
	public static double loopArea(final List<EdgeUse> loop, final Plane3d loopPlane) {
		final List<Point3d> fpl = new ArrayList<>(loop.size());
		for(int i = 0; i < loop.size(); ++i)
			fpl.add(loop.get(i).v1().loc);
		return melvotra.geometry.Util3D.simplePolygonArea(fpl, true, loopPlane.getNormal());
	}
	
	/**
	 * Calculates a best-fit plane of a face loop. Vertex colinearity, self-intersection, etc. are not checked.
	 * @param loop the loop to fit a plane to
	 * @return the calculated plane
	 */
	public static Plane3d calcLoopPlane(final List<EdgeUse> loop) {
		final List<Point3d> fpl = new ArrayList<>(loop.size());
		for(int i = 0; i < loop.size(); ++i)
			fpl.add(loop.get(i).v1().loc);
		return Util3D.simplePolygonPlane(fpl, true);
	}
	
	/**
	 * Builds a closed loop of {@link LineSeg3D} curves from a collection of points. The points are treated as
	 * the starting points for each segment; the last segment connects back to the first point.
	 * @param points Points to build curves from
	 * @return a mutable list containing linear {@link LineSeg3D} instances.
	 */
	public static List<LineSeg3D> toCurves(Point3d... points) {
		List<LineSeg3D> outln = new ArrayList<>(points.length);
		// Wraps around with modulo, so points a,b,c give a-b, b-c, c-a. No points give an empty
		// list.
		for(int i = 0; i < points.length; ++i) {
			Point3d p = points[i];
			Point3d p1 = points[(i + 1) % points.length];
			outln.add(new LineSeg3D(p, p1));
		}
		return outln;
	}
	
	/**
	 * Adds a face built using the supplied curves, but builds a polygon face instead if all
	 * of them are line segments that fit together.
	 * @param m
	 * @param group
	 * @param plane
	 * @param curves
	 * @return {@code true} if the face was built, or {@code false} if geometry or topology errors occurred.
	 */
	public static boolean addFaceToModel(
		final Model m, final int group, final Plane3d plane,
		final Collection<? extends IParametric3D> curves) {
		// Takes the polygon path only when every curve is linear and the curves chain into a
		// closed loop.
		Point3d[] points = getPolygonPoints(curves);
		if(points != null) {
			return m.addPolygonFace(group, plane, points);
		}
		return m.addFace(group, plane, curves);
	}
	
	/**
	 * Gets points of a polygon from a collection of curves.
	 * @param curves Curves to test and return all endpoint positions from
	 * @return all polygon points, or {@code null} if any curve is non-linear or if segments are not connected
	 */
	public static Point3d[] getPolygonPoints(
			final Collection<? extends IParametric3D> curves) {
		// Fewer than three segments cannot enclose an area.
		if(curves.size() < 3)
			return null;
		final Iterator<? extends IParametric3D> curveIter = curves.iterator();
		IParametric3D curve0 = curveIter.next();
		if(!curve0.isLinear())
			return null;
		// Compared against squared distances, so the gap tolerance is 1e-6.
		final double distEps_squared = 1e-12;
		Point3d[] polypath = new Point3d[curves.size()];
		polypath[0] = curve0.get(0.);
		Point3d lastEnd = curve0.get(1.);
		for(int i = 1; i < polypath.length; ++i) {
			final IParametric3D c = curveIter.next();
			if(!c.isLinear())
				return null;
			// test curve are connected end to start
			final Point3d cs = c.get(0.);
			if(lastEnd.distanceSquared(cs) > distEps_squared)
				return null;
			// Keeps start points only; the last end must return to the first start.
			polypath[i] = cs;
			lastEnd = c.get(1.);
		}
		// test last point is within thresh of first point
		if(lastEnd.distanceSquared(polypath[0]) > distEps_squared)
			return null;
		return polypath;
	}
	

	/**
	 * Accept only points that are on a face boundary or inside.
	 */
	public static Predicate<Model.FaceClassify> acceptPointsOnFace() {
		return fc -> fc.on;
	}
	
	/**
	 * Accept only points that are strictly within a face, not on a face boundary
	 */
	public static Predicate<Model.FaceClassify> acceptPointsInFace() {
		return Filters.accept(Model.FaceClassify.INSIDE);
	}
	
	/**
	 * Accept only points on the boundary of a face, not points inside the face entirely
	 */
	public static Predicate<Model.FaceClassify> acceptPointsOnBoundary() {
		return Filters.accept(Model.FaceClassify.ON_EDGE);
	}
	
}
