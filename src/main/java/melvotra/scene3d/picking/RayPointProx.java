package melvotra.scene3d.picking;

/*accounts for z-dist*/

public class RayPointProx implements Comparable<RayPointProx>{
	//description of dist to ray (multiple layers ahead)
	//note: z-dist may often be convenient but irrelevant... may be best to *not* offer a tolerance based off of it
	private final double d_zDist;
	//distance of hit to ray (or passby point)
	private final double d_rDist;
	//comparison values
	//comparison for r-distance of item (relative to ray if from pick ray)
	private final double d_rcomp;
	//comparison for z-distance of item (relative to ray if from pick ray)
	private final double d_zcomp;
	
	public RayPointProx(double zDist, double rDist) {
		// NaN is rejected only when assertions are enabled.
		assert !Double.isNaN(zDist); assert !Double.isNaN(rDist);
		d_zDist = zDist; d_rDist = rDist;
		// Distances are quantized to 1e-6 so near-equal ones tie. For example, 0.0000012 and
		// 0.0000019 both become 1, and the comparison then falls to z.
		d_rcomp = Math.floor(d_rDist*1e6);
		d_zcomp = Math.floor(d_zDist*1e6);
	}
	
	public int compareTo(RayPointProx that){
		if (that == this) return 0;
		//sort on r-distance first, then on z-distance
		final int cRg = Double.compare(d_rcomp, that.d_rcomp);
		if (cRg != 0) return cRg;
		return Double.compare(d_zcomp, that.d_zcomp);
	}
	public double getZDist() {return d_zDist; }
	public double getRDist() {return d_rDist; }
}
