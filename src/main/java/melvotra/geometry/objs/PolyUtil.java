/*
 * Static helpers that build, compare, flatten and query polygons through the IPolygon loop and
 * point accessors, choosing Triangle, Quad, NGon or GeneralPoly by point and loop counts. The
 * picking methods test a polygon's face, edges or vertices against a selection box or a ray and
 * report hits to a collector, depending on which geometry types the filter accepts. Several
 * accessors return the NGon or GeneralPoly backing arrays directly when no copy is asked for, so
 * callers that write into those arrays change the polygon. generateManipHandles emits one vertex
 * handle per point plus one offset handle, and a vertex handle needs begin before modify because
 * modify writes into the loops copied in begin.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.APlaneHandle;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.util.Pair;

public class PolyUtil
{
	/**
	 * Create an optimal polygon backed by the passed point array
	 * @param points a set of points defining a polygon
	 * @return an optimal polygon
	 */
	public static IPolygon newPoly(Point3d... points)
	{
		// Delegates with copy false, so an NGon result keeps the caller's array as its storage.
		return newPoly(false, points);
	}

	/**
	 * Create an optimal polygon backed by the passed point array
	 * @param copy if the points array should be copied (true) or used (false)
	 * @param points a set of points defining a polygon
	 * @return an optimal polygon
	 */
	public static IPolygon newPoly(boolean copy, Point3d... points)
	{
		// Three points always give a Triangle; four give a Quad only when Util3D.isConvex accepts
		// them within 1e-09; any other case gives an NGon. Triangle and Quad take the point
		// references one by one, so the copy flag only matters in the NGon branch.
		if (points.length == 3)
			return new Triangle(points[0], points[1], points[2]);
		else if (points.length == 4 && Util3D.isConvex(1e-09, points))
			return new Quad(points[0], points[1], points[2], points[3]);
		else
			return new NGon(copy ? Arrays.copyOf(points, points.length) : points);
	}

	/**
	 * Create an optimal polygon backed by the passed point array
	 * @param copy if the points array should be copied (true) or used (false)
	 * @param convex if the polygon is known to be convex
	 * @param points a set of points defining a polygon
	 * @return an optimal polygon
	 */
	public static IPolygon newPoly(boolean copy, boolean convex, Point3d... points)
	{
		// Same choice as above, but for four points the caller's convex flag replaces the
		// Util3D.isConvex test.
		if (points.length == 3)
			return new Triangle(points[0], points[1], points[2]);
		else if (points.length == 4 && convex)
			return new Quad(points[0], points[1], points[2], points[3]);
		else
			return new NGon(copy ? Arrays.copyOf(points, points.length) : points);
	}

	public static IPolygon newPoly(Point3d[] points, int[] loopOffsets)
	{
		// One offset or none means a single loop, so the flat array goes through the point-count
		// choice; more offsets build a GeneralPoly over the same array.
		if (loopOffsets.length <= 1)
			return PolyUtil.newPoly(points);
		else
			return new GeneralPoly(points, loopOffsets);
	}

	public static IPolygon newPoly(Point3d[][] loops)
	{
		// No loops yields an empty NGon, one loop goes through the point-count choice, and two or
		// more loops make a GeneralPoly.
		if (loops.length == 0)
			return new NGon();
		else if (loops.length == 1)
			return PolyUtil.newPoly(loops[0]);
		else
			return new GeneralPoly(loops);
	}


	/**
	 * Loops are paired in the same loop order; within a loop the sequences may start at different
	 * points but must run the same way. Example: (A,B,C) against (B,C,A) finds A at index 2, then
	 * compares B with index 0 and C with index 1, so they match, while (A,C,B) fails.
	 */
	public static boolean polysEqual(IPolygon poly1, IPolygon poly2)
	{
		int numLoops = poly1.getNumLoops();
		if (numLoops != poly2.getNumLoops())
			return false;

		for (int loopIndex = 0; loopIndex < numLoops; loopIndex++)
		{
			int numPoints = poly1.getNumPoints(loopIndex);
			if (numPoints != poly2.getNumPoints(loopIndex))
				return false;
			else if (numPoints == 0)
				return true;

			// Finds poly1's first point in poly2's loop using Point3d.equals, which needs exact
			// coordinates with no tolerance.
			int startOffset = -1;
			Point3d firstPoint = poly1.getPoint(loopIndex, 0);
			for (int ii=0;ii<numPoints;ii++)
			{
				if (firstPoint.equals(poly2.getPoint(loopIndex, ii)))
				{
					startOffset = ii;
					break;
				}
			}
			if (startOffset == -1)
				return false;

			// i2 walks poly2's loop from just after the match and wraps by modulo, so every point
			// is compared once.
			for (int i1=1, i2=(startOffset+1)%numPoints;i1<numPoints;i1++,i2=(i2+1)%numPoints)
			{
				if (!poly1.getPoint(loopIndex, i1).equals(poly2.getPoint(loopIndex, i2)))
					return false;
			}
		}
		return true;
	}

	public static void getBoundary(List<ICurve> curves, IPolygon poly)
	{
		for (int loopIndex=0;loopIndex<poly.getNumLoops();loopIndex++)
		{
			// Each loop becomes a closed PolyLine with its first point repeated at the end, so the
			// edge back to the start is kept; a 4-point loop gives a 5-point polyline.
			Point3d[] loop = new Point3d[poly.getNumPoints(loopIndex)+1];
			for (int ii=0;ii<loop.length-1;ii++)
				loop[ii] = poly.getPoint(loopIndex, ii);
			loop[loop.length-1] = loop[0];
			curves.add(new PolyLine(loop));
		}
	}

	/**
	 * With copy false, NGon and GeneralPoly return their own backing array, so writes to it alter
	 * the polygon; other types, or copy true, get a new array filled loop after loop with what
	 * getPoint returns.
	 */
	public static Point3d[] getAllVerts(IPolygon poly, boolean copy)
	{
		//optimize for case where we don't need a copy and backing array can be used directly
		if (!copy && poly instanceof NGon)
			return ((NGon)poly).points;
		else if (!copy && poly instanceof GeneralPoly)
			return ((GeneralPoly)poly).points;

		// Sized to the total over all loops so the flat layout lines up with getLoopOffsets.
		int numPoints = PolyUtil.getNumVerts(poly);
		int offset = 0;
		Point3d[]  points = new Point3d[numPoints];
		for (int loopIndex=0;loopIndex<poly.getNumLoops();loopIndex++)
		{
			int loopPoints = poly.getNumPoints(loopIndex);
			for (int ii=0;ii<loopPoints;ii++)
			{
				points[offset++] = poly.getPoint(loopIndex, ii);
			}
		}
		return points;
	}

	/**
	 * Sums point counts over all loops; a polygon with no loops gives zero.
	 */
	public static int getNumVerts(IPolygon poly)
	{
		int numPoints = 0;
		int numLoops = poly.getNumLoops();
		for (int loopIndex=0;loopIndex<numLoops;loopIndex++)
		{
			numPoints += poly.getNumPoints(loopIndex);
		}
		return numPoints;
	}

	/**
	 * Retrieve the loop array for a polygon
	 * @param copy whether or not a new array with new (length==1) loops should be created or if the underlying array should be used
	 */
	public static Point3d[][] getLoops(IPolygon poly, boolean copy)
	{
		// Wraps the NGon's own array as the single loop, so no point array is allocated.
		if (!copy && poly instanceof NGon)
			return new Point3d[][]{((NGon)poly).points};

		// Other polygons get a new outer array; getLoop only shares storage for an NGon, so every
		// inner array here is new as well.
		Point3d[][] loops = new Point3d[poly.getNumLoops()][];
		for (int loopIndex=0;loopIndex<loops.length;loopIndex++)
		{
			loops[loopIndex] = getLoop(poly, loopIndex, copy);
		}
		return loops;
	}

	/**
	 * Retrieve the offset index for each loop. 
	 * 
	 * Simplified example: given a polygon with 3 loops:
	 * 	1: ((0,0,0), (1,1,0), (2,2,0))
	 * 	2: ((5,0,0), (6,1,0), (7,2,0))
	 *  3: ((10,0,0), (10,10,0), (10,20,0))
	 * 
	 * Backing points will contain: ((0,0,0), (1,1,0), (2,2,0), (5,0,0), (6,1,0), (7,2,0), (10,0,0), (10,10,0), (10,20,0))
	 * 
	 * The offset for loop1 to access the point (1,1,0) would be computed as: loopOffsets[0] + 1 = 1
	 * The offset for loop2 to access the point (6,1,0) would be computed as: loopOffsets[1] + 1 = 4
	 * And finally, the last offset for loop3 to access the point (10,20,0) would be computed as loopOffsets[2] + 2 = 8
	 * 
	 * @return an array of the accumulated point offset
	 */
	public static int[] getLoopOffsets(IPolygon poly, boolean copy)
	{
		// With copy false a GeneralPoly hands back its own offsets array.
		if (!copy && poly instanceof GeneralPoly)
			return ((GeneralPoly)poly).loopOffsets;

		// Each entry is the sum of the point counts of earlier loops, so the first is always 0;
		// loops of 4 and 5 points give {0, 4}.
		int[] loops = new int[poly.getNumLoops()];
		int accumOffset = 0;
		for (int loopIndex=0;loopIndex<loops.length;loopIndex++)
		{
			loops[loopIndex] = accumOffset;
			accumOffset += poly.getNumPoints(loopIndex);
		}
		return loops;
	}

	public static Point3d[] getLoop(IPolygon poly, int loopIndex, boolean copy)
	{
		if (!copy && poly instanceof NGon)
		{
			// An NGon has a single loop, so only index 0 is expected here.
			assert(loopIndex == 0);
			return ((NGon)poly).points;
		}
		else
		{
			// Every other case copies the loop's point references into a new array.
			int numPoints = poly.getNumPoints(loopIndex);
			Point3d[] loop = new Point3d[numPoints];
			for (int ii=0;ii<numPoints;ii++)
				loop[ii] = poly.getPoint(loopIndex, ii);
			return loop;
		}
	}

	/**
	 * Multi-loop and empty polygons count as non-convex and any single 3-point loop as convex;
	 * otherwise Util3D.isConvex decides with tolerance 1e-06, reading an NGon's own array
	 * directly.
	 */
	public static boolean isConvex(IPolygon poly)
	{
		if (poly.getNumLoops() != 1)
			return false;
		if (poly instanceof Triangle || poly.getNumPoints(0) == 3)
			return true;
		return Util3D.isConvex(1e-06, getLoop(poly, 0, false));
	}

	/**
	 * Only the first type the filter accepts is tested, in the order face, face edge, face vertex.
	 * Edge and vertex tests report once per hit, so one polygon can be reported several times.
	 */
	public static void pickBox(Object srcKey, int objIndex, IPolygon poly, IIsectFilter filter, ConvexHull box, IBoxCollector collector) throws CancelObjectPicking
	{
		if (filter.acceptGeomType(srcKey, GeomType.FACE))
		{
			// Convex polygons are tested as one piece; others are triangulated so each piece
			// handed to intersectsConvexPoly is convex.
			if (PolyUtil.isConvex(poly))
			{
				assert poly.getNumLoops() == 1;
				int numPoints = poly.getNumPoints(0);
				
				Point3d[] loopPoints = new Point3d[numPoints];
				for (int ii=0;ii<numPoints;ii++)
					loopPoints[ii] = poly.getPoint(0, ii);
				Plane3d plane = Util3D.simplePolygonPlane(Arrays.asList(loopPoints), true);
				// When no plane can be made from the loop, the face test ends with nothing
				// reported.
				if (plane == null)
					return;

				if (box.intersectsConvexPoly(1e-06, plane, loopPoints))
				{					
					// Centroid and normal are only computed if the collector calls the supplier.
					collector.addFace(srcKey, objIndex, ()->new Pair<>(Util3D.simplePolygonCentroid(loopPoints), plane.getNormal()), IPrimElements.NONE);
				}
			}
			else
			{
				Mesh mesh = poly.triangulate(1e-06);
				Point3d[] tri = new Point3d[3];
				Plane3d plane = new Plane3d();
				// ii advances three times per pass, so each pass reads one triangle from the index
				// list; triangles with an invalid plane are skipped.
				for (int ii=0;ii<mesh.indices.length;)
				{
					tri[0] = mesh.vertices[mesh.indices[ii++]];
					tri[1] = mesh.vertices[mesh.indices[ii++]];
					tri[2] = mesh.vertices[mesh.indices[ii++]];
					plane.set(true, tri);
					
					if (!plane.isValid())
						continue;
					if (box.intersectsConvexPoly(1e-06, plane, tri))
					{
						Vector3d normal = plane.getNormal();
						collector.addFace(srcKey, objIndex, ()->new Pair<>(Util3D.simplePolygonCentroid(tri), normal), IPrimElements.NONE);
					}
				}
			}
		}
		else if (filter.acceptGeomType(srcKey, GeomType.FACE_EDGE))
		{
			// Each edge runs from a point to the next, wrapping to 0 after the last, so a loop of
			// n points gives n edges.
			for (int loopIndex=0, numLoops=poly.getNumLoops();loopIndex<numLoops;loopIndex++)
			{
				for (int index=0, numLoopPoints=poly.getNumPoints(loopIndex);index<numLoopPoints;index++)
				{
					if (box.intersectsLineSeg(poly.getPoint(loopIndex, index), poly.getPoint(loopIndex, (index+1)%numLoopPoints), 1e-06))
						collector.addNonFace(srcKey, objIndex, IPrimElements.NONE);
				}
			}
		}
		else if (filter.acceptGeomType(srcKey, GeomType.FACE_VERTEX))
		{
			for (int loopIndex=0, numLoops=poly.getNumLoops();loopIndex<numLoops;loopIndex++)
			{
				for (int index=0, numLoopPoints=poly.getNumPoints(loopIndex);index<numLoopPoints;index++)
				{
					// A vertex is a hit when the box contains it within 1e-06.
					if (box.contains(poly.getPoint(loopIndex, index), 1e-06))
						collector.addNonFace(srcKey, objIndex, IPrimElements.NONE);
				}
			}
		}
	}

	/**
	 * Unlike pickBox, each accepted type is tested on its own, so one call can report a face hit,
	 * vertices and edge points together; only vertex and edge results depend on primSel.
	 */
	public static void pickPoints(Object srcKey, int objIndex, IPolygon poly, IIsectCollector collector, IIsectFilter filter, IElemSource<Boolean> primSel, Point3d rayPos, Vector3d rayVec, double rayDist, ITest<AABox> boxTest)
	{
		if (filter.acceptGeomType(srcKey, GeomType.FACE))
		{
			Plane3d plane = poly.getPlane(true);
			// An invalid plane returns from the whole method, so the vertex and edge tests are
			// skipped as well.
			if (!plane.isValid())
				return;

			Point3d p = PolyUtil.isectPolyRay(poly, plane, rayPos, rayVec, rayDist);
			if (p != null)
				collector.addFace(srcKey, p, objIndex, ()->poly, plane::getNormal, IPrimElements.NONE);
		}
		if (filter.acceptGeomType(srcKey, GeomType.FACE_VERTEX))
		{
			getFaceVertices(srcKey, objIndex, poly, primSel, collector);
		}
		if (filter.acceptGeomType(srcKey, GeomType.FACE_EDGE))
		{
			getClosestToEdges(srcKey, objIndex, poly, primSel, collector, rayPos, rayVec);
		}
	}

	/**
	 * index is the flat offset of the current loop's first point, matching getLoopOffsets; primSel
	 * element k stands for the edge that starts at flat point k, the same numbering
	 * getClosestToEdges uses.
	 */
	private static void getFaceVertices(Object srcKey, int objIndex, IPolygon poly, IElemSource<Boolean> primSel, IIsectCollector collector)
	{
		int index = 0;
		for (int loopIndex=0, numLoops=poly.getNumLoops();loopIndex<numLoops;loopIndex++)
		{
			int numLoopPoints = poly.getNumPoints(loopIndex);
			// For point 0 of a 4-point loop at offset 0, elements 0 and 3 are read: the edge
			// leaving it and the edge arriving from point 3.
			for (int loopPointIndex = 0; loopPointIndex < numLoopPoints; loopPointIndex++)
			{
				//report a vertex when either of its adjacent edges is selected
				if (primSel.getPrimVertElement(0, index + loopPointIndex) || primSel.getPrimVertElement(0, index + (loopPointIndex + numLoopPoints - 1) % numLoopPoints))
				{
					collector.addNonFace(srcKey, poly.getPoint(loopIndex, loopPointIndex), GeomType.FACE_VERTEX, objIndex, IPrimElements.NONE);
				}
			}
			index += numLoopPoints;
		}
	}

	/**
	 * Walks each loop's edges from the previous point to the current one, the last step wrapping
	 * back to point 0, with uniqueIndex counting edges across all loops. For a selected edge,
	 * Inter3D.lineLineSegProximity writes the point nearest the ray into closestPoint, and a copy
	 * is reported because closestPoint is reused for every edge.
	 */
	private static void getClosestToEdges(Object srcKey, int objIndex, IPolygon poly, IElemSource<Boolean> primSel, IIsectCollector collector, Point3d rayPos, Vector3d rayVec)
	{
		Point3d closestPoint = new Point3d();
		int numLoops = poly.getNumLoops();
		int uniqueIndex = 0;
		for (int loopIndex = 0; loopIndex < numLoops; ++loopIndex)
		{
			int numPointsLoop = poly.getNumPoints(loopIndex);
			// An empty loop has no edges and leaves uniqueIndex unchanged.
			if (numPointsLoop == 0)
				continue;
			Point3d lastPoint = poly.getPoint(loopIndex, 0);
			for (int pointIndex = 1; pointIndex <= numPointsLoop; pointIndex++)
			{
				boolean sel1 = primSel.getPrimVertElement(0, uniqueIndex);
				Point3d point = poly.getPoint(loopIndex, pointIndex % numPointsLoop);

				if (sel1)
				{
					if (Inter3D.lineLineSegProximity(null, closestPoint, rayPos, rayVec, lastPoint, point))
					{
						collector.addNonFace(srcKey, new Point3d(closestPoint), GeomType.FACE_EDGE, objIndex, IPrimElements.NONE);
					}
				}
				lastPoint = point;
				uniqueIndex++;
			}
		}
	}

	/**
	 * Intersects the ray with the plane within rayDist, then keeps the point only when the
	 * polygon's classify result is positive at tolerance 1e-06; otherwise returns null.
	 */
	public static Point3d isectPolyRay(IPolygon poly, Plane3d plane, Point3d rayPos, Vector3d rayVec, double rayDist)
	{
		Point3d p = Inter3D.rayPlaneIntersection(rayPos, rayVec, rayDist, plane, 1e-06);
		if (p == null)
			return null;
		return poly.classify(p, 1e-06).positive ? p : null;
	}

	/**
	 * Reverses the point order inside each loop but keeps the loop order, so (A,B,C,D) becomes
	 * (D,C,B,A). The result is rebuilt through newPoly(loops), so a single 4-point loop is tested
	 * for convexity again.
	 */
	public static IPolygon reverse(IPolygon polygon)
	{
		int numLoops = polygon.getNumLoops();
		Point3d[][] loops = new Point3d[numLoops][];
		for (int ii=0;ii<numLoops;ii++)
		{
			int numPoints = polygon.getNumPoints(ii);
			Point3d[] points = new Point3d[numPoints];
			for (int jj=0;jj<numPoints;jj++)
			{
				points[numPoints - 1 - jj] = polygon.getPoint(ii, jj);
			}
			loops[ii] = points;
		}
		return PolyUtil.newPoly(loops);
	}

	/**
	 * Empty polygons are outside. A single triangle uses the convex test with the caller's
	 * epsilon; anything else uses the simple-polygon test over all loops, on the plane of the
	 * oriented normal through the first point, with a fixed tolerance of 1e-06.
	 */
	protected static IFace.PointClassify classify(IPolygon poly, Point3d p, double epsilon)
	{
		if (poly.getNumLoops() == 0 || poly.getNumPoints(0) == 0)
			return IFace.PointClassify.OUTSIDE;

		if (poly.getNumLoops() == 1 && poly.getNumPoints(0) == 3)
		{
			return convert(Inter3D.classifyConvexPolyPoint(epsilon, p, poly.getPoint(0, 0), poly.getPoint(0, 1), poly.getPoint(0, 2)));
		}

		return convert(Inter3D.classifySimplePolyPoint(1e-06, p, new Plane3d(poly.getNormal(true), poly.getPoint(0, 0)), getLoops(poly, false)));
	}

	/**
	 * INSIDE and ON_BOUNDARY map across by name; any other Inter3D value becomes OUTSIDE.
	 */
	private static IFace.PointClassify convert(Inter3D.PointClassify classify)
	{
		switch (classify)
		{
		case INSIDE:
			return IFace.PointClassify.INSIDE;
		case ON_BOUNDARY:
			return IFace.PointClassify.ON_BOUNDARY;
		default:
			return IFace.PointClassify.OUTSIDE;
		}
	}

	/**
	 * Vertex handles come first, in loop and point order, and the single offset handle comes last.
	 */
	public static void generateManipHandles(IPolygon poly, Consumer<? super IHandle> handleDst)
	{
		final int numLoops = poly.getNumLoops();
		for (int loopIndex=0;loopIndex<numLoops;loopIndex++)
		{
			final int numPoints = poly.getNumPoints(loopIndex);
			for (int ii=0;ii<numPoints;ii++)
			{
				handleDst.accept(new VertHandle(poly, loopIndex, ii));
			}
		}

		handleDst.accept(new OffsetHandle(poly));
	}


	/**
	 * Drags one vertex given by loop and point index. begin copies the loops, each modify writes
	 * the new point into that copy and rebuilds geom from it, and end drops the copy and returns
	 * the last polygon; begin must run before modify.
	 */
	private static class VertHandle implements IHandle
	{
		/**
		 * Not final because each modify replaces it with the rebuilt polygon.
		 */
		private IPolygon geom;
		private final int loop;
		private final int vert;
		private Point3d[][] d_loops;

		public VertHandle(IPolygon geom, int loop, int vert)
		{
			this.geom = geom;
			this.loop = loop;
			this.vert = vert;
		}

		@Override
		public boolean equals(Object that)
		{
			if (that == this)
				return true;
			if (!(that instanceof VertHandle))
				return false;
			VertHandle o = (VertHandle)that;
			// Equality uses only the loop and vertex indexes, not the polygon, so handles at the
			// same position on different polygons compare equal.
			return o.loop == this.loop && o.vert == this.vert;
		}

		@Override
		public Pair<SnapMode, IIsectFilter> getPickFilter()
		{
			return null;
		}

		@Override
		public IGeomNode getGeom()
		{
			return GeomNodeUtil.newNode(new Point(getLocation()));
		}

		protected Point3d getLocation()
		{
			return geom.getPoint(loop, vert);
		}

		@Override
		public ISnapConstraint getConstraint(Point3d rayPos)
		{
			// The drag is held to the current polygon's oriented plane.
			Plane3d plane = geom.getPlane(true);
			return new PlanarConstraint(plane);
		}

		@Override
		public void begin(Point3d rayPos, ISnapConstraint constraint)
		{
			// copy true gives new arrays, so writes during the drag leave the original polygon's
			// storage unchanged.
			d_loops = PolyUtil.getLoops(geom, true);
		}

		@Override
		public IPolygon modify(Point3d p)
		{
			// Stores the passed point itself, then rebuilds, so the type can switch between Quad
			// and NGon as convexity changes.
			d_loops[loop][vert] = p;
			geom = PolyUtil.newPoly(d_loops);
			return geom;
		}

		@Override
		public Object end()
		{
			d_loops = null;
			return geom;
		}
	}

	/**
	 * Moves the whole polygon along its oriented normal by the offset that APlaneHandle supplies.
	 */
	private static class OffsetHandle extends APlaneHandle<IPolygon>
	{
		public OffsetHandle(IPolygon geom)
		{
			super(geom);
		}

		@Override
		public boolean equals(Object that)
		{
			// Needs APlaneHandle's equality to hold and the other object to be an OffsetHandle
			// too.
			if (!super.equals(that))
				return false;
			if (!(that instanceof OffsetHandle))
				return false;
			return true;
		}

		public IGeomNode getGeom()
		{
			return GeomNodeUtil.newNode(getManipGeom());
		}

		@Override
		protected Vector3d getPlaneNormal(IPolygon geom)
		{
			return geom.getNormal(true);
		}

		@Override
		protected IPolygon modify(IPolygon geom, double offset)
		{
			Vector3d normal = geom.getNormal(true);
			// The translation is the normal scaled by offset; with normal (0,0,1) and offset 2 the
			// polygon moves by (0,0,2).
			return geom.transform(TransformUtil.translate(normal.x*offset, normal.y*offset, normal.z*offset).getInfo(), IGeom.XOPT_RETAIN_TYPE);
		}
	}
}
