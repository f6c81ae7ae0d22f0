/*
 * An axis-aligned box geometry whose degrees of freedom are fixed to IDOF.ALIGNED, and whose
 * modify keeps the result a BlockGeom.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

public class BlockGeom extends AABoxGeom {

	private static final long serialVersionUID = 1L;
	
	public BlockGeom(Point3d a, Point3d b) {
		super(a, b);
	}

	public BlockGeom(Point3d a, Point3d b, short matId, boolean flipped) {
		super(a, b, matId, flipped);
	}
	
	@Override
	public AABoxGeom modify(Point3d a, Point3d b, int mat, boolean flip) {
		// mat is narrowed to short, so values outside the short range wrap around.
		return new BlockGeom(a, b, (short) mat, flip);
	}
	
	@Override
	public IDOF getDOF() {
		return IDOF.ALIGNED;
	}

	@Override
	public IDOF getRetainingDOF() {
		return IDOF.ALIGNED;
	}

}
