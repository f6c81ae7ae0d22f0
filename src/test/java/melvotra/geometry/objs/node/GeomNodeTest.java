/*
 * Builds a two-level node tree and checks that bounds, flattening, find, getAll and baking all
 * work in world space. Elements stay attached to the primitives they came from. The group's
 * translation by 10 in x combines with child b's own lift of 5 in z and its CW orientation.
 */
package melvotra.geometry.objs.node;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.transform.TransformUtil;

class GeomNodeTest
{
	/** Two triangles, at x = 0 and x = 2. */
	static Mesh twoTris()
	{
		// Vertices 0..2 form the triangle at x 0..1 and vertices 3..5 the one at x 2..3, all at z
		// = 0.
		return new Mesh(new Point3d[] { new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0),
				new Point3d(2, 0, 0), new Point3d(3, 0, 0), new Point3d(2, 1, 0) }, new int[] { 0, 1, 2, 3, 4, 5 },
				Mesh.PT_TRIANGLES);
	}

	/**
	 * A group moved by 10 in x holding a plain mesh and a flipped one moved up by 5:
	 * flatten, find and bake.
	 */
	@Test
	void flattenFindBake()
	{
		IGeomNode a = GeomNodeUtil.newNode(twoTris());
		IGeomNode b = GeomNodeUtil.newNode(TransformUtil.translate(0, 0, 5), twoTris(),
				Elements.newElements(Elements.ORIENT, Elements.CW));
		IGeomNode group = GeomNodeUtil.newNode(TransformUtil.translate(10, 0, 0), Arrays.asList(a, b));
		// x runs 0..3 plus the group's 10. z runs from 0 for a to 5 for b.
		assertEquals(new AABox(10, 0, 0, 13, 1, 5), group.getBoundingBox(new AABox()));

		IGeomNode flat = group.flatten();
		assertTrue(flat.isLeaf());
		assertTrue(flat.getLocalTransform().isIdentity());
		// Two triangles from each child make four primitives in the single merged leaf.
		assertEquals(4, flat.getNumPrims(7));
		assertEquals(new AABox(10, 0, 0, 13, 1, 5), flat.getLocalGeom().getBoundingBox(new AABox()));
		// Prims 0 and 1 come from a, which has the default CCW orientation. Prims 2 and 3 come
		// from b, which is CW.
		assertEquals(Elements.Orient.CCW, flat.getElements(Elements.ORIENT).getPrimElement(0));
		assertEquals(Elements.Orient.CCW, flat.getElements(Elements.ORIENT).getPrimElement(1));
		assertEquals(Elements.Orient.CW, flat.getElements(Elements.ORIENT).getPrimElement(2), "elements follow their prims");
		IGeomNode flatLocal = GeomNodeUtil.flatten(group, 2);
		assertTrue(flatLocal.isLeaf());
		assertEquals(new AABox(10, 0, 0, 13, 1, 5), flatLocal.getBoundingBox(new AABox()), "keeps the group's transform");

		// find reports candidates in world space, indexed across the whole tree
		List<IGeomNode.FoundPrimitive> found = new ArrayList<>();
		// The query box reaches only z 4..6, yet a's triangles at z = 0 are reported as well. find
		// gives candidates, not exact hits.
		group.find(new AABox(11.5, 0, 4, 13, 1, 6), (f, c) -> found.add(f));
		assertEquals(4, found.size());
		// primIx 3 is b's second triangle: local x 2..3, moved 10 in x and 5 up.
		IGeomNode.FoundPrimitive last = found.stream().filter(f -> f.primIx == 3).findFirst().get();
		assertEquals(new AABox(12, 0, 5, 13, 1, 5), last.prim.getBoundingBox(new AABox()));
		assertEquals(java.util.Optional.of(Elements.Orient.CW), last.elements.getElement(Elements.ORIENT));
		List<IPrimitive> all = new ArrayList<>();
		group.getAll((p, c) -> all.add(p));
		assertEquals(4, all.size());

		// a moved triangle bakes its transform into its points; a mesh keeps its transform
		IGeomNode baked = GeomNodeUtil.newNode(TransformUtil.translate(0, 0, 5),
				new Triangle(new Point3d(2, 0, 0), new Point3d(3, 0, 0), new Point3d(2, 1, 0))).bakeIfRecommended();
		assertTrue(baked.getLocalTransform().isIdentity());
		assertEquals(new AABox(2, 0, 5, 3, 1, 5), baked.getLocalGeom().getBoundingBox(new AABox()));
		// b holds a mesh, so it is handed back unbaked and as the same node.
		assertSame(b, b.bakeIfRecommended());
	}
}
