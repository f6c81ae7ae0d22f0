/*
 * Observable holder of a display unit, read with getUnit.
 */
package melvotra.units;

import org.jscience.physics.units.Unit;

import melvotra.util.IObservable;

/**
 * A source of the unit in which values are shown; observers are told when it changes.
 */
public interface IUnitSrc extends IObservable {

	public Unit getUnit();
}
