/*
 * Fixed IUnitSrc that returns its one unit.
 */
package melvotra.units;

import org.jscience.physics.units.Unit;

import melvotra.util.IObserver;

/**
 * A unit source whose unit never changes, so it never tells its observers anything.
 */
public class ConstantUnitSrc implements IUnitSrc {

	private final Unit d_unit;

	public ConstantUnitSrc(Unit unit) {
		d_unit = unit;
	}

	@Override
	public Unit getUnit() {
		return d_unit;
	}

	/**
	 * Keeps no observers, so the weak flag is ignored and deleteObserver has nothing to remove.
	 */
	@Override
	public void addObserver(IObserver obs, boolean weak) {
	}

	@Override
	public void deleteObserver(IObserver obs) {
	}
}
