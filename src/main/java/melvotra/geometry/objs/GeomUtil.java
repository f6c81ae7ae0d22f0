/*
 * Static helpers for geometry objects: breaking geometry into primitives chosen by type,
 * classifying transforms, converting curves and faces into segments, triangles or one indexed
 * mesh, grouping, building Catmull-Rom paths and transforming bounds. Type selection runs through
 * explodeToTypes, which recurses through canExplode and explode. Transform checks run through
 * testTransforms, which recurses into both sides of a ConcatTransform and hands matrix transforms
 * to decompose and getRotation. The class holds no mutable state of its own, only constant index
 * and axis tables.
 */
package melvotra.geometry.objs;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.ISearchVol;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.ConcatTransform;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.MatrixXform;
import melvotra.geometry.objs.transform.MirrorXform;
import melvotra.geometry.objs.transform.RotateXform;
import melvotra.geometry.objs.transform.ScaleXform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TranslateXform;
import melvotra.units.UnitPoint3D;
import melvotra.util.Pair;
import melvotra.util.TriConsumer;
import melvotra.util.theUtil;

public class GeomUtil
{
	/**
	 * Index rotation tables: PLUS1MOD3[i] is (i + 1) % 3, so PLUS1MOD3[2] is 0, and PLUS3MOD4[0]
	 * is 3.
	 */
	public static final int[] PLUS1MOD3 = { 1, 2, 0 };
	public static final int[] PLUS2MOD3 = { 2, 0, 1 };
	public static final int[] PLUS1MOD4 = { 1, 2, 3, 0 };
	public static final int[] PLUS2MOD4 = { 2, 3, 0, 1 };
	public static final int[] PLUS3MOD4 = { 3, 0, 1, 2 };

	/**
	 * The MINUS tables are the same arrays as the PLUS tables, because minus 1 mod 3 equals plus 2
	 * mod 3; for example, MINUS1MOD3[0] is 2.
	 */
	public static final int[] MINUS1MOD3 = PLUS2MOD3;
	public static final int[] MINUS1MOD4 = PLUS3MOD4;
	public static final int[] MINUS2MOD4 = PLUS2MOD4;

	public static List<IPrimitive> explodeToTypes(IGeom geom, int types)
	{
		return explodeToTypes(Arrays.asList(geom), types);
	}

	/**
	 * Type bits follow getPrimClasses. The list is presized from each geometry's getNumPrims
	 * count, and the assert checks that the traversal found exactly that many.
	 */
	public static List<IPrimitive> explodeToTypes(Collection<? extends IGeom> geoms, int types)
	{
		final Class<? extends IPrimitive>[] prims = getPrimClasses(types);
		int numPrims = 0;
		for (final IGeom geom : geoms)
			numPrims += geom.getNumPrims(types);

		final List<IPrimitive> result = new ArrayList<>(numPrims);
		explodeToTypes(geoms, prims, result);

		assert (result.size() == numPrims);
		return result;
	}

	// General selection grouping
	@SafeVarargs
	public static <T extends IPrimitive> List<T> explode(IGeom geom, Class<? extends T>... classes)
	{
		return explode(Arrays.asList(geom), classes);
	}

	/**
	 * Unlike the bit-mask form, this takes any primitive classes and does not presize the list.
	 */
	@SafeVarargs
	public static <T extends IPrimitive> List<T> explode(Collection<? extends IGeom> geoms, Class<? extends T>... classes)
	{
		final ArrayList<T> result = new ArrayList<>();
		explodeToTypes(geoms, classes, result);
		return result;
	}

	/**
	 * Walks depth first and keeps input order. A geometry that matches any class is kept whole and
	 * is not exploded further. A non-matching geometry is replaced by its exploded parts if
	 * canExplode is true, and is otherwise dropped.
	 */
	private static <T extends IPrimitive> void explodeToTypes(Collection<? extends IGeom> geoms, Class<? extends T>[] classes, List<T> out)
	{
		for (final IGeom sub : geoms)
		{
			if (isType(sub, classes))
			{
				@SuppressWarnings("unchecked") // checked by isType
				final T prim = (T) sub;
				out.add(prim);
			} else if (sub.canExplode())
				explodeToTypes(sub.explode(new ArrayList<>()), classes, out);
		}
	}

	/**
	 * Mask 7 counts faces, curves and points together.
	 */
	public static boolean isEmpty(IGeom geom)
	{
		return (geom == EmptyGeom.INSTANCE || geom.getNumPrims(7) == 0);
	}

	// bit 1 = faces, bit 2 = curves, bit 4 = points
	private static Class<? extends IPrimitive>[] getPrimClasses(int types)
	{
		// Only the low three bits are used. The array is sized to the number of set bits, so types
		// 5 gives {IFace, Point} and types 0 gives an empty array, which makes every exploding
		// call return nothing.
		final int t = (types & 7);
		@SuppressWarnings("unchecked")
		final Class<? extends IPrimitive>[] prims = new Class[Integer.bitCount(t)];
		int i = 0;
		if ((t & 1) != 0)
			prims[i++] = IFace.class;
		if ((t & 2) != 0)
			prims[i++] = ICurve.class;
		if ((t & 4) != 0)
			prims[i++] = Point.class;
		return prims;
	}

