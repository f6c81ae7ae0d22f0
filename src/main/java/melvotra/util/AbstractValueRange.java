/*
 * Holds a range of Comparable values whose minimum and maximum are each optionally enforced and
 * each inclusive or exclusive. checkValue, and test through it, accept a value only if it
 * satisfies every enforced bound; clampValue returns the value unchanged when inside, otherwise a
 * result chosen by overridable hooks. Subclasses supply format for display and the offset and
 * scale arithmetic that derives shifted ranges through a clone. toString turns the flags into one
 * of nine localized descriptions, which describeRange and describeError reuse.
 */
package melvotra.util;

import melvotra.Intl;

public abstract class AbstractValueRange<T extends Comparable> implements
		Cloneable, ValueRange<T> {
	
	private T d_min;
	private T d_max;
	private final boolean d_minInclusive;
	private final boolean d_maxInclusive;
	/**
	 * When a check flag is false the matching bound is ignored by checkValue, clampValue, newRange
	 * and toString.
	 */
	private boolean d_checkMin = false;
	private boolean d_checkMax = false;

	public abstract String format(Object val);
	
	protected AbstractValueRange(T min, T max, boolean checkMin, boolean checkMax,
			boolean minInclusive, boolean maxInclusive) {
		d_min = min;
		d_max = max;
		d_minInclusive = minInclusive;
		d_maxInclusive = maxInclusive;
		d_checkMin = checkMin;
		d_checkMax = checkMax;
	}

	@SuppressWarnings("unchecked")
	@Override
	public AbstractValueRange<T> clone() {
		try {
			// Object.clone is shallow, so the copy shares the bound objects; since the class is
			// Cloneable the catch is not expected to run.
			return (AbstractValueRange<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
			return null;
		}
	}

	@Override
	public boolean isMinInclusive() {
		return d_minInclusive;
	}

	@Override
	public boolean isMaxInclusive() {
		return d_maxInclusive;
	}
	
	@Override
	public T getMinValue() {
		return d_min;
	}

	@Override
	public void setMinValue(T min) {
		d_min = min;
	}

	@Override
	public T getMaxValue() {
		return d_max;
	}

	@Override
	public void setMaxValue(T max) {
		d_max = max;
	}

	@Override
	public boolean checksMin() {
		return d_checkMin;
	}

	@Override
	public boolean checksMax() {
		return d_checkMax;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean checkValue(T val) {
		boolean inmin = true;
		boolean inmax = true;
		
		// Example: min 0 exclusive and val 0 give compareTo 0, so inmin is false; with min
		// inclusive it would be true.
		if (d_checkMin) {
			if (d_minInclusive) {
				inmin = val.compareTo(d_min) >= 0;
			} else {
				inmin = val.compareTo(d_min) > 0;
			}
		}
		if (d_checkMax) {
			if (d_maxInclusive) {
				inmax = val.compareTo(d_max) <= 0;
			} else {
				inmax = val.compareTo(d_max) < 0;
			}
		}

		return inmin && inmax;
	}

	@Override
	public boolean test(T obj) {
		return checkValue(obj);
	}

	/**
	 * Default hooks: an inclusive bound clamps to the bound itself, while an exclusive bound
	 * yields null unless a subclass overrides the hook.
	 */
	protected T clampMinIncl(T val) {
		return d_min;
	}
	protected T clampMinUnincl(T val) {
		return null;
	}
	protected T clampMaxIncl(T val) {
		return d_max;
	}
	protected T clampMaxUnincl(T val) {
		return null;
	}

	public ValueRange<T> offset(T value) {
		// Both bounds are computed, but newRange only stores those that are checked.
		return newRange(offset(d_min, value), offset(d_max, value));
	}

	public ValueRange<T> scale(T factor) {
		return newRange(scale(d_min, factor), scale(d_max, factor));
	}

	protected abstract T offset(T a, T b);
	protected abstract T scale(T a, T factor);

	protected ValueRange<T> newRange(T min, T max) {
		// The clone keeps the inclusive and check flags; unchecked bounds keep their old values.
		AbstractValueRange<T> n = clone();
		if (n.checksMin()) n.d_min = min;
		if (n.checksMax()) n.d_max = max;
		return n;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T clampValue(T val) {
		if (d_checkMin) {
			int comp = val.compareTo(d_min);
			// Example: min 1 inclusive, max 5 exclusive, val 5: the min test passes, then comp 0
			// at the max picks clampMaxUnincl.
			if (d_minInclusive && comp < 0)
				return clampMinIncl(val);
			if (!d_minInclusive && comp <= 0)
				return clampMinUnincl(val);
		}
		if (d_checkMax) {
			int comp = val.compareTo(d_max);
			if (d_maxInclusive && comp > 0)
				return clampMaxIncl(val);
			if (!d_maxInclusive && comp >= 0)
				return clampMaxUnincl(val);
		}
		return val;
	}

	/**
	 * Returns a description of the range allowed. This is used for display the
	 * user, hence Intl is used. Used for error description. 
	 * @param variableName Name of the variable being checked.
	 * @return the error
	 */
	public String describeError(String variableName) {
		return String.format(Intl.intl("%s must be %s"), variableName, toString());
	}

	@Override
	public String describeRange() {
		return toString();
	}

	@Override
	public String toString() {
		if (d_checkMin && d_checkMax) {
			if (d_minInclusive && d_maxInclusive) {
				return String.format(Intl.intl("The value must lie in the range: %s <= x <= %s"), format(d_min), format(d_max));
			} else if (d_minInclusive) {
				return String.format(Intl.intl("The value must lie in the range: %s <= x < %s"), format(d_min), format(d_max));
			} else if (d_maxInclusive) {
				return String.format(Intl.intl("The value must lie in the range: %s < x <= %s"), format(d_min), format(d_max));
			} else {
				return String.format(Intl.intl("The value must lie in the range: %s < x < %s"), format(d_min), format(d_max));
			}
		} else if (d_checkMin) {
			if (d_minInclusive) {
				return String.format(Intl.intl("The value must lie in the range: x >= %s"), format(d_min));
			} else {
				return String.format(Intl.intl("The value must lie in the range: x > %s"), format(d_min));
			}
		} else if (d_checkMax) {
			if (d_maxInclusive) {
				return String.format(Intl.intl("The value must lie in the range: x <= %s"), format(d_max));
			} else {
				return String.format(Intl.intl("The value must lie in the range: x < %s"), format(d_max));
			}
		} else {
			return Intl.intl("Any value is allowed.");
		}
	}
}
