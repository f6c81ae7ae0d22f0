/*
 * Represents an axis-aligned box by two corner points, a packed swizzle and a winding flag, and
 * answers the generic geometry operations for it. The swizzle records which face name each of the
 * six face slots currently carries. getIndexToNameFaceOrder and getNameToIndexFaceOrder turn it
 * into lookup arrays that meshing, picking and the face handles share. A transform that keeps axis
 * alignment, with type retention requested, yields a new box with an updated swizzle and winding.
 * Other transforms, and explode, find and getAll, go through a quad mesh that toMesh builds on
 * demand. Picking answers face, edge and vertex queries from the corners, and generateManipHandles
 * exposes corner and face handles that edit copies through SettableBox.
 */
package melvotra.geometry.objs;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Consumer;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.theUtil;

public class AABoxGeom implements IManipulatable, IGeom
{
	private static final long serialVersionUID = 1L;

	/**
	 * Face names, also used as coordinate slots in SettableBox. Even values are minimum sides and
	 * odd values are maximum sides, so oppositeix pairs them as 0/1, 2/3 and 4/5.
	 */
	public static final int
		MIN_X = 0,
		MAX_X = 1,
		MIN_Y = 2,
		MAX_Y = 3,
		MIN_Z = 4,
		MAX_Z = 5;

	/**
	 * The constructor keeps these references as given. toMesh places them in its vertex array but
	 * replaces them with transformed copies rather than transforming them in place.
	 */
	public final Point3d min;
	public final Point3d max;
	/** Stores one nibble per original axis (x in bits 0-3, y in bits 4-7, z in bits 8-11)
	 * giving the index of the axis vector it has been transformed onto.
	 * (use in conjunction with TransformInfo)*/
	public final short swizzle;
	/** If true, the vertex winding of every face is reversed. */
	public final boolean cw;

	/** Swizzle of an untransformed box. */
	private static final short
	NATURAL_SWIZZLE = encodeSwzl(0, 2, 4);

	/**
	 * Packs three 4-bit values: encodeSwzl(0, 2, 4) gives 0 | 0x20 | 0x400 = 0x420, the natural
	 * swizzle. Each value must fit in 0..15, or it spills into the next nibble.
	 */
	private static short encodeSwzl(int xLoc, int yLoc, int zLoc)
	{
		return (short)(xLoc | (yLoc << 4) | (zLoc << 8));
	}

	/**
	 * Inverse of encodeSwzl: 0x420 decodes to {0, 2, 4}.
	 */
	private static int[] decodeSwzl(short enc)
	{
		return new int[] { enc & 0xF, (enc & 0xF0) >> 4, (enc & 0xF00) >> 8 }; 
	}

	public AABoxGeom(AABox src)
	{
		this(src.getMin(), src.getMax());
	}

	public AABoxGeom(Point3d min, Point3d max)
	{
		this(min, max, 0, false);
	}

	/**
	 * A swizzle of 0 is read as the natural one, which is why the two-point constructor passes 0.
	 */
	public AABoxGeom(Point3d min, Point3d max, int swizzle, boolean cw)
	{
		this.min = min;
		this.max = max;
		this.swizzle = (swizzle == 0) ? NATURAL_SWIZZLE : (short)swizzle;
		this.cw = cw;
	}

	/**
	 * Always builds a new instance, so transform, optimize and SettableBox never change an
	 * existing box.
	 */
	public AABoxGeom modify(Point3d newMin, Point3d newMax, int newSwizzle, boolean newCw)
	{
		return new AABoxGeom(newMin, newMax, newSwizzle, newCw);
	}

	/**
	 * Hashing and equality use min, max and swizzle only; cw is not compared, so boxes that differ
	 * only in winding are equal.
	 */
	@Override
	public int hashCode()
	{
		return min.hashCode() + max.hashCode() + 4739 + swizzle;
	}

	@Override
	public boolean equals(Object o)
	{
		return  (o == this) || 
			(
					o instanceof AABoxGeom &&
					((AABoxGeom)o).min.equals(min) &&
					((AABoxGeom)o).max.equals(max) &&
					((AABoxGeom)o).swizzle == swizzle
			);
	}