	/**
	 * Copies len elements so that dst[dstPos + i] is src[srcPos + len - 1 - i]; with src {a, b, c}
	 * and len 3, dst receives {c, b, a}.
	 */
	public static <T> void reverse(@SuppressWarnings("unchecked") T[] src, int srcPos, @SuppressWarnings("unchecked") T[] dst, int dstPos, int len)
	{
		for (int i = 0, k = srcPos + len - 1; i < len; ++i, --k)
			dst[dstPos + i] = src[k];
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] reverse(T[] in, Class<T> elementType)
	{
		// Array.newInstance builds an array whose runtime element type is elementType, which a
		// generic T[] cannot be created as directly.
		final T[] result = (T[]) Array.newInstance(elementType, in.length);
		GeomUtil.reverse(in, 0, result, 0, in.length);
		return result;
	}

	/**
	 * Returns true if o is an instance of any listed class. It returns false when no classes are
	 * given, and false for a null o because Class.isInstance(null) is false.
	 */
	public static boolean isType(Object o, @SuppressWarnings("rawtypes") Class... s)
	{
		for (int i = 0; i < s.length; ++i)
			if (s[i].isInstance(o))
				return true;
		return false;
	}

	@Deprecated
	public static IPolygon newPoly(Point3d[] points)
	{
		return PolyUtil.newPoly(points);
	}

	@Deprecated
	public static IPolygon newPoly(Point3d[] boundary, int[] loopOffsets)
	{
		return PolyUtil.newPoly(boundary, loopOffsets);
	}

	@Deprecated
	public static IPolygon newPoly(Point3d[][] loops)
	{
		return PolyUtil.newPoly(loops);
	}

	@Deprecated
	public static boolean polysEqual(IPolygon p, IPolygon q)
	{
		return PolyUtil.polysEqual(p, q);
	}

	/**
	 * True only when every bit of grouping is also set in types: types 3 with grouping 2 gives
	 * true, types 1 with grouping 3 gives false, and grouping 0 always gives true.
	 */
	public static boolean test(int types, int grouping)
	{
		return (types & grouping) == grouping;
	}

	/**
	 * The per-transform structure is tried first, then the combined matrix, so a chain whose
	 * pieces fail one by one still passes when its matrix qualifies.
	 */
	public static boolean isTranslateScaleOnly(TransformInfo info, double tol)
	{
		if (isTranslateScaleOnly(info.xform, tol))
			return true;

		if (isTranslateScaleOnly(info.getMatrix(), tol))
			return true;

		return false;
	}

	public static boolean isTranslateScaleOnly(ITransform xform, double tolerance)
	{
		// Translations always pass. Mirrors and rotations pass only when they are the identity.
		// Scales pass when no factor is negative. Matrix transforms are tested through the
		// Matrix4d overload, any other type passes only when it is the identity, and both sides of
		// a concatenation must pass.
		return testTransforms(xform, x -> true, x -> x.isIdentity(), x -> x.isIdentity(), x -> x.x >= 0 && x.y >= 0 && x.z >= 0,
				x -> isTranslateScaleOnly(x.xform, tolerance), t -> t.isIdentity());
	}

	/**
	 * The tolerance is not used here. Off-diagonal and bottom-row entries must be exactly zero and
	 * the diagonal strictly positive, so a zero scale factor fails here even though the ScaleXform
	 * branch above accepts it. The translation column m03, m13, m23 is not checked, so any
	 * translation is allowed.
	 */
	public static boolean isTranslateScaleOnly(Matrix4d matrix, double tolerance)
	{
		return (matrix.m00 > 0 && matrix.m01 == 0 && matrix.m02 == 0 &&
				matrix.m10 == 0 && matrix.m11 > 0 && matrix.m12 == 0 &&
				matrix.m20 == 0 && matrix.m21 == 0 && matrix.m22 > 0 &&
				matrix.m30 == 0 && matrix.m31 == 0 && matrix.m32 == 0 && matrix.m33 > 0);
	}

	/**
	 * Uses the same two-stage fallback as isTranslateScaleOnly, first the structure and then the
	 * combined matrix.
	 */
	public static boolean isAxisAligned(TransformInfo info, double tolerance)
	{
		if (isAxisAligned(info.xform, tolerance))
			return true;

		if (isAxisAligned(info.getMatrix(), tolerance))
			return true;

		return false;
	}

