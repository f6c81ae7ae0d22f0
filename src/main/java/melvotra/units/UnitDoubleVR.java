/*
 * Range whose bounds are UnitDouble values, built by static factories over a private constructor.
 * It provides null-safe offset and scale for its bounds, and formats values through Global.
 */
package melvotra.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import melvotra.util.AbstractValueRange;
import melvotra.util.DoubleVR;
import melvotra.util.Global;

/**
 * Value range over values with units; bounds compare across compatible units.
 */
public final class UnitDoubleVR extends AbstractValueRange<UnitDouble> implements Serializable {
	static final long serialVersionUID = 1L;

	/**
	 * Both bounds are null and neither is checked, so nothing is rejected; unbounded() returns
	 * this one shared instance.
	 */
	public static final UnitDoubleVR UNBOUNDED = new UnitDoubleVR(null, null, false, false, false, false);

	private UnitDoubleVR(UnitDouble min, UnitDouble max, boolean hasMin, boolean hasMax, boolean minincl, boolean maxincl) {
		super(min, max, hasMin, hasMax, minincl, maxincl);
	}

	public static UnitDoubleVR unbounded() {
		return UNBOUNDED;
	}

	/** @return The range of {@code range}, its bounds taken in {@code unit}. */
	public static UnitDoubleVR from(DoubleVR range, Unit unit) {
		// Both bounds are converted even when the source does not check them; the check flags
		// decide whether they count.
		return new UnitDoubleVR(new UnitDouble(range.getMinValue(), unit), new UnitDouble(range.getMaxValue(), unit),
				range.checksMin(), range.checksMax(), range.isMinInclusive(), range.isMaxInclusive());
	}

	/** A range bounded below. */
	public static UnitDoubleVR above(double min, Unit unit, boolean inclusive) {
		// Max stays null with hasMax false, so the range is open above.
		return new UnitDoubleVR(new UnitDouble(min, unit), null, true, false, inclusive, false);
	}

	/** A range bounded below and above, with inclusivity specified on each edge. */
	public static UnitDoubleVR between(double min, double max, Unit unit, boolean minincl, boolean maxincl) {
		return new UnitDoubleVR(new UnitDouble(min, unit), new UnitDouble(max, unit), true, true, minincl, maxincl);
	}

	@Override
	public UnitDoubleVR clone() {
		return (UnitDoubleVR) super.clone();
	}

	@Override
	protected UnitDouble offset(UnitDouble a, UnitDouble b) {
		// A null bound stays null, so an unbounded side is never shifted.
		return a == null ? null : a.add(b);
	}

	@Override
	protected UnitDouble scale(UnitDouble a, UnitDouble factor) {
		// Only the factor's number is used and its unit is dropped: a factor of 2 km scales by 2.
		return a == null ? null : a.scale(factor.getValueNoUnit());
	}

	@Override
	public String format(Object value) {
		// Casts to UnitDouble, so value must be one.
		return Global.format((UnitDouble) value);
	}
}