	/**
	 * False when the box has no extent on any one axis, for example when min.z == max.z.
	 */
	@Override
	public boolean isManifold()
	{
		return min.x != max.x && min.y != max.y && min.z != max.z;
	}

	public boolean isNaturallyOrdered()
	{
		return swizzle == NATURAL_SWIZZLE;
	}

	private static final int[] NATURAL_ORDER = new int[]{MIN_X, MAX_X, MIN_Y, MAX_Y, MIN_Z, MAX_Z};
	/** Returns an index map such that [a] = b if face idx_a is actually on the b side when swizzle included */
	public int[] getIndexToNameFaceOrder()
	{
		// Example: swizzle {3, 0, 4} gives [3, 2, 0, 1, 4, 5], so slot 0 carries MAX_X, slot 1
		// carries MIN_X, slot 2 carries MIN_Y, and so on. The natural case returns the shared
		// NATURAL_ORDER array, so callers must not write into the result.
		if(isNaturallyOrdered())
			return NATURAL_ORDER;

		int[] swz = decodeSwzl(swizzle);

		int nameA = swz[0];
		int nameB = oppositeix(nameA);

		int nameC = swz[1];
		int nameD = oppositeix(nameC);

		int nameE = swz[2];
		int nameF = oppositeix(nameE);

		return new int[] { nameA, nameB, nameC, nameD, nameE, nameF };
	}

	/**
	 * Inverse of getIndexToNameFaceOrder: it gives the face slot that carries each name. With
	 * swizzle {3, 0, 4}, the slot map [3, 2, 0, 1, 4, 5] inverts to [2, 3, 1, 0, 4, 5], so name
	 * MIN_X (0) sits in slot 2. The natural case also returns the shared array.
	 */
	public int[] getNameToIndexFaceOrder()
	{
		if(isNaturallyOrdered())
			return NATURAL_ORDER;

		int[] swz = decodeSwzl(swizzle);

		int idxA = swz[0];
		int idxB = oppositeix(idxA);

		int idxC = swz[1];
		int idxD = oppositeix(idxC);

		int idxE = swz[2];
		int idxF = oppositeix(idxE);

		int[] retval = new int[6];
		retval[idxA] = 0;
		retval[idxB] = 1;
		retval[idxC] = 2;
		retval[idxD] = 3;
		retval[idxE] = 4;
		retval[idxF] = 5;

		return retval;
	}

	/**
	 * Swaps the corners for the optimizer's shared instances. When both come back as the same
	 * references, this box is returned and no new object is made.
	 */
	@Override
	public AABoxGeom optimize(IPointOptimizer optimizer)
	{
		Point3d newMin = optimizer.getExisting(min);
		Point3d newMax = optimizer.getExisting(max);

		return (newMin == min && newMax == max) ? this : modify(newMin, newMax, swizzle, cw);
	}

	/**
	 * Adds this box to the caller's accumulator and returns that same accumulator, so calls can be
	 * chained over many geometries.
	 */
	@Override
	public AABox getBoundingBox(AABox accumulator)
	{
		accumulator.add(new AABox(min, max));
		return accumulator;
	}

	@Override
	public IDOF getDOF()
	{
		return IDOF.FREE;
	}

	@Override
	public IDOF getRetainingDOF()
	{
		return IDOF.ALIGNED;
	}

	@Override
	public IGeom transform(TransformInfo xform, int xopts)
	{
		// An identity transform returns this very instance, which is possible because a box is
		// never mutated.
		if(xform.isIdentity())
			return this;

		// Stays a box only when bit 1 of xopts is set and the transform keeps axis alignment.
		// Anything else becomes a mesh.
		if(GeomUtil.test(xopts, IGeom.XOPT_RETAIN_TYPE) && xform.isAccepted(IDOF.ALIGNED))
		{
			// The two corners are transformed independently, and a rotation or mirror can leave
			// min2 above max2 on an axis. Both go through Util3D.rectify before they become the
			// new corners.
			Matrix4d m = xform.getMatrix();
			Point3d min2 = Util3D.xform(m, min);
			Point3d max2 = Util3D.xform(m, max);
			Util3D.rectify(min2, max2);
			
			// Each of the three current axis vectors is pushed through the matrix and snapped back
			// to an axis index. Together these indices give the new swizzle.
			Vector3d[] swz = getMinVecs();
			for(int i=0; i<swz.length; i++)
			{
				swz[i] = Util3D.xform(m, swz[i]);
				if(0 != swz[i].lengthSquared())
					swz[i].normalize(); //prevent getClosestAxis NaN error!
			}
			// Winding toggles when the transform has negative scale, so two mirrors in sequence
			// restore the original winding.
			return modify(min2, max2, encodeSwzl(getAxis(swz[0]), getAxis(swz[1]), getAxis(swz[2])), cw ^ xform.hasNegativeScale());
		}
		else
		{
			return toMesh(xform);
		}
	}