	public static boolean isAxisAligned(ITransform xform, double tolerance)
	{
		// Each concrete transform type goes to its own overload below. Any other type passes only
		// when it is the identity.
		return testTransforms(xform, x -> isAxisAligned(x, tolerance), x -> isAxisAligned(x, tolerance), x -> isAxisAligned(x, tolerance),
				x -> isAxisAligned(x, tolerance), x -> isAxisAligned(x, tolerance), t -> t.isIdentity());
	}

	/**
	 * Translation and scale never turn an axis direction, so both always pass.
	 */
	public static boolean isAxisAligned(TranslateXform xform, @SuppressWarnings("unused") double tolerance)
	{
		return true;
	}

	public static boolean isAxisAligned(ScaleXform xform, @SuppressWarnings("unused") double tolerance)
	{
		return true;
	}

	public static boolean isAxisAligned(MatrixXform xform, double tolerance)
	{
		return isAxisAligned(xform.xform, tolerance);
	}

	public static boolean isAxisAligned(MirrorXform xform, double tolerance)
	{
		// The mirror passes when the plane's x, y, z components lie along a single axis.
		return isAxisAligned(xform.plane, tolerance);
	}

	public static boolean isAxisAligned(RotateXform xform, double tolerance)
	{
		return isAxisAligned(xform.getAxisAngle(), tolerance);
	}

	public static boolean isAxisAligned(ConcatTransform xform, double tolerance)
	{
		// Both sides must pass; the left side is tested first and short-circuits.
		return isAxisAligned(xform.left, tolerance) && isAxisAligned(xform.right, tolerance);
	}

	public static boolean isAxisAligned(Plane3d plane, double tolerance)
	{
		return isAxisAligned(plane.x, plane.y, plane.z, tolerance);
	}

	public static boolean isAxisAligned(Vector3d vector, double tolerance)
	{
		return isAxisAligned(vector.x, vector.y, vector.z, tolerance);
	}

	public static boolean isAxisAlignedAxis(AxisAngle4d rotation, double tolerance)
	{
		return isAxisAligned(rotation.x, rotation.y, rotation.z, tolerance);
	}

	// tolerance is relative to the dominant component
	public static boolean isAxisAligned(double x, double y, double z, double tolerance)
	{
		// The strictly largest magnitude decides the axis, and the other two must not exceed
		// tolerance times it. For (1, 0.001, 0) with tolerance 0.01, x dominates and 0.001 ≤ 0.01,
		// so the result is true. A tie such as (1, 1, 0), or the zero vector, falls to the final
		// else and gives false.
		final double ax = Math.abs(x);
		final double ay = Math.abs(y);
		final double az = Math.abs(z);

		// x direction
		if (ax > ay && ax > az)
		{
			if (ay > ax * tolerance || az > ax * tolerance)
				return false;
		} else if (ay > ax && ay > az)
		// y direction
		{
			if (ax > ay * tolerance || az > ay * tolerance)
				return false;
		} else if (az > ax && az > ay)
		// z direction
		{
			if (ax > az * tolerance || ay > az * tolerance)
				return false;
		} else
			return false;

		return true;
	}

	/**
	 * The axis must be axis aligned, and the angle must be a whole number of quarter turns. An
	 * angle of π gives num 2 and a difference of 0, so it passes; an angle of 0.8 gives num ≈
	 * 0.509, rint 1 and a difference of ≈ 0.49, so it fails at small tolerances.
	 */
	public static boolean isAxisAligned(AxisAngle4d rotation, double tolerance)
	{
		if (!isAxisAlignedAxis(rotation, tolerance))
			return false;

		final double num = Math.abs(rotation.angle / (Math.PI / 2));
		return theUtil.eq0(num - Math.rint(num), tolerance);
	}

	public static boolean isAxisAligned(Matrix4d matrix, double tolerance)
	{
		// pretty much ignore special cases right now...
		if (matrix.m00 == 0 || matrix.m11 == 0 || matrix.m22 == 0)
			return true;

		final AxisAngle4d rot = getRotation(matrix);
		if (rot == null) // matrix is not rotate-only so check failed
			return false;

		// otherwise check the rotation
		if (rot.angle == 0) // identity/scale-only case
			return true;
		// otherwise check axis angle for rotation
		return isAxisAligned(rot, tolerance);
	}

	/**
	 * Pairs each boundary curve with the index of its face in the exploded face list. The index i
	 * advances even for a skipped null face, so the numbers stay aligned with that list. The
	 * initial capacity counts faces, not curves, so it is only a size hint. tmp is cleared and
	 * reused for each face.
	 */
	public static List<Pair<ICurve, Integer>> getFaceOutlines(IGeom geom)
	{
		final List<ICurve> tmp = new ArrayList<>();
		final List<Pair<ICurve, Integer>> result = new ArrayList<>(geom.getNumPrims(1));
		final List<IPrimitive> faces = explodeToTypes(geom, 1);
		for (int i = 0; i < faces.size(); ++i)
		{
			final IFace f = (IFace) faces.get(i);
			if (f == null)
				continue;
			tmp.clear();
			f.getBoundary(tmp);
			for (final ICurve c : tmp)
				result.add(new Pair<>(c, i));
		}
		return result;
	}

