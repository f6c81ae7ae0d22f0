/*
 * Checks composed transforms against worked points. It also checks the inverse, how normals move
 * under uneven scaling, and mirroring. Finally it checks which transforms the IDOF freedom levels
 * accept and the matrix-based tests in GeomUtil.
 */
package melvotra.geometry.objs.transform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.NoninvertibleTransformException;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IDOF;

class TransformTest
{
	/** scale, then rotate 90 degrees about z, then translate; inverse; mirror and the rules on it. */
	@Test
	void composeInvertMirror() throws NoninvertibleTransformException
	{
		// Scaling acts first, then rotation, then translation. (1, 0, 0) scales to (2, 0, 0),
		// turns to (0, 2, 0) and moves to (1, 4, 3).
		ITransform t = TransformUtil.translate(1, 2, 3)
				.concatenate(TransformUtil.rotate(0, 0, 1, Math.PI / 2))
				.concatenate(TransformUtil.scale(2, 2, 2));
		TransformInfo info = t.getInfo();
		Point3d p = info.getTransformer().transformNew(new Point3d(1, 0, 0));
		assertTrue(p.epsilonEquals(new Point3d(1, 4, 3), 1e-12), p.toString());
		// Only the scale changes volume: 2 × 2 × 2 = 8.
		assertEquals(8, info.getDeterminant(), 1e-12);
		assertFalse(info.hasNegativeScale());

		Point3d back = t.invert().getInfo().getTransformer().transformNew(p);
		assertTrue(back.epsilonEquals(new Point3d(1, 0, 0), 1e-12));

		// normals stay perpendicular under a non-uniform scale
		ITransform squash = TransformUtil.scale(1, 4, 1);
		// The vector overload maps (1, 1, 0) as a normal, to a multiple of (1, 1/4, 0). The
		// tangent point (1, -1, 0) maps to (1, -4, 0), and 1 - 1 gives a zero dot product.
		Vector3d n = squash.getTransformer().transformNew(new Vector3d(1, 1, 0));
		Vector3d along = new Vector3d(squash.getTransformer().transformNew(new Point3d(1, -1, 0)));
		assertEquals(0, n.dot(along), 1e-12);

		// The plane (1, 0, 0, 0) is x = 0, so the mirror only negates x.
		TransformInfo mirror = TransformUtil.mirror(new Plane3d(1, 0, 0, 0)).getInfo();
		assertTrue(mirror.getTransformer().transformNew(new Point3d(3, 1, 1)).epsilonEquals(new Point3d(-3, 1, 1), 1e-12));
		assertTrue(mirror.hasNegativeScale());
		assertFalse(mirror.isAccepted(IDOF.NONE), "no mirroring without rotation freedom");
		assertTrue(mirror.isAccepted(IDOF.ALIGNED));
		assertTrue(TransformUtil.rotate(0, 0, 1, Math.PI / 2).getInfo().isAccepted(IDOF.ALIGNED));
		// A quarter turn keeps the axes aligned, but 0.3 radians does not.
		assertFalse(TransformUtil.rotate(0, 0, 1, 0.3).getInfo().isAccepted(IDOF.ALIGNED));
		// A zero y scale flattens space, so no inverse exists.
		assertThrows(NoninvertibleTransformException.class, () -> TransformUtil.scale(1, 0, 1).invert());

		// a matrix transform is checked by its matrix; two quarter turns make an aligned half turn
		assertTrue(GeomUtil.isTranslateScaleOnly(new MatrixXform(Util.translateMat(1, 2, 3)), 1e-9));
		ITransform quarter = TransformUtil.rotate(0, 0, 1, Math.PI / 2);
		assertTrue(GeomUtil.isAxisAligned(quarter.concatenate(quarter), 1e-9));
	}
}