	/**
	 * Snaps a vector to its nearest axis and returns that axis's index in GeomUtil.AXIS_VECS,
	 * which is the value a swizzle nibble stores. It returns 0 if the snapped vector equals no
	 * entry.
	 */
	private int getAxis(Vector3d svec)
	{
		svec = GeomUtil.getClosestAxis(svec);
		for(int i=0; i<GeomUtil.AXIS_VECS.length; i++)
		{
			if(svec.equals(GeomUtil.AXIS_VECS[i]))
				return i;
		}
		return 0;
	}

	/**
	 * For the box's x, y and z in turn, returns the AXIS_VECS entry named by that axis's nibble.
	 * These are the shared constants, so callers must replace entries rather than modify them, as
	 * transform does.
	 */
	private Vector3d[] getMinVecs()
	{
		int[] map = decodeSwzl(swizzle);
		Vector3d[] retval = new Vector3d[3];
		for(int i=0; i<3; i++)
		{
			retval[i] = GeomUtil.AXIS_VECS[map[i]];
		}
		return retval;
	}

	/**
	 * Only an absent or identity transform counts as axis-aligned here, even though transform
	 * keeps a box for other aligned matrices.
	 */
	@Override
	public boolean isAxisAlignedBlock(TransformInfo info)
	{
		return info == null || info.isIdentity();
	}

	@Override
	public boolean isShell()
	{
		return false;
	}

	@Override
	public boolean canExplode()
	{
		return true;
	}

	/**
	 * Reports six primitives, one per face, only when bit 0 of idFlags is set.
	 */
	@Override
	public int getNumPrims(int idFlags)
	{
		return (idFlags & 1) != 0 ? 6 : 0;
	}

	@Override
	public Iterator<Byte> iteratePrimTypes(int skip)
	{
		return theUtil.iterate((byte)1, 6-skip);
	}

	/**
	 * Corner indices into toMesh's vertex array, one quad per face name. In that array, bit 2 of
	 * an index means max x, bit 1 max y and bit 0 max z. So the MIN_X row {2, 0, 1, 3} uses only
	 * indices with bit 2 clear, and the MAX_X row only indices with it set.
	 */
	private static final int[][] s_faces = new int[][]
	{
		{2, 0, 1, 3}, //MIN_X
		{4, 6, 7, 5}, //MAX_X
		{0, 4, 5, 1}, //MIN_Y
		{6, 2, 3, 7}, //MAX_Y
		{0, 2, 6, 4}, //MIN_Z
		{5, 7, 3, 1}  //MAX_Z
	};

	/**
	 * Read orders for a face's four corners; s_cw walks the quad backwards, which reverses its
	 * winding when cw is set.
	 */
	private static final int[] s_ccw = { 0, 1, 2, 3 };
	private static final int[] s_cw  = { 3, 2, 1, 0 };

	@Override
	public Collection<IGeom> explode(Collection<IGeom> accumulator)
	{
		accumulator.add(toMesh(null));
		return accumulator;
	}