	@Deprecated
	public static void getBoundary(List<ICurve> outList, IPolygon poly)
	{
		PolyUtil.getBoundary(outList, poly);
	};

	@Deprecated
	public static Point3d[] getAllVerts(IPolygon poly)
	{
		return PolyUtil.getAllVerts(poly, false);
	}

	@Deprecated
	public static Point3d[][] getLoops(IPolygon poly)
	{
		return PolyUtil.getLoops(poly, false);
	}

	@Deprecated
	public static int[] getLoopOffsets(IPolygon poly)
	{
		return PolyUtil.getLoopOffsets(poly, false);
	}

	/**
	 * Replaces each GeomGroup by its children recursively, depth first, so nested groups vanish.
	 * Every non-group geometry is appended as is.
	 */
	public static void flatten(IGeom geom, List<IGeom> out)
	{
		if (geom instanceof GeomGroup)
		{
			final GeomGroup group = (GeomGroup) geom;
			for (final IGeom child : group.children)
				flatten(child, out);
		} else
			out.add(geom);
	}

	public static List<IGeom> flatten(IGeom geom)
	{
		final List<IGeom> geoms = new ArrayList<>();
		flatten(geom, geoms);
		return geoms;
	}

	public static boolean isZRotation(RotateXform xform, double tolerance)
	{
		return isZRotation(xform.getAxisAngle(), tolerance);
	}

	/**
	 * True when the angle is near zero about any axis, or when the axis has x and y near zero and
	 * z not near zero.
	 */
	public static boolean isZRotation(AxisAngle4d axisAngle, double tolerance)
	{
		return theUtil.eq0(axisAngle.angle, tolerance) ||
				theUtil.eq0(axisAngle.x, tolerance) && theUtil.eq0(axisAngle.y, tolerance) && !theUtil.eq0(axisAngle.z, tolerance);
	}

	public static boolean testTransforms(ITransform xform, Predicate<TranslateXform> x, Predicate<MirrorXform> m, Predicate<RotateXform> r,
			Predicate<ScaleXform> s, Predicate<MatrixXform> z, Predicate<ITransform> other)
	{
		// Branches are tested in this order, so a class that would match more than one branch
		// takes the first. MatrixXform is checked before the mirror, rotate and scale branches. A
		// concatenation needs both sides to pass, and the other predicate never sees a
		// ConcatTransform itself, only its non-matching leaves.
		if (xform instanceof TranslateXform)
			return x.test((TranslateXform) xform);
		else if (xform instanceof MatrixXform)
			return z.test((MatrixXform) xform);
		else if (xform instanceof MirrorXform)
			return m.test((MirrorXform) xform);
		else if (xform instanceof RotateXform)
			return r.test((RotateXform) xform);
		else if (xform instanceof ScaleXform)
			return s.test((ScaleXform) xform);
		else if (xform instanceof ConcatTransform)
		{
			final ConcatTransform cxform = (ConcatTransform) xform;
			return testTransforms(cxform.left, x, m, r, s, z, other) && testTransforms(cxform.right, x, m, r, s, z, other);
		} else
			return other.test(xform);
	}

	// matrix transforms are decomposed into translate, rotate and scale parts
	public static boolean testTransforms(ITransform xform, Predicate<TranslateXform> x, Predicate<MirrorXform> m, Predicate<RotateXform> r,
			Predicate<ScaleXform> s, Predicate<ITransform> other)
	{
		// After decomposition only translate, rotate and scale parts exist, so the mirror
		// predicate plays no part for matrix transforms.
		return testTransforms(xform, x, m, r, s, z -> testTransforms(z.xform, x, r, s), other);
	}

	public static boolean testTransforms(Matrix4d matrix, Predicate<TranslateXform> x, Predicate<RotateXform> r, Predicate<ScaleXform> s)
	{
		// A one-element array lets the lambdas bump a counter. Each callback throws
		// CancellationException on the first failing predicate to stop decompose early. The result
		// is true only if all three parts were reached and passed; decompose returns without later
		// callbacks when getRotation gives null or a scale is NaN, which leaves count below 3.
		final int[] count = { 0 };
		try
		{
			decompose(matrix, 0.0, v -> { ++count[0]; if (!x.test(new TranslateXform(v.x, v.y, v.z))) throw new CancellationException(); }, a -> {
				++count[0]; if (!r.test(new RotateXform(a))) throw new CancellationException();
			}, v -> { ++count[0]; if (!s.test(new ScaleXform(v.x, v.y, v.z))) throw new CancellationException(); });
		} catch (final CancellationException e)
		{
			return false;
		}

		return (count[0] == 3);
	}

