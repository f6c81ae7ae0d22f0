package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;

/** cubic spline through a specific set of vertices */
public class CatmullRomSpline extends ACubicSpline {
	static final long serialVersionUID = 1L;

	public final CatmullRomSplineType type;
	public final Point3d p0, p1, p2, p3;
	
	public CatmullRomSpline(CatmullRomSplineType splineType, Point3d v0, Point3d v1, Point3d v2, Point3d v3) {
		super(getCoefficients(splineType, v0, v1, v2, v3));
		this.type = splineType;
		this.p0 = v0;
		this.p1 = v1;
		this.p2 = v2;
		this.p3 = v3;
	}
	
	private static double[] getCoefficients(CatmullRomSplineType splineType, Point3d p0, Point3d p1, Point3d p2, Point3d p3) {
		/*
		unless uniform, you'd normalize the spline to [0, 1], 
		and in that case, the resulting tridiagonal solve has undetermined constants for t0 and t3, 
		but you only need one, and it turns into some crazy looking formulas, unless... you enforce continuity by reflecting t0 = t4, and t2 = t1
		leaving you with neat formulas
		*/
		final double a = splineType.alpha * 0.5;
		// distanceSquared^(alpha/2) equals distance^alpha. For example, CENTRIPETAL with distance
		// 4 gives 16^0.25 = 2. UNIFORM gives 1 for every span, including zero-length ones.
		double e0 = Math.pow(p0.distanceSquared(p1), a);
		double e1 = Math.pow(p1.distanceSquared(p2), a);
		double e2 = Math.pow(p2.distanceSquared(p3), a);
		
		// HACK: some nearly degenerate cases
		if (e1 < 0.0001)
			e1 = 1;
		// Near-zero spans would divide by almost zero in the tangents. e1 is fixed first so that
		// e0 and e2 copy an already fixed value.
		if (e0 < 0.0001)
			e0 = e1;
		if (e2 < 0.0001)
			e2 = e1;
		
		// Four coefficients per axis: x at 0, y at 4, z at 8. Each group runs from the cubic term
		// down to the constant.
		final double[] coefficients = new double[12];
		
		CatmullRomSpline.initNonuniformCatmullRom(coefficients, 0, e0, e1, e2, p0.x, p1.x, p2.x, p3.x);
		CatmullRomSpline.initNonuniformCatmullRom(coefficients, 4, e0, e1, e2, p0.y, p1.y, p2.y, p3.y);
		CatmullRomSpline.initNonuniformCatmullRom(coefficients, 8, e0, e1, e2, p0.z, p1.z, p2.z, p3.z);
		return coefficients;
	}
	
	private static void initNonuniformCatmullRom(double[] coefficients, int offset, double e0, double e1, double e2, double y0, double y1, double y2, double y3) {
		
		/*       with t0 ... t3 a, b, c, d:
			m1 = 
			  ((y1 - y0) / a
			- (y2 - y0) / (a + b)
			+ (y2 - y1) / b)
			* b
			m2 = 
			  ((y2 - y1) / b
			- (y3 - y1) / (b + c)
			+ (y3 - y2) / c)
			* b
		*/
		
		final double m1 = 
			  ((y1 - y0) / e0
			- (y2 - y0) / (e0 + e1)
			+ (y2 - y1) / e1)
			* e1;
		
		// Tangents are scaled by e1 because the parameter runs 0..1 over the middle span only.
		final double m2 = 
			  ((y2 - y1) / e1
			- (y3 - y1) / (e1 + e2)
			+ (y3 - y2) / e2)
			* e1;
		
		initCubicPoly(coefficients, offset, y1, y2, m1, m2);
	}
	
	private static void initCatmullRom(double[] coefficients, int offset, double y0, double y1, double y2, double y3) {
		initCubicPoly(coefficients, offset, y1, y2, 0.5 * (y2 - y0), 0.5 * (y3 - y1));
	}
	
	/**
	 * Hermite cubic on [0,1] with value y1 at 0, y2 at 1, and slopes m1 and m2. At t=1 the terms
	 * sum to y2.
	 */
	private static void initCubicPoly(double[] coefficients, int offset, double y1, double y2, double m1, double m2) {
		coefficients[offset + 3] = y1;
		coefficients[offset + 2] = m1;
		coefficients[offset + 1] = -3 * y1 + 3 * y2 - 2 * m1 - m2;
		coefficients[offset + 0] = 2 * y1 - 2 * y2 + m1 + m2;
	}
	
	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public IDOF getRetainingDOF() {
		return IDOF.FREE;
	}
	
	/**
	 * Rebuilds from the transformed control points, because spacing depends on their distances and
	 * the coefficients must be recomputed.
	 */
	@Override
	public CatmullRomSpline transform(TransformInfo xform, int xopts) {
		if (xform.isIdentity()) {
			return this;
		}
		final Matrix4d m = xform.getMatrix();
		return new CatmullRomSpline(type,
				Util3D.xform(m, p0),
				Util3D.xform(m, p1),
				Util3D.xform(m, p2),
				Util3D.xform(m, p3)
				);
	}

	@Override
	public CatmullRomSpline optimize(IPointOptimizer optimizer) {
		final Point3d q0 = optimizer.getExisting(p0);
		final Point3d q1 = optimizer.getExisting(p1);
		final Point3d q2 = optimizer.getExisting(p2);
		final Point3d q3 = optimizer.getExisting(p3);
		// Return this only when the optimizer gave back the same instances.
		if (p0 == q0 && p1 == q1 && p2 == q2 && p3 == q3) {
			return this;
		}
		return new CatmullRomSpline(type, q0, q1, q2, q3);
	}
	
	@Override
	public Point3d project(Point3d fromPt, double maxDist) {
		// TODO
		return fromPt;
	}

	@Override
	public Point3d get(double u) {
		// The curve runs from p1 to p2, and p0 and p3 only shape the tangents. The endpoints are
		// returned exactly instead of evaluating the polynomial.
		return (u == 0) ? p1 : (u == 1) ? p2 : super.get(u);
	}
	
	@Override
	public CatmullRomSpline reverse() {
		// TODO is this a valid reversal?
		return new CatmullRomSpline(type, p3, p2, p1, p0);
	}

}