	/**
	 * Builds an 8-corner, 6-quad mesh, optionally transformed. Quad i takes the corners of the
	 * face name map[i], matching the slot numbering used by face picking and FaceHandle.
	 */
	final Mesh toMesh(TransformInfo xform)
	{
		Point3d[] verts = new Point3d[]
		{
			min,
			new Point3d(min.x, min.y, max.z),
			new Point3d(min.x, max.y, min.z),
			new Point3d(min.x, max.y, max.z),
			new Point3d(max.x, min.y, min.z),
			new Point3d(max.x, min.y, max.z),
			new Point3d(max.x, max.y, min.z),
			max
		};

		if(xform != null)
		{
			Matrix4d m = xform.getMatrix();
			// Corners 1 to 6 are fresh points created above, so transforming them in place touches
			// nothing else.
			for(int i=1; i<7; i++)
				m.transform(verts[i]);
			//min and max belong to this box, so they are replaced by transformed copies
			verts[0] = Util3D.xform(m, verts[0]);
			verts[7] = Util3D.xform(m, verts[7]);
		}

		int[] map = getIndexToNameFaceOrder();
		int[] rot = cw ? s_cw : s_ccw;

		// Four entries per face: face slot i fills faces[4i] to faces[4i+3].
		int[] faces = new int[24];
		for(int i=0; i<6; i++)
		{
			setFaces(faces, i, s_faces[map[i]], rot);
		}

		return new Mesh(verts, faces, (byte)3, 4);
	}

	/**
	 * Pairs each face name with the one on the other side of the same axis, so 2 gives 3 and 3
	 * gives 2.
	 */
	private static int oppositeix(int idx)
	{
		return (idx % 2 == 0) ? idx+1 : idx-1;
	}

	private static void setFaces(int[] faces, int fnum, int[] lastIdxs, int[] rot)
	{
		int base = 4 * fnum;
		faces[base + 0] = lastIdxs[rot[0]];
		faces[base + 1] = lastIdxs[rot[1]];
		faces[base + 2] = lastIdxs[rot[2]];
		faces[base + 3] = lastIdxs[rot[3]];
	}

	/**
	 * Only one element kind is reported per call: faces win over edges, and edges over vertices.
	 * The face branch tests the whole box against the hull first and builds the mesh only on a
	 * positive result. The edge and vertex branches add one entry per edge or corner found, so up
	 * to 12 or 8 entries for the same id.
	 */
	@Override
	public void pickBox(Object id, IElemSource<Boolean> opt, IIsectFilter met, ConvexHull hull, IBoxCollector retval) throws CancelObjectPicking
	{
		if(met.acceptGeomType(id, GeomType.FACE))
		{
			AABox aab = new AABox(min, max);

			if(hull.test(aab).positive)
				toMesh(null).pickBox(id, opt, met, hull, retval);
		}
		else if(met.acceptGeomType(id, GeomType.FACE_EDGE))
		{
			Point3d[] verts = getVerts();
			for(int i=0; i<s_edgeTests.length; i++)
			{
				int[] vec = s_edgeTests[i];
				if(hull.intersectsLineSeg(verts[vec[0]], verts[vec[1]], 1e-06))
					retval.addNonFace(id, -1, NO_ELEMENTS);
			}
		}
		else if(met.acceptGeomType(id, GeomType.FACE_VERTEX))
		{
			Point3d[] verts = getVerts();
			for(Point3d v : verts)
			{
				if(hull.contains(v, 1e-06))
					retval.addNonFace(id, -1, NO_ELEMENTS);
			}
		}
	}

	@Override
	public void pickPoints(IIsectCollector retval, IIsectFilter met, Object id, IElemSource<Boolean> opt, Point3d org, Vector3d ray, double hitRad, ITest<AABox> future)
	{
		boolean gtFace = met.acceptGeomType(id, GeomType.FACE);
		boolean gtEdge = met.acceptGeomType(id, GeomType.FACE_EDGE);
		boolean gtVert = met.acceptGeomType(id, GeomType.FACE_VERTEX);
		boolean gtCent = met.acceptGeomType(id, GeomType.FACE_CENTROID);

		// Centroids are reported only together with face hits, so accepting FACE_CENTROID alone
		// yields nothing.
		if(!gtFace && !gtEdge && !gtVert)
			return;

		// The corner array is built only when an edge or vertex query needs it.
		Point3d[] verts = (gtEdge || gtVert) ? getVerts() : null;

		if(gtFace)
			getFaceIsects(retval, id, org, ray, hitRad, gtCent);

		if(gtEdge)
			getEdgeIsects(retval, id, verts, org, ray, hitRad);

		if(gtVert)
			getVertIsects(retval, id, verts);
	}