	/**
	 * The translation comes from the last column and is always reported first, even if later steps
	 * stop. The rotation comes from getRotation, and nothing more is reported when it is null.
	 * Scale divides each upper-left entry by the matching rotation-matrix entry. For diag(2, 2,
	 * 2), the rotation is the identity, each column gives (2, 0, 0)-like ratios, and the reported
	 * scale is (2, 2, 2).
	 */
	public static void decompose(Matrix4d matrix, double tolerance, Consumer<Vector3d> translation, Consumer<AxisAngle4d> rotation,
			Consumer<Vector3d> scale)
	{
		if (translation != null)
			translation.accept(new Vector3d(matrix.m03, matrix.m13, matrix.m23));

		// Skips the rotation work when neither rotation nor scale is wanted.
		if (scale == null && rotation == null)
			return;

		final AxisAngle4d rot = getRotation(matrix);
		if (rot == null)
			return;

		if (rotation != null)
			rotation.accept(rot);

		if (scale != null)
		{
			final Matrix4d rmatrix = new Matrix4d();
			rmatrix.setIdentity();
			rmatrix.setRotation(rot);

			// A zero entry in the rotation matrix yields 0 rather than a division by zero. Each
			// column then gives one axis scale, with x from column 0, y from column 1 and z from
			// column 2.
			final double m00 = (rmatrix.m00 == 0 ? 0 : matrix.m00 / rmatrix.m00);
			final double m10 = (rmatrix.m10 == 0 ? 0 : matrix.m10 / rmatrix.m10);
			final double m20 = (rmatrix.m20 == 0 ? 0 : matrix.m20 / rmatrix.m20);
			final double m01 = (rmatrix.m01 == 0 ? 0 : matrix.m01 / rmatrix.m01);
			final double m11 = (rmatrix.m11 == 0 ? 0 : matrix.m11 / rmatrix.m11);
			final double m21 = (rmatrix.m21 == 0 ? 0 : matrix.m21 / rmatrix.m21);
			final double m02 = (rmatrix.m02 == 0 ? 0 : matrix.m02 / rmatrix.m02);
			final double m12 = (rmatrix.m12 == 0 ? 0 : matrix.m12 / rmatrix.m12);
			final double m22 = (rmatrix.m22 == 0 ? 0 : matrix.m22 / rmatrix.m22);

			final double sx = getScale(m00, m10, m20, tolerance);
			final double sy = getScale(m01, m11, m21, tolerance);
			final double sz = getScale(m02, m12, m22, tolerance);
			if (Double.isNaN(sx) || Double.isNaN(sy) || Double.isNaN(sz))
				return;

			scale.accept(new Vector3d(sx, sy, sz));
		}
	}

	// returns NaN if the non-zero components disagree
	private static double getScale(double x, double y, double z, double tol)
	{
		// The zero test uses the caller's tol (0 when called from testTransforms), while agreement
		// between non-zero values uses the fixed 1e-5. For example, (2, 0, 2.000001) gives 2, (2,
		// 0, 3) gives NaN, and (0, 0, 0) gives 0.
		final boolean x0 = theUtil.eq0(x, tol);
		final boolean y0 = theUtil.eq0(y, tol);
		final boolean z0 = theUtil.eq0(z, tol);

		if (x0 && y0 && z0)
			return 0.0;
		if (x0 && y0)
			return z;
		if (x0 && z0)
			return y;
		if (y0 && z0)
			return x;

		final double tol2 = 1e-5;
		if (x0)
		{
			if (theUtil.eq(y, z, tol2))
				return y;
			return Double.NaN;
		} else if (y0)
		{
			if (theUtil.eq(x, z, tol2))
				return x;
			return Double.NaN;
		} else if (z0)
		{
			if (theUtil.eq(x, y, tol2))
				return x;
			return Double.NaN;
		}

		if (theUtil.eq(x, y, tol2) && theUtil.eq(x, z, tol2))
			return x;

		return Double.NaN;
	}

	// returns null if the matrix is not rotate-only
	public static AxisAngle4d getRotation(Matrix4d matrix)
	{
		final AxisAngle4d result = new AxisAngle4d();
		// AxisAngle4d.set reads the rotation part of the matrix. When it leaves the default axis
		// (0, 1, 0) with angle 0, the matrix is then examined as a possible diagonal sign pattern.
		result.set(matrix);

		// if result is default
		if (result.x == 0 && result.y == 1 && result.z == 0 && result.angle == 0)
		{
			// check for scale-only (sign intended)
			final double xscale = Math.signum(matrix.m00);
			final double yscale = Math.signum(matrix.m11);
			final double zscale = Math.signum(matrix.m22);
			// if any scale is zero
			if (xscale == 0 || yscale == 0 || zscale == 0)
				return null;
			// if not scale-only (not rotate-only)
			if (!theUtil.eq0(matrix.m01, 0.000000000001) || !theUtil.eq0(matrix.m10, 0.000000000001) || !theUtil.eq0(matrix.m20, 0.000000000001) ||
					!theUtil.eq0(matrix.m02, 0.000000000001) || !theUtil.eq0(matrix.m21, 0.000000000001) || !theUtil.eq0(matrix.m12, 0.000000000001))
				return null;

			// Two matching signs against a third become a half-turn about an axis. Signs (1, -1,
			// -1) take the first branch, a π rotation about x. Signs (1, 1, -1) take the third
			// branch, a π rotation about z. All equal signs give angle 0 about z.
			if (xscale != yscale && yscale == zscale)
				result.set(1, 0, 0, Math.PI);
			else if (xscale != yscale && xscale == zscale)
				result.set(0, 1, 0, Math.PI);
			else if (xscale == yscale && yscale != zscale)
				result.set(0, 0, 1, Math.PI);
			else
				// identity
				result.set(0, 0, 1, 0);
		}
		return result;
	}

