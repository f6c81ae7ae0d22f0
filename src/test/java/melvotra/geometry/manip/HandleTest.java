/*
 * Drives manipulation handles the way a drag does: begin at a point with the handle's constraint,
 * modify towards a target, then end to get the new geometry. Handles are picked by the bounding
 * box of their own geometry, and results are checked by bounds. The first test extrudes prism
 * faces and moves a rectangle along its normal. The second thickens a centered wall, lowers its
 * top and refuses a drag that would collapse it.
 */
package melvotra.geometry.manip;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.AARectangle;
import melvotra.geometry.objs.ExtrudedPoly;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.objs.WallGeom;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformUtil;

class HandleTest
{
	static AABox bounds(IGeomNode n)
	{
		return n.getBoundingBox(new AABox());
	}

	/** The handle whose own geometry is a face (not a point) lying at height z. */
	static IHandle faceHandleAt(IGeomNode node, double z)
	{
		List<IHandle> handles = new ArrayList<>();
		node.generateManipHandles(handles::add);
		for (IHandle h : handles)
		{
			AABox b = bounds(h.getGeom());
			// A face handle is flat at height z and has some width in x; points and vertical faces
			// fail one of these checks.
			if (b.getMinZ() == z && b.getMaxZ() == z && b.getMaxX() > b.getMinX())
				return h;
		}
		// fail throws; its generic return type lets it stand as the return value.
		return fail("no face handle at " + z);
	}

	static IGeomNode drag(IHandle h, Point3d from, Point3d to) throws ManipException
	{
		// begin must come before modify and end, and the constraint is asked for at the same start
		// point.
		h.begin(from, h.getConstraint(from));
		assertTrue(h.modify(to) instanceof IGeomNode);
		return (IGeomNode) h.end();
	}

	/** Extrude the top of a moved prism up by 2; move a rectangle along its normal by 1.5. */
	@Test
	void extrudeAndMoveAlongNormal() throws ManipException
	{
		ExtrudedPoly prism = new ExtrudedPoly(PolyUtil.newPoly(new Point3d(0, 0, 0), new Point3d(1, 0, 0),
				new Point3d(1, 1, 0), new Point3d(0, 1, 0)), new Vector3d(0, 0, 1));
		// The unit prism spans z from 0 to 1 and is moved to x from 5 to 6.
		IGeomNode node = GeomNodeUtil.newNode(TransformUtil.translate(5, 0, 0), prism);
		IHandle top = faceHandleAt(node, 1);
		// sideways motion does not count, only the part along the extrusion
		IGeomNode taller = drag(top, new Point3d(5.5, 0.5, 1), new Point3d(7, 0.5, 3));
		assertEquals(new AABox(5, 0, 0, 6, 1, 3), bounds(taller));
		// Dragging the bottom face up by 0.25 shortens the prism from below.
		IGeomNode lower = drag(faceHandleAt(node, 0), new Point3d(5.5, 0.5, 0), new Point3d(5.5, 0.5, 0.25));
		assertEquals(new AABox(5, 0, 0.25, 6, 1, 1), bounds(lower));

		IGeomNode rect = GeomNodeUtil.newNode(new AARectangle(AARectangle.Z, 0, 0, 0, 2, 2, false));
		// The 2x2 rectangle at z=0 is moved flat to z=1.5.
		IGeomNode moved = drag(faceHandleAt(rect, 0), new Point3d(1, 1, 0), new Point3d(1, 1, 1.5));
		assertEquals(new AABox(0, 0, 1.5, 2, 2, 1.5), bounds(moved));
	}

	/** The handle whose geometry's box is the given one. */
	static IHandle handleWithBounds(IGeomNode node, AABox box)
	{
		List<IHandle> handles = new ArrayList<>();
		node.generateManipHandles(handles::add);
		// get() throws when no handle has that box, which fails the test.
		return handles.stream().filter(h -> box.equals(bounds(h.getGeom()))).findFirst().get();
	}

	/**
	 * A centered 0.2 thick, 3 high manifold wall: pulling a side out by 0.05 thickens it by 0.1,
	 * and its top may not come down to its bottom.
	 */
	@Test
	void wallRulesRefuseCollapse() throws ManipException
	{
		IGeomNode wall = GeomNodeUtil.newNode(new WallGeom(new LineSeg(new Point3d(0, 0, 0), new Point3d(4, 0, 0)),
				WallGeom.Alignment.CENTER, 0.2, 3, 1));
		// Center alignment puts half of the 0.2 thickness on each side of the line y=0.
		assertEquals(new AABox(0, -0.1, 0, 4, 0.1, 3), bounds(wall));

		// The side face at y=0.1 spans the wall's full length and height.
		IHandle side = handleWithBounds(wall, new AABox(0, 0.1, 0, 4, 0.1, 3));
		// On a centered wall both sides move, so the thickness becomes 0.2 + 2*0.05 = 0.3.
		assertEquals(new AABox(0, -0.15, 0, 4, 0.15, 3), bounds(drag(side, new Point3d(2, 0.1, 1), new Point3d(2, 0.15, 1))));

		IHandle top = handleWithBounds(wall, new AABox(0, -0.1, 3, 4, 0.1, 3));
		assertEquals(new AABox(0, -0.1, 0, 4, 0.1, 2), bounds(drag(top, new Point3d(2, 0, 3), new Point3d(2, 0, 2))));
		// A new drag on the same handle; reaching z=-1 would put the top below the base at z=0.
		top.begin(new Point3d(2, 0, 3), top.getConstraint(new Point3d(2, 0, 3)));
		assertThrows(ManipException.class, () -> top.modify(new Point3d(2, 0, -1)), "a manifold wall keeps some height");
	}
}