	/**
	 * Every corner is reported; none is tested against the ray or the hit radius.
	 */
	private void getVertIsects(IIsectCollector retval, Object id, Point3d[] verts)
	{
		for(Point3d vert : verts)
		{
			retval.addNonFace(id, vert, GeomType.FACE_VERTEX, -1, NO_ELEMENTS);
		}
	}

	/**
	 * Corners follow the order of the AABox accessors listed here. This order differs from
	 * toMesh's vertex array, and s_edgeTests indexes into this one.
	 */
	private Point3d[] getVerts()
	{
		AABox aab = new AABox(min, max);
		return new Point3d[]
		{
			aab.mmm(),
			aab.Mmm(),
			aab.MMm(),
			aab.mMm(),
			aab.mmM(),
			aab.MmM(),
			aab.MMM(),
			aab.mMM(),
		};
	}

	/**
	 * Twelve corner pairs over getVerts' order: 0-1-2-3 and 4-5-6-7 as two closed loops, plus each
	 * i joined to i+4.
	 */
	private static final int[][] s_edgeTests = new int[][]
	{
		{0, 1}, {1, 2}, {2, 3}, {3, 0},
		{4, 5}, {5, 6}, {6, 7}, {7, 4},
		{0, 4}, {1, 5}, {2, 6}, {3, 7},
	};

	/**
	 * One scratch point, ip, is shared by all twelve edge tests.
	 */
	private void getEdgeIsects(IIsectCollector retval, Object id, Point3d[] verts, Point3d org, Vector3d ray, double MAX_RAD)
	{
		Point3d ip = new Point3d();
		for(int i=0; i<s_edgeTests.length; i++)
		{
			int[] vec = s_edgeTests[i];
			edgeIsect(retval, id, org, ray, ip, verts[vec[0]], verts[vec[1]]);
		}
	}

	private void edgeIsect(IIsectCollector retval, Object id, Point3d org, Vector3d ray, Point3d ip, Point3d lineSegA, Point3d lineSegB)
	{
		// The next edge overwrites ip, so the collector is handed a copy.
		if(Inter3D.lineLineSegProximity(null, ip, org, ray, lineSegA, lineSegB))
			retval.addNonFace(id, new Point3d(ip), GeomType.FACE_EDGE, -1, NO_ELEMENTS);
	}