	/** The point transformed by the matrix, in the point's own unit. */
	public static UnitPoint3D xform(Matrix4d matrix, UnitPoint3D p)
	{
		return new UnitPoint3D(Util3D.xform(matrix, new Point3d(p.x(), p.y(), p.z())), p.getUnit());
	}

	/** {per-axis minimum, per-axis maximum} of two points, in a's unit. */
	public static UnitPoint3D[] rectify(UnitPoint3D a, UnitPoint3D b)
	{
		// Both points are converted into a's unit before Util3D.rectify, so b's unit is dropped
		// from the result.
		Point3d min = a.getPoint3dValue(a.getUnit()), max = b.getPoint3dValue(a.getUnit());
		Util3D.rectify(min, max);
		return new UnitPoint3D[] { new UnitPoint3D(min, a.getUnit()), new UnitPoint3D(max, a.getUnit()) };
	}

	public static Point3d[] xformVerts(Point3d[] verts, Matrix4d matrix)
	{
		// Builds a new array in which result[i] is verts[i] mapped through the matrix.
		final Point3d[] result = new Point3d[verts.length];
		for (int i = 0; i < verts.length; ++i)
			result[i] = Util3D.xform(matrix, verts[i]);
		return result;
	}

	/**
	 * Picks the axis with the largest absolute dot product, and the sign of that product picks the
	 * positive or negative vector. The strict > keeps the first axis on a tie. For (0.2, -0.9,
	 * 0.1) the dots are 0.2, -0.9 and 0.1, so the result is Y negative. A zero vector never
	 * updates maxi and returns X negative.
	 */
	public static Vector3d getClosestAxis(Vector3d v)
	{
		double max = 0;
		int maxi = -1;

		final Vector3d[] axisVecs = { GeomConstants.VEC3D_XPOS, GeomConstants.VEC3D_YPOS, GeomConstants.VEC3D_ZPOS };
		for (int i = 0; i < axisVecs.length; ++i)
		{
			final double dot = v.dot(axisVecs[i]);
			if (Math.abs(dot) > Math.abs(max))
			{
				max = dot;
				maxi = i;
			}
		}
		if (maxi == -1)
			return GeomConstants.VEC3D_XNEG;

		if (max < 0)
			switch (maxi)
			{
				case 0:
					return GeomConstants.VEC3D_XNEG;
				case 1:
					return GeomConstants.VEC3D_YNEG;
				case 2:
					return GeomConstants.VEC3D_ZNEG;
			}

		return axisVecs[maxi];
	}

	/**
	 * The six unit axis vectors ordered -X, +X, -Y, +Y, -Z, +Z, so axis k has its negative at
	 * index 2k and its positive at 2k + 1.
	 */
	public static final Vector3d[] AXIS_VECS = { new Vector3d(-1, 0, 0), new Vector3d(1, 0, 0), new Vector3d(0, -1, 0), new Vector3d(0, 1, 0),
			new Vector3d(0, 0, -1), new Vector3d(0, 0, 1) };

	public static List<LineSeg> getLineSegs(double tolerance, ICurve... curves)
	{
		return getLineSegs(tolerance, Arrays.asList(curves));
	}

	/**
	 * Reads each curve's segment mesh two indices at a time, and each pair becomes one segment.
	 * The points passed to LineSeg are the mesh's own vertex objects.
	 */
	public static List<LineSeg> getLineSegs(double tolerance, Collection<? extends ICurve> curves)
	{
		final List<LineSeg> result = new ArrayList<>();
		for (final ICurve c : curves)
		{
			final Mesh mesh = c.getSegments(tolerance);
			for (int i = 0; i < mesh.indices.length;)
			{
				final Point3d a = mesh.vertices[mesh.indices[i++]];
				final Point3d b = mesh.vertices[mesh.indices[i++]];
				result.add(new LineSeg(a, b));
			}
		}
		return result;
	}

	public static List<LineSeg> convertToLineSegs(double angleTolerance, IGeom geom)
	{
		return convertToLineSegs(angleTolerance, Arrays.asList(geom));
	}

