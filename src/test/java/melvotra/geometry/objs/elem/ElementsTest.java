/*
 * Builds per-corner normals and creases for a folded strip of quads and checks which edges are
 * smoothed under a 30 degree crease angle. It pads UV sets across geometries combined with
 * ElementsBuilder. It also checks the shared empty element set, default-only sets and lookup of
 * element properties by index and type.
 */
package melvotra.geometry.objs.elem;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.objs.Mesh;
import melvotra.util.IPropertySet;

class ElementsTest
{
	/**
	 * Three quads: two meeting at a 10 degree fold along x = 1, a third standing at 90 degrees on
	 * the far edge x = 2.
	 */
	static Mesh foldedStrip()
	{
		// The second quad rises h over one unit of x, which tilts it 10 degrees from the first.
		double h = Math.tan(Math.toRadians(10));
		Point3d[] v = { new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(2, 0, h), new Point3d(2, 1, h),
				new Point3d(1, 1, 0), new Point3d(0, 1, 0), new Point3d(2, 0, h + 1), new Point3d(2, 1, h + 1) };
		// Quad 0 (0-1-4-5) is flat, quad 1 (1-2-3-4) is tilted, and quad 2 (2-6-7-3) stands
		// upright at x = 2.
		return new Mesh(v, new int[] { 0, 1, 4, 5, 1, 2, 3, 4, 2, 6, 7, 3 }, Mesh.PT_QUADS);
	}

	@Test
	void normalsByCreaseAngleAndUVSets()
	{
		Mesh m = foldedStrip();
		// With a 30 degree threshold, the 10 degree fold is below it and smoothed, while the 90
		// degree corner is above it and kept sharp.
		ElementMesh<Vector3d> n = (ElementMesh<Vector3d>) Elements.generateNormals(m, Elements.CCW, Math.toRadians(30));
		// the 10 degree fold is smoothed: both quads share the normal at its ends
		Vector3d a = n.getPrimVertElement(0, 1), b = n.getPrimVertElement(1, 0);
		assertTrue(a.epsilonEquals(b, 1e-12));
		// The shared normal is the average of a flat and a 10 degree face, so it sits 5 degrees
		// from +z.
		assertEquals(Math.toRadians(5), a.angle(new Vector3d(0, 0, 1)), 1e-9);
		// the 90 degree corner is not: each side keeps its own face normal
		Vector3d c = n.getPrimVertElement(1, 1), d = n.getPrimVertElement(2, 0);
		// Quad 1's face normal is tilted 10 degrees from +z, and the upright quad faces -x, so the
		// two are 90 - 10 = 80 degrees apart.
		assertEquals(Math.toRadians(80), c.angle(d), 1e-9);
		assertEquals(new Vector3d(-1, 0, 0), d);

		// creases follow the normals: the fold is smooth, the corner and the open border creased
		ElementMesh<Boolean> creases = (ElementMesh<Boolean>) Elements.generateCreasesFromNormals(m,
				IElemSource.UNUSED_PROPS, n, Elements.CCW);
		assertFalse(creases.getPrimVertElement(0, 1), "fold edge 1-4");
		assertTrue(creases.getPrimVertElement(1, 1), "corner edge 2-3");
		assertTrue(creases.getPrimVertElement(0, 0), "border edge 0-1");

		// UV sets: a set given for the first geometry only is padded for the second
		ElementsBuilder eb = new ElementsBuilder();
		// The first add covers primitives 0..1 and the second covers 2..4. Prim 4 therefore falls
		// in the padded part.
		eb.add(Elements.newElements("paint", new ElementUniform<>(new Point2d(0.5, 0.5))), 2);
		eb.add(Elements.NONE, 3);
		IPropertySet elems = eb.finish();
		Map<String, IElemSource<Point2d>> uv = elems.get(Elements.UV);
		IElemSource<Point2d> paint = uv.get("paint");
		assertEquals(new Point2d(0.5, 0.5), paint.getPrimElement(1));
		assertSame(Elements.NO_UV, paint.getPrimSource(4));
		// There is no set named "other", so the only set present is returned instead.
		assertSame(paint, Elements.chooseUVItem(uv, "other"), "falls back to the only set");
		assertSame(Elements.NO_UV, Elements.subset(elems, 2, 3).get(Elements.UV).get("paint"), "the padded part");
	}

	/**
	 * The shared empty elements can not change; sets holding only defaults collapse to it; element
	 * properties are looked up by key and type.
	 */
	@Test
	void emptyElementsAndPropertyLookup()
	{
		assertThrows(UnsupportedOperationException.class, () -> Elements.NONE.set(Elements.NORMAL, Elements.NO_NORMAL));
		assertSame(Elements.NO_NORMAL, Elements.NONE.get(Elements.NORMAL));
		IPropertySet mutable = Elements.makeMutable(Elements.NONE);
		assertNotSame(Elements.NONE, mutable);
		// ALL_CREASE and CCW are the defaults for their keys, so the request collapses to the
		// shared NONE.
		assertSame(Elements.NONE, Elements.newElements(Elements.CREASE, Elements.ALL_CREASE, Elements.ORIENT, Elements.CCW),
				"only defaults");
		IPropertySet cw = Elements.newElements(Elements.ORIENT, Elements.CW);
		// An orientation given once is read back for prim 7 too. NORMAL was never set, so it reads
		// as empty.
		assertEquals(Elements.Orient.CW, Elements.getPerPrimElements(cw, 7).getElement(Elements.ORIENT).get());
		assertFalse(Elements.getPerPrimElements(cw, 7).getElement(Elements.NORMAL).isPresent());
		assertSame(Elements.NORMAL, Elements.getElemProp(1, Vector3d.class));
		assertNull(Elements.getElemProp(1, Boolean.class), "wrong element type");

		// The flag asks for duplicate values to be merged. Prim 0's corners still read "b" then
		// "a", in list order.
		ElementMesh<String> deduped = Elements.toMesh(String.class, java.util.List.of("b", "a", "b"), 3, true);
		assertEquals("b", deduped.getPrimVertElement(0, 0));
		assertEquals("a", deduped.getPrimVertElement(0, 1));
	}
}
