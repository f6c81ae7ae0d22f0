/*
 * Serializes geometry objects with Java object streams and checks what comes back. The first
 * object is a translated node tree holding an area with a circular hole, a two-triangle mesh and
 * per-primitive orientation elements. The second is a closed cube B-rep model. Results are
 * compared by bounds, primitive counts, containment and identity of shared constants.
 */
package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.nmt.ModelTest;
import melvotra.geometry.nmt.Model;
import melvotra.geometry.nmt.NmtSolidUtil;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.ShapeGeom;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;

class SerializationTest
{
	/**
	 * The cast is unchecked, so a wrong expected type fails only where the result is used.
	 */
	@SuppressWarnings("unchecked")
	static <T> T roundTrip(T o) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The output stream is closed before reading so its buffer is flushed into the byte array.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(o);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			return (T) in.readObject();
		}
	}

	/** A node tree (an area with a hole, a box mesh, elements) and a B-rep model survive a round trip. */
	@Test
	void geometryRoundTrips() throws Exception
	{
		Area ring = new Area(new Rectangle2D.Double(0, 0, 4, 4));
		ring.subtract(new Area(new Ellipse2D.Double(1, 1, 2, 2)));
		// The root node translates by 2 in z over two children: the shape, and the mesh carrying
		// orientation elements.
		IGeomNode tree = GeomNodeUtil.newNode(TransformUtil.translate(0, 0, 2), Arrays.asList(
				GeomNodeUtil.newNode(new ShapeGeom(ring, GeomConstants.IDENTITY4d)),
				GeomNodeUtil.newNode(new Mesh(new Point3d[] { new Point3d(5, 0, 0), new Point3d(6, 0, 0), new Point3d(5, 1, 0),
						new Point3d(6, 1, 1) }, new int[] { 0, 1, 2, 1, 3, 2 }, Mesh.PT_TRIANGLES),
						Elements.newElements(Elements.ORIENT, Elements.CW))));
		IGeomNode back = roundTrip(tree);
		assertEquals(tree.getBoundingBox(new AABox()), back.getBoundingBox(new AABox()));
		// The same argument 7 is passed on both sides, so the counts compare under the same
		// setting.
		assertEquals(tree.getNumPrims(7), back.getNumPrims(7));
		IGeomNode shapeNode = back.getChildren().iterator().next();
		Area shape = (Area) ((ShapeGeom) shapeNode.getLocalGeom()).shape;
		// (0.5,0.5) lies in the square's corner; (2,2) is the center of the removed circle.
		assertTrue(shape.contains(0.5, 0.5) && !shape.contains(2, 2), "the hole came back");
		// Shared constants must resolve back to the very same instances, so identity holds after
		// reading.
		assertSame(Elements.NONE, shapeNode.getLocalElements());
		assertSame(Elements.CW, back.flatten().getElements(Elements.ORIENT).getPrimSource(1));
		assertSame(EmptyGeom.INSTANCE, roundTrip(GeomUtil.group()));
		assertTrue(roundTrip(TransformUtil.IDENTITY) == TransformUtil.IDENTITY);

		Model cube = ModelTest.cube(0, 2);
		Model cubeBack = roundTrip(cube);
		// The cube spans (0,0,0) to (2,2,2): 6 faces, (1,1,1) at its center and (3,1,1) outside.
		assertEquals(6, cubeBack.getFaces().size());
		assertTrue(NmtSolidUtil.isClosedManifold(cubeBack, true));
		assertTrue(cubeBack.contains(new Point3d(1, 1, 1)));
		assertFalse(cubeBack.contains(new Point3d(3, 1, 1)));
	}
}
