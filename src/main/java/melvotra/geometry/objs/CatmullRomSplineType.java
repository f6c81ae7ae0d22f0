package melvotra.geometry.objs;

public enum CatmullRomSplineType {
	
	UNIFORM(0), // equal distance spacing
	CHORDAL(1), // use chord length
	/**
	 * alpha is the exponent on control-point distance used for span lengths. 0 makes every span
	 * equal.
	 */
	CENTRIPETAL(0.5);
	
	public final double alpha;
	private CatmullRomSplineType(double alpha) {
		this.alpha = alpha;
	}
	
}
