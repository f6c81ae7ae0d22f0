package melvotra.util;

import java.io.Serializable;

@SuppressWarnings("unused")
public class IntVR extends AbstractValueRange<Integer> implements Serializable {

	static final long serialVersionUID = 1L;
	
	/**
	 * All check flags are false, so the 0 bounds are never consulted.
	 */
	public static final IntVR UNBOUNDED = new IntVR(0,0,false,false,false,false);
	
	/**
	 * Private; every instance comes from the static factories.
	 */
	private IntVR(int minValue, int maxValue, boolean checksMin, boolean checksMax, boolean minInclusive, boolean maxInclusive) {
		super(minValue, maxValue, checksMin, checksMax, minInclusive, maxInclusive);
	}
	
	/* Static constructor & convenience methods */

	/**
	 * Returns an unbounded {@link IntVR}.
	 */
	public static IntVR unbounded() {
		return UNBOUNDED;
	}
	
	/**
	 * Convenience constructor for a value range which is bounded from below.
	 * 
	 * @param min
	 *            The lower bound.
	 * @param includesMin
	 *            Whether the range includes the lower bound (as opposed to open
	 *            or exclusive).
	 */
	public static IntVR above(int min, boolean includesMin) {
		// The max of 0 is a placeholder, ignored because checksMax is false.
		return new IntVR(min, 0, true, false, includesMin, false);
	}

	/**
	 * Convenience constructor for a value range which is bounded from above.
	 * 
	 * @param max
	 *            The upper bound.
	 * @param includesMax
	 *            Whether the range includes the upper bound (as opposed to open
	 *            or exclusive).
	 */
	public static IntVR below(int max, boolean includesMax) {
		// The min of 0 is a placeholder, ignored because checksMin is false.
		return new IntVR(0, max, false, true, false, includesMax);
	}

	/**
	 * Convenience constructor for a value range which is bounded from above and
	 * below.
	 * 
	 * @param min
	 *            The lower bound.
	 * @param max
	 *            The upper bound.
	 * @param includesMin
	 *            Whether the range includes the lower bound (as opposed to open
	 *            or exclusive).
	 * @param includesMax
	 *            Whether the range includes the upper bound (as opposed to open
	 *            or exclusive).
	 */
	public static IntVR between(int min, int max, boolean includesMin, boolean includesMax) {
		return new IntVR(min, max, true, true, includesMin, includesMax);
	}

	/**
	 * Convenience method for a lower-bound, exclusive value range.
	 * 
	 * @param gtValue
	 *            The exclusive lower-bound (greater-than).
	 */
	public static IntVR gt(int gtValue) {
		return above(gtValue, false);
	}
	
	/**
	 * Convenience method for a lower-bound, inclusive value range.
	 * 
	 * @param geqValue
	 *            The inclusive lower-bound (greater-than-equal-to).
	 */
	public static IntVR ge(int geqValue) {
		return above(geqValue, true);
	}

	/**
	 * Convenience method for an upper-bound, exclusive value range.
	 * 
	 * @param ltValue
	 *            The exclusive upper-bound (less-than).
	 */
	public static IntVR lt(int ltValue) {
		return below(ltValue, false);
	}
	
	/**
	 * Convenience method for an upper-bound, inclusive value range.
	 * 
	 * @param leqValue
	 *            The inclusive upper-bound (less-than-equal-to).
	 */
	public static IntVR le(int leqValue) {
		return below(leqValue, true);
	}
	
	/**
	 * Convenience method for single-value (minimum=maximum, inclusive) value range.
	 * 
	 * @param value
	 *            Minimum and maximum inclusive value.
	 */
	public static IntVR eq(int value) {
		// A single-point range includes both ends, so it contains only value.
		return between(value, value, true, true);
	}
	
	

	/* Abstract overrides */

	/**
	 * Returns the string representation of the object.
	 * 
	 * @return {@link Object#toString()}
	 */
	@Override
	public String format(Object o) {
		return o.toString();
	}

	/**
	 * Computes {@code value + offset}.
	 * 
	 * @param value
	 * @param offset
	 * @return {@code value + offset}
	 */
	@Override
	protected Integer offset(Integer value, Integer offset) {
		// int addition wraps on overflow. For example, Integer.MAX_VALUE + 1 gives
		// Integer.MIN_VALUE.
		return value.intValue() + offset.intValue();
	}

	/**
	 * Computes {@code value * factor}.
	 * 
	 * @param value
	 * @param factor
	 * @return {@code value * factor}
	 */
	@Override
	protected Integer scale(Integer value, Integer factor) {
		// int multiplication wraps on overflow without any error.
		return value.intValue() * factor.intValue();
	}
	
	
	/* Overrides */
	
	@Override
	public IntVR offset(Integer offset) {
		return (IntVR) super.offset(offset);
	}

	@Override
	public IntVR scale(Integer factor) {
		return (IntVR) super.scale(factor);
	}
	
	@Override
	protected Integer clampMinUnincl(Integer min) {
		// For ints, an exclusive minimum becomes the next value up; gt(3) clamps to 4. The stored
		// minimum is used and the argument is ignored. The assertion rejects a checked max equal
		// to min, since that range would have no values.
		assert !checksMax() || !getMinValue().equals(getMaxValue());
		return getMinValue() + 1;
	}
	
	@Override
	protected Integer clampMaxUnincl(Integer max) {
		assert !checksMin() || !getMinValue().equals(getMaxValue());
		// Mirror of the minimum case: lt(10) clamps to 9. The argument is ignored.
		return getMaxValue() - 1;
	}
}