	public static List<LineSeg> convertToLineSegs(double angleTolerance, Collection<? extends IGeom> geoms)
	{
		// Type bit 2 selects curves, and filter keeps the ICurve instances. angleTolerance is
		// passed on as the segmenting tolerance.
		return getLineSegs(angleTolerance, theUtil.filter(explodeToTypes(geoms, 2), ICurve.class));
	}

	public static List<Triangle> convertToTriangles(double angleTolerance, IGeom geom)
	{
		return convertToTriangles(angleTolerance, Arrays.asList(geom));
	}

	public static List<Triangle> convertToTriangles(double angleTolerance, Collection<? extends IGeom> geoms)
	{
		return getTriangles(angleTolerance, theUtil.filter(explodeToTypes(geoms, 1), IFace.class));
	}

	/**
	 * Returns one mesh plus an operator mapping each triangle index to the index of the face it
	 * came from. A Mesh input is returned unchanged with an identity map.
	 */
	public static Pair<Mesh, IntUnaryOperator> convertToMesh(double tol, IGeom geom, IElemSource<Orient> orientSrc)
	{
		if (geom instanceof Mesh)
			return new Pair<>((Mesh) geom, x -> x);

		// Vertices are merged by Point3d value equality. mapFn returns the map's size at insertion
		// time, so indices follow first appearance. For triangles (A, B, C) and (C, B, D), the
		// vertices become A0, B1, C2, D3 and the indices become 0, 1, 2, 2, 1, 3.
		final Map<Point3d, Integer> lookup = new LinkedHashMap<>();
		final Function<Point3d, Integer> mapFn = x -> lookup.size();

		final List<Integer> indices = new ArrayList<>();
		final List<Integer> faceMapping = new ArrayList<>();

		// When ccw is false, each triangle's winding is flipped by emitting p3, p2, p1.
		// faceMapping gains one entry per triangle, so its length equals indices.size() / 3.
		final TriConsumer<Mesh, Boolean, Integer> shellConsumer = (mesh, ccw, faceIdx) -> {
			final TriConsumer<Point3d, Point3d, Point3d> triConsumer;
			if (ccw)
				triConsumer = (p1, p2, p3) -> {
					indices.add(lookup.computeIfAbsent(p1, mapFn));
					indices.add(lookup.computeIfAbsent(p2, mapFn));
					indices.add(lookup.computeIfAbsent(p3, mapFn));
				};
			else
				triConsumer = (p1, p2, p3) -> {
					indices.add(lookup.computeIfAbsent(p3, mapFn));
					indices.add(lookup.computeIfAbsent(p2, mapFn));
					indices.add(lookup.computeIfAbsent(p1, mapFn));
				};

			for (int i = 0; i < mesh.indices.length;)
			{
				final Point3d p1 = mesh.vertices[mesh.indices[i++]];
				final Point3d p2 = mesh.vertices[mesh.indices[i++]];
				final Point3d p3 = mesh.vertices[mesh.indices[i++]];
				triConsumer.accept(p1, p2, p3);
				faceMapping.add(faceIdx);
			}
		};

		final List<IPrimitive> faces = GeomUtil.explodeToTypes(geom, 1);
		// The orientation iterator is advanced once per face in exploded order, so it must supply
		// at least as many entries as there are faces. Each face's orientation flag is passed into
		// triangulate, and the boolean that triangulate returns is the one used for winding.
		final Iterator<Orient> orientIt = orientSrc.getPerPrimIterator();

		int faceIdx = 0;
		for (final IFace face : theUtil.filter(faces, IFace.class))
		{
			final Pair<Mesh, Boolean> meshData = face.triangulate(tol, orientIt.next().isCCW());
			shellConsumer.accept(meshData.v1, meshData.v2, faceIdx++);
		}

		// With no triangles, an empty mesh with an identity map is returned. The non-empty mesh
		// gets flag 4 when the input geometry is not a shell.
		if (indices.isEmpty())
		{
			final Mesh emptyMesh = new Mesh(new Point3d[0], new int[0], (byte) 2);
			return new Pair<>(emptyMesh, (int i) -> i);
		} else
		{
			int flags = 0;
			if (!geom.isShell())
				flags |= 4;
			final Mesh mesh = new Mesh(theUtil.toArray(lookup.keySet(), Point3d.class), theUtil.toIntArray(indices), (byte) 2, flags);
			final int[] inverseMapping = theUtil.toIntArray(faceMapping);
			// With two triangles from face 0 and one from face 1, inverseMapping is [0, 0, 1].
			return new Pair<>(mesh, (int i) -> inverseMapping[i]);
		}
	}

	public static List<Triangle> getTriangles(double tolerance, IFace... faces)
	{
		return getTriangles(tolerance, Arrays.asList(faces));
	}

