package melvotra.geometry.objs;

/**
 * This class formalizes that the stored geometry is <em>not</em> a shell. This
 * means that the underling geometry represents a closed solid and therefor all
 * geometry in it cuts off space and no part of it may collapse to a lower
 * dimension; such as a surface. An shell is a class of geometry that formalizes
 * the notion that it is a 3d boundary that divides the interior from the
 * exterior and therefor must collapse to a lower dimension. Please also note
 * that a curve does not <em>divide the space</em> it lives in and is therefor
 * not a shell.
 * <p>
 * This class does not implement hashCode or equals.
 */
public class SolidGeom extends AProxyGeom {

	static final long serialVersionUID = 1L;

	/**
	 * Checked only when assertions are enabled: the wrapped geometry must contain no primitives in
	 * mask 6, which includes curves (bit 2).
	 */
	public SolidGeom(IGeom geom) {
		super(geom);
		// something made this NOT a solid, so fix it!
		assert geom.getNumPrims(6) == 0;
	}

	@Override
	public SolidGeom modify(IGeom newGeom) {
		return new SolidGeom(newGeom);
	}

	@Override
	public IProxyGeom collapse() {
		// Unwraps nested SolidGeom layers so only one remains. this is returned when nothing was
		// nested.
		IGeom first = geom;
		while (first instanceof SolidGeom) {
			first = ((SolidGeom) first).geom;
		}
		return first == geom ? this : new SolidGeom(first);
	}

	@Override
	protected AProxyGeom replace(IGeom newGeom) {
		return new SolidGeom(newGeom);
	}

	@Override
	public boolean isShell() {
		return false;
	}
}
