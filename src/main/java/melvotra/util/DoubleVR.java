package melvotra.util;

import java.io.Serializable;

/**
 * Value range over doubles, built only through the static factories.
 */
public final class DoubleVR extends AbstractValueRange<Double> implements Serializable {
	static final long serialVersionUID = 1L;

	// static singleton: will always have minInclusive = maxInclusive = false.
	public static final DoubleVR UNBOUNDED = new DoubleVR(0, 0, false, false, false, false);

	private DoubleVR(double minimum, double maximum, boolean hasMinimum, boolean hasMaximum, boolean minincl, boolean maxincl) {
		super(minimum, maximum, hasMinimum, hasMaximum, minincl, maxincl);
	}

	public static DoubleVR unbounded() {
		return UNBOUNDED;
	}

	@Override
	public DoubleVR clone() {
		return (DoubleVR) super.clone();
	}

	/** Construct a new DoubleValueRange for a range that is bounded below by and including the value given. */
	public static DoubleVR ge(double minValue) {
		return above(minValue, true);
	}

	/** Construct a new DoubleValueRange for a range that is bounded below by but not including the value given. */
	public static DoubleVR gt(double minValue) {
		return above(minValue, false);
	}

	/** Specifies an actual lower bound for the range. */
	public static DoubleVR above(double min, boolean inclusive) {
		return new DoubleVR(min, 0, true, false, inclusive, false);
	}

	/** Construct a new DoubleValueRange for a range that is bounded above by and including the value given. */
	public static DoubleVR le(double maxValue) {
		return below(maxValue, true);
	}

	/** Construct a new DoubleValueRange for a range that is bounded above by but not including the value given. */
	public static DoubleVR lt(double maxValue) {
		return below(maxValue, false);
	}

	/** Specifies an actual upper bound for the range. */
	public static DoubleVR below(double max, boolean inclusive) {
		return new DoubleVR(0, max, false, true, false, inclusive);
	}

	/** Specifies an actual lower and upper bound for the range, with both the minimum value and the max value inclusive. */
	public static DoubleVR between(double minimum, double maximum) {
		return between(minimum, maximum, true, true);
	}

	/** Specifies an actual lower and upper bound for the range, with inclusivity specified on each edge. */
	public static DoubleVR between(double minimum, double maximum, boolean minincl, boolean maxincl) {
		return new DoubleVR(minimum, maximum, true, true, minincl, maxincl);
	}

	/** Only allow a specific value to be within this range. */
	public static DoubleVR eq(double val) {
		// A single-value range, with both bounds inclusive.
		return between(val, val);
	}

	@Override
	protected Double offset(Double or, Double offset) {
		return or + offset;
	}

	@Override
	protected Double scale(Double or, Double scale) {
		return or * scale;
	}

	@Override
	public DoubleVR offset(Double amount) {
		return (DoubleVR) super.offset(amount);
	}

	@Override
	public DoubleVR scale(Double amount) {
		return (DoubleVR) super.scale(amount);
	}

	@Override
	public String format(Object value) {
		// Throws ClassCastException if the value is not a Double.
		return Global.format(((Double) value).doubleValue());
	}
	@Override
	protected Double clampMaxUnincl(Double clampValue) {
		assert getMaxValue() != null;
		// When min equals max, an exclusive bound leaves no value, so null is returned.
		if (checksMin() && checksMax() && getMinValue().equals(getMaxValue())) {
			return null;
		}
		if (clampValue != null && clampValue >= getMaxValue()) {
			// Example: for the range 0 to 10 exclusive, clamping 12 gives 10 - 10 * 1e-6 =
			// 9.99999.
			return getMaxValue() - getClampOffset();
		}
		return clampValue;
	}

	@Override
	protected Double clampMinUnincl(Double clampValue) {
		assert getMinValue() != null;
		if (checksMin() && checksMax() && getMinValue().equals(getMaxValue())) {
			return null;
		}
		if (clampValue != null && clampValue <= getMinValue()) {
			return getMinValue() + getClampOffset();
		}
		return clampValue;
	}

	/**
	 * The step inside an exclusive bound is a millionth of the width when both bounds are set, and
	 * 0.01 otherwise.
	 */
	private double getClampOffset() {
		if (checksMin() && checksMax()) {
			double offset = getMaxValue() - getMinValue();
			return offset * 1e-6;
		}
		else {
			return .01;
		}
	}

}