	/**
	 * Each face's triangulation is read three indices at a time, and each triple becomes one
	 * Triangle of the mesh's vertex objects.
	 */
	public static List<Triangle> getTriangles(double tolerance, Collection<? extends IFace> faces)
	{
		final List<Triangle> result = new ArrayList<>();
		for (final IFace f : faces)
		{
			final Mesh mesh = f.triangulate(tolerance);
			for (int i = 0; i < mesh.indices.length;)
			{
				final Point3d a = mesh.vertices[mesh.indices[i++]];
				final Point3d b = mesh.vertices[mesh.indices[i++]];
				final Point3d c = mesh.vertices[mesh.indices[i++]];
				result.add(new Triangle(a, b, c));
			}
		}
		return result;
	}

	/**
	 * No arguments give EmptyGeom.INSTANCE, and a single argument is returned itself rather than
	 * wrapped, so a GeomGroup is only built for two or more.
	 */
	public static IGeom group(IGeom... geom)
	{
		if (geom.length == 0)
			return EmptyGeom.INSTANCE;
		else if (geom.length == 1)
			return geom[0];
		return new GeomGroup(Arrays.asList(geom));
	}

	public static IGeom group(Collection<? extends IGeom> geom)
	{
		if (geom.isEmpty())
			return EmptyGeom.INSTANCE;
		else if (geom.size() == 1)
			return geom.iterator().next();
		return new GeomGroup(geom);
	}

	/**
	 * An input that is already a SolidGeom is returned as is rather than wrapped again.
	 */
	public static SolidGeom solidify(IGeom input)
	{
		if (input instanceof SolidGeom)
			return (SolidGeom) input;

		return new SolidGeom(input);
	}

	/**
	 * Explodes to the chosen type bits and regroups, so one surviving primitive comes back
	 * unwrapped and none gives EmptyGeom.
	 */
	public static IGeom filter(IGeom geom, int primTypes)
	{
		return GeomUtil.group(GeomUtil.explodeToTypes(geom, primTypes));
	}

	/**
	 * Each span from point i to point i + 1 uses the neighbouring points as outer controls p0 and
	 * p3. For an open path A, B, C, the spans are (A, A, B, C) and (A, B, C, C), with the ends
	 * repeated. With loopback the neighbours wrap: the spans are (C, A, B, C) and (A, B, C, A),
	 * plus a closing span (B, C, A, B). With exactly two points, the result is a straight LineSeg
	 * even when loopback is set.
	 */
	public static ICurve generatePathCatmullRom(List<Point3d> points, boolean loopback, CatmullRomSplineType type)
	{
		assert (points.size() >= 2);
		if (points.size() == 2)
			return new LineSeg(points.get(0), points.get(1));

		final Point3d pointFirst, pointLast;
		if (loopback)
		{
			pointFirst = points.get(points.size() - 1);
			pointLast = points.get(0);
		} else
		{
			pointFirst = points.get(0);
			pointLast = points.get(points.size() - 1);
		}

		final int curveCount = (loopback ? points.size() : points.size() - 1);
		final ICurve[] curves = new ICurve[curveCount];

		Point3d p0 = pointFirst;
		for (int i = 0; i < points.size() - 1; ++i)
		{
			final Point3d p1 = points.get(i);
			final Point3d p2 = points.get(i + 1);
			final Point3d p3 = (i == points.size() - 2 ? pointLast : points.get(i + 2));

			curves[i] = new CatmullRomSpline(type, p0, p1, p2, p3);
			p0 = p1;
		}

		if (loopback)
		{
			final Point3d p1 = pointFirst;
			final Point3d p2 = pointLast;
			final Point3d p3 = points.get(1);
			curves[curveCount - 1] = new CatmullRomSpline(type, p0, p1, p2, p3);
		}

		return new PolyCurve(curves);
	}

	public static AABox getTransformedBounds(TransformInfo xform, IGeom geom, AABox out)
	{
		// The geometry reports its bounds into the transforming wrapper, which forwards them into
		// out, and the filled out is returned.
		geom.getBoundingBox(getBoundsTransformer(xform, out));
		return out;
	}

	public static AABox getBoundsTransformer(TransformInfo xform, AABox box)
	{
		// The identity returns the target box itself. Otherwise an AABox wrapper forwards every
		// added box and point into box after applying the matrix, and the wrapper's own extent is
		// never filled.
		if (xform.isIdentity())
			return box;

		final Matrix4d matrix = xform.getMatrix();
		return new AABox() {
			private static final long serialVersionUID = 1L;

			@Override
			public void add(AABox b)
			{
				box.add(b.transform(matrix));
			}

			@Override
			public void add(ISearchVol b)
			{
				assert (false);
				box.add(b);
			}

			@Override
			public void addPoint(double x, double y, double z)
			{
				// super inefficient!
				final Point3d p = new Point3d(x, y, z);
				// Matrix4d.transform on a Point3d applies the translation too, so each reported
				// point lands at its transformed position in box.
				matrix.transform(p);
				box.addPoint(p.x, p.y, p.z);
			}
		};
	}
}
