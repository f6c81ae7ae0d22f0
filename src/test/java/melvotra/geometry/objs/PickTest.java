/*
 * Drives picking on geometry nodes. A ray collector records where faces or edges are hit, and a
 * convex hull selects faces by volume. The only filter limits every pick to a single GeomType, and
 * the collectors fail on any other kind of report. pickNonFaces casts the same ray, along +y from
 * (1, -5, 1), over an L-shaped poly line and returns the points it reports.
 */
package melvotra.geometry.objs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.util.Pair;

class PickTest
{
	/** Accepts one kind of hit. */
	static IIsectFilter only(GeomType type)
	{
		// Rejects every geometry type except the one given. It passes all intersections, objects
		// and classes, so the type is the only thing filtered.
		return new IIsectFilter() {
			public boolean acceptGeomType(Object o, GeomType gt) { return gt == type; }
			public boolean acceptIntersection(IsectInfo ii) { return true; }
			public boolean acceptPickObject(Object o) { return true; }
			public boolean acceptPickObjType(Class<?> c) { return true; }
		};
	}

	/** A 2-unit box mesh moved to x = 10: a ray along +x hits its near face, a volume finds faces. */
	@Test
	void rayAndBoxPicking()
	{
		Mesh box = new AABoxGeom(new Point3d(0, 0, 0), new Point3d(2, 2, 2)).toMesh(null);
		IGeomNode node = GeomNodeUtil.newNode(TransformUtil.translate(10, 0, 0), box);

		List<Pair<Point3d, Vector3d>> hits = new ArrayList<>();
		node.pickPoints(new IIsectCollector() {
			public void addNonFace(Object o, Point3d pt, GeomType type, int ix, IPrimElements e) { fail("faces only"); }
			public void addFace(Object o, Point3d pt, int ix, Supplier<IFace> f, Supplier<Vector3d> n, IPrimElements e)
			{
				hits.add(new Pair<>(pt, n.get()));
			}
			public void addInfinite(Object o, Point3d pt, GeomType type, IPrimitive prim) { fail("faces only"); }
			public void validate() {}
		}, only(GeomType.FACE), "box", new Point3d(0, 1, 1), new Vector3d(1, 0, 0), 100, new AABox(-1e9, -1e9, -1e9, 1e9, 1e9, 1e9));
		// After the move the box spans x 10..12, so the ray enters at x = 10 and leaves at x = 12.
		// The two hits come in no promised order, so the nearer one is chosen by x.
		assertEquals(2, hits.size());
		Pair<Point3d, Vector3d> near = hits.get(0).v1.x < hits.get(1).v1.x ? hits.get(0) : hits.get(1);
		assertTrue(near.v1.epsilonEquals(new Point3d(10, 1, 1), 1e-9));
		// The entry face's outward normal points back toward the ray's start.
		assertTrue(near.v2.epsilonEquals(new Vector3d(-1, 0, 0), 1e-9), "outward normal " + near.v2);

		// x >= 11.5 with y and z within 0.5..1.5 meets the box's +x face only
		ConvexHull hull = new ConvexHull(new Plane3d(-1, 0, 0, 11.5), new Plane3d(0, 1, 0, -1.5),
				new Plane3d(0, -1, 0, 0.5), new Plane3d(0, 0, 1, -1.5), new Plane3d(0, 0, -1, 0.5));
		// The box spans x 10..12, so only its face at x = 12 reaches into the half-space x ≥ 11.5.
		TreeSet<Integer> faces = new TreeSet<>();
		node.pickBox("box", only(GeomType.FACE), hull, new IBoxCollector() {
			public void addNonFace(Object o, int ix, IPrimElements e) { fail("faces only"); }
			public void addFace(Object o, int ix, Supplier<Pair<Point3d, Vector3d>> pn, IPrimElements e)
			{
				faces.add(ix);
				assertTrue(pn.get().v2.epsilonEquals(new Vector3d(1, 0, 0), 1e-9));
			}
		});
		assertEquals(1, faces.size());
		// The index is looked up in the untransformed mesh, so the face's minimum x there is 2,
		// not 12.
		assertTrue(box.getPrimitive(faces.first()).getBoundingBox(new AABox()).getMinX() == 2);
	}

	static List<Point3d> pickNonFaces(IGeomNode node, GeomType type, double maxDist)
	{
		List<Point3d> hits = new ArrayList<>();
		node.pickPoints(new IIsectCollector() {
			public void addNonFace(Object o, Point3d pt, GeomType t, int ix, IPrimElements e)
			{
				assertEquals(type, t);
				hits.add(pt);
			}
			public void addFace(Object o, Point3d pt, int ix, Supplier<IFace> f, Supplier<Vector3d> n, IPrimElements e) { fail(); }
			public void addInfinite(Object o, Point3d pt, GeomType t, IPrimitive prim) { fail(); }
			public void validate() {}
		}, only(type), "line", new Point3d(1, -5, 1), new Vector3d(0, 1, 0), maxDist, new AABox(-1e9, -1e9, -1e9, 1e9, 1e9, 1e9));
		return hits;
	}

	/**
	 * A ray passing over an L-shaped line: the nearest point of the crossed segment, none from the
	 * parallel one, none when the ray stops short; vertex picks report every corner.
	 */
	@Test
	void edgeAndVertexPicks()
	{
		IGeomNode line = GeomNodeUtil.newNode(new PolyLine(new Point3d(0, 0, 0), new Point3d(2, 0, 0), new Point3d(2, 2, 0)));
		// The segment from (0, 0, 0) to (2, 0, 0) crosses under the ray, and its nearest point is
		// (1, 0, 0). The segment along x = 2 runs parallel to the ray and gives no edge hit.
		assertEquals(List.of(new Point3d(1, 0, 0)), pickNonFaces(line, GeomType.EDGE, 100));
		// With a reach of 3, the ray starting at y = -5 ends at y = -2, before the line at y = 0.
		assertEquals(List.of(), pickNonFaces(line, GeomType.EDGE, 3));
		assertEquals(3, pickNonFaces(line, GeomType.EDGE_VERTEX, 100).size());
	}
}