	/**
	 * Intersects the ray with each of the six face rectangles in turn. A hit counts only when t is
	 * a number, is not behind the origin, and t squared is at most hitRad squared: with hitRad 10,
	 * t = 12 gives 144 > 100 and is dropped. The reported face index is the slot that carries the
	 * face name, taken from getNameToIndexFaceOrder.
	 */
	private void getFaceIsects(IIsectCollector retval, Object id, Point3d org, Vector3d ray, double MAX_RAD, boolean centroids)
	{
		double MAX_LEN_SQR = MAX_RAD * MAX_RAD;

		double[] xs = new double[] { min.x, max.x };
		double[] ys = new double[] { min.y, max.y };
		double[] zs = new double[] { min.z, max.z };

		int[] map = getNameToIndexFaceOrder();

		for(int i=0; i<2; i++)
		{
			double x = xs[i];
			double t = Inter3D.lineXFaceIsect(org, ray, min.y, max.y, min.z, max.z, x, 1e-06);
			if(!Double.isNaN(t) && t >= 0.0 && t*t <= MAX_LEN_SQR)
			{
				// side copies the loop counter because a lambda needs an effectively final value.
				// The rectangle and normal are only built if the collector calls the suppliers.
				final int side = i;
				retval.addFace(id, Util3D.linePoint(org, ray, t), map[i == 0 ? 0 : 1], () -> { return new AARectangle((byte)0, x, min.y, min.z, max.y, max.z, side != 0); }, () -> { return side == 0 ? GeomConstants.VEC3D_XNEG : GeomConstants.VEC3D_XPOS; }, NO_ELEMENTS);
				if(centroids)
				{
					// The centroid lies in the middle of this face: x is fixed on the face's side,
					// and y and z are the means of their ranges.
					Point3d cp = new Point3d();
					cp.x = (i == 0) ? min.x : max.x;
					cp.y = (min.y + max.y) / 2.0;
					cp.z = (min.z + max.z) / 2.0;
					retval.addNonFace(id, cp, GeomType.FACE_CENTROID, -1, NO_ELEMENTS);
				}
			}
		}
		for(int i=0; i<2; i++)
		{
			double y = ys[i];
			double t = Inter3D.lineYFaceIsect(org, ray, min.x, max.x, min.z, max.z, y, 1e-06);
			if(!Double.isNaN(t) && t >= 0.0 && t*t <= MAX_LEN_SQR)
			{
				final int side = i;
				retval.addFace(id, Util3D.linePoint(org, ray, t), map[i == 0 ? 2 : 3], () -> { return new AARectangle((byte)1, y, min.x, min.z, max.x, max.z, side != 0); }, () -> { return side == 0 ? GeomConstants.VEC3D_YNEG : GeomConstants.VEC3D_YPOS; }, NO_ELEMENTS);
				if(centroids)
				{
					Point3d cp = new Point3d();
					cp.x = (min.x + max.x) / 2.0;
					cp.y = (i == 0) ? min.y : max.y;
					cp.z = (min.z + max.z) / 2.0;
					retval.addNonFace(id, cp, GeomType.FACE_CENTROID, -1, NO_ELEMENTS);
				}
			}
		}
		for(int i=0; i<2; i++)
		{
			double z = zs[i];
			double t = Inter3D.lineZFaceIsect(org, ray, min.x, max.x, min.y, max.y, z, 1e-06);
			if(!Double.isNaN(t) && t >= 0.0 && t*t <= MAX_LEN_SQR)
			{
				final int side = i;
				retval.addFace(id, Util3D.linePoint(org, ray, t), map[i == 0 ? 4 : 5], () -> { return new AARectangle((byte)2, z, min.x, min.y, max.x, max.y, side != 0); }, () -> { return side == 0 ? GeomConstants.VEC3D_ZNEG : GeomConstants.VEC3D_ZPOS; }, NO_ELEMENTS);
				if(centroids)
				{
					Point3d cp = new Point3d();
					cp.x = (min.x + max.x) / 2.0;
					cp.y = (min.y + max.y) / 2.0;
					cp.z = (i == 0) ? min.z : max.z;
					retval.addNonFace(id, cp, GeomType.FACE_CENTROID, -1, NO_ELEMENTS);
				}
			}
		}
	}

	/**
	 * Both this search and getAll go through a mesh that is built anew on every call.
	 */
	@Override
	public void find(ITest<AABox> test, IResult<? super FoundPrimitive> result)
	{
		toMesh(null).find(test, result);
	}

	@Override
	public void getAll(IResult<? super IPrimitive> fnd)
	{
		toMesh(null).getAll(fnd);
	}

	/**
	 * Adds eight corner handles named by their three face names, then six face handles by face
	 * slot. FaceHandle resolves its slot to a name through the swizzle, while Handle uses the
	 * names directly.
	 */
	@Override
	public void generateManipHandles(Consumer<? super IHandle> accumulator)
	{
		//VERTICES
		accumulator.accept(new Handle(this, MIN_X, MIN_Y, MIN_Z));
		accumulator.accept(new Handle(this, MAX_X, MIN_Y, MIN_Z));
		accumulator.accept(new Handle(this, MAX_X, MAX_Y, MIN_Z));
		accumulator.accept(new Handle(this, MIN_X, MAX_Y, MIN_Z));

		accumulator.accept(new Handle(this, MIN_X, MIN_Y, MAX_Z));
		accumulator.accept(new Handle(this, MAX_X, MIN_Y, MAX_Z));
		accumulator.accept(new Handle(this, MAX_X, MAX_Y, MAX_Z));
		accumulator.accept(new Handle(this, MIN_X, MAX_Y, MAX_Z));

		//FACES
		accumulator.accept(new FaceHandle(this, 0));
		accumulator.accept(new FaceHandle(this, 1));
		accumulator.accept(new FaceHandle(this, 2));
		accumulator.accept(new FaceHandle(this, 3));
		accumulator.accept(new FaceHandle(this, 4));
		accumulator.accept(new FaceHandle(this, 5));
	}
}
