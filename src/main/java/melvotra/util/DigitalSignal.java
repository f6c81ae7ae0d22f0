package melvotra.util;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Vector;

/**
 * This class implements a digital signal represented as a discrete signal with a BitSet to
 * keep track of the values in the signal.  This class supports basic operations such as
 * resampling, inversion and logical arithmetic. The following methods are
 * available ONLY through the <code>DigitalSignal</code> class (i.e., are <b>not</b>
 * inherited from the superclass): setRangeHigh(), setRangeLow(),
 * setRange(int,int,double).
 */
public class DigitalSignal extends DiscreteSignal implements Serializable {
	static final long serialVersionUID = 6908817182133350577L;

	/** Sample interval required by superclass. */
	private double d_sampleInterval;
	/** Number of samples */
	private int d_numSamples;
	/** Use a bitset to store the digital values */
	private BitSet d_bits;

	protected DigitalSignal() {
	}
	
	@Override
	public DiscreteSignal newSignal(double sampleIntervalSeconds, int numSamples) {
		return new DigitalSignal(sampleIntervalSeconds, numSamples);
	}
	
	/**
	 * Constructs a DigitalSignal with the given sampling and length.
	 * 
	 * @param sampleInterval
	 *            - The interval of the signal.
	 * @param numSamples
	 *            - The number of samples for the signal.
	 */
	public DigitalSignal(double sampleInterval, int numSamples) {
		d_sampleInterval = sampleInterval;
		// The BitSet size is only a hint. A BitSet has no fixed length, so the signal's length is
		// kept in d_numSamples.
		d_bits = new BitSet(numSamples);
		d_numSamples = numSamples;
	}

	/**
	 * Sets the value in the <code>DigitalSignal</code> to either 0 or 1.
	 * A <b>value</b> &gt;= 1.0 will result in the sample being set
	 * high (1); otherwise it will be set to low (0). Sample numbers outside
	 * the signal are ignored.
	 * 
	 * @param sampleNumber
	 *            the sample number to be set.
	 * @param value
	 *            the value to be set.
	 */
	@Override
	public void setSample(int sampleNumber, double value) {
		// Out-of-range indices are ignored silently, not rejected.
		if ((sampleNumber < 0) || (sampleNumber >= d_numSamples)) {
			return;
		}
		// Only values of 1.0 or more are high: 0.5 and -1.0 both clear the bit.
		if (value >= 1.0) {
			d_bits.set(sampleNumber);
		} else {
			d_bits.clear(sampleNumber);
		}
	}

	/**
	 * Sets the value in the <code>DigitalSignal</code>. <code>true</code> will
	 * result in <b>value</b> being set high (1), otherwise <b>value</b> will be
	 * set to low (0).
	 * 
	 * @param sampleNumber
	 *            the sample number to be set.
	 * @param value
	 *            the value to be set.
	 */
	public void setSample(int sampleNumber, boolean value) {
		if ((sampleNumber < 0) || (sampleNumber >= d_numSamples)) {
			return;
		}

		if (value) {
			d_bits.set(sampleNumber);
		} else {
			d_bits.clear(sampleNumber);
		}
	}

	/**
	 * Sets all samples between <b>startSampleNumber</b> and
	 * <b>endSampleNumber</b> (exclusive) to 1. If <b>endSampleNumber</b> is
	 * greater than the number of samples, then all samples up to the end
	 * will be set to 1. If <b>startSampleNumber</b> is less than 0, then
	 * samples from 0 up to <b>endSampleNumber</b> will be set to 1.
	 * 
	 * @param startSampleNumber
	 *            the sample to start setting values.
	 * @param endSampleNumber
	 *            the sample after the last sample to be set to high.
	 */
	public void setRangeHigh(int startSampleNumber, int endSampleNumber) {
		// adjust start value
		if (startSampleNumber < 0) {
			startSampleNumber = 0;
		}

		// Bounded by both the end argument and the signal length. If end is not greater than
		// start, nothing changes.
		for (int i = startSampleNumber; (i < endSampleNumber) && (i < d_numSamples); i++) {
			d_bits.set(i);
		}
	}

	/**
	 * Sets all samples between <b>startSampleNumber</b> and
	 * <b>endSampleNumber</b> (exclusive) to 0. If <b>endSampleNumber</b> is
	 * greater than the number of samples, then all samples up to the end
	 * will be set to 0. If <b>startSampleNumber</b> is less than 0, then
	 * samples from 0 up to <b>endSampleNumber</b> will be set to 0.
	 * 
	 * @param startSampleNumber
	 *            the sample to start setting values.
	 * @param endSampleNumber
	 *            the sample after the last sample to be set to low.
	 */
	public void setRangeLow(int startSampleNumber, int endSampleNumber) {
		// adjust start value
		if (startSampleNumber < 0) {
			startSampleNumber = 0;
		}

		for (int i = startSampleNumber; (i < endSampleNumber) && (i < d_numSamples); i++) {
			d_bits.clear(i);
		}
	}

	/**
	 * Sets all samples between <b>startSampleNumber</b> and
	 * <b>endSampleNumber</b> (exclusive) to value. If <b>endSampleNumber</b>
	 * is greater than the number of samples, then all samples up to the end
	 * will be set to value. If <b>startSampleNumber</b> is less than 0, then
	 * samples from 0 up to <b>endSampleNumber</b> will be set to value.
	 * 
	 * @param startSampleNumber
	 *            the sample to start setting values.
	 * @param endSampleNumber
	 *            the sample after the last sample to be set to 0 or 1.
	 */
	public void setRange(int startSampleNumber, int endSampleNumber, double value) {
		if (value >= 1.0) {
			setRangeHigh(startSampleNumber, endSampleNumber);
		} else {
			setRangeLow(startSampleNumber, endSampleNumber);
		}
	}

	/**
	 * Evaluates a digital signal at a discrete sample number. Returns 0 if the
	 * designated piece of the bounding BitSet is low, or 1 if the is high.
	 */
	@Override
	public double evaluateSample(int sampleNumber) {
		// Only the upper bound is checked here. A negative index reaches BitSet.get, which throws
		// IndexOutOfBoundsException.
		if (sampleNumber >= d_numSamples) {
			throw new IndexOutOfBoundsException("Index " + sampleNumber + " is above " + d_numSamples
					+ ", the range of this DigitalSignal.");
		}
		return d_bits.get(sampleNumber) ? 1.0 : 0.0;
	}

	/**
	 * Negates all values in the <code>DigitalSignal</code>.
	 */
	@Override
	public DiscreteSignal invert() {
		// Overridden because the inherited negation would store -1.0 for a high sample, which
		// setSample reads as low and so clears every bit.
		int len = getNumSamples();

		for (int i = 0; i < len; i++) {
			if (d_bits.get(i)) {
				d_bits.clear(i);
			} else {
				d_bits.set(i);
			}
		}

		return this;
	}

	/**
	 * Adds a given <code>DigitalSignal</code> to this one by combining the
	 * bitmasks with the logical or operator. If the intervals of the two
	 * <code>DigitalSignal</code>s differ, a resampled copy of the given one is used.
	 */
	@Override
	public DiscreteSignal add(DiscreteSignal otherSignal) {
		// Throws ClassCastException for any other signal type. Unlike the superclass, durations
		// are not compared.
		DigitalSignal other = (DigitalSignal) otherSignal;
		if (this.getSampleInterval() != other.getSampleInterval()) {
			// resample a copy so the given signal stays unchanged
			other = (DigitalSignal) other.clone();
			other.resample(this.getSampleInterval());

			d_bits.or(other.d_bits);

		} else {
			d_bits.or(other.d_bits);
		}

		// modifies this signal
		return this;
	}

	/**
	 * Multiplies a given <code>DigitalSignal</code> with this one by combining
	 * the bitmasks with the logical and operator.
	 * 
	 * @param otherSignal
	 *            the signal to multiply the current signal by
	 * @return this signal, holding the result of the multiplication.
	 */
	@Override
	public DiscreteSignal multiply(DiscreteSignal otherSignal) {
		DigitalSignal other = (DigitalSignal) otherSignal;
		if (this.getSampleInterval() != other.getSampleInterval()) {
			// resample a copy so the given signal stays unchanged
			other = (DigitalSignal) other.clone();
			other.resample(this.getSampleInterval());

			d_bits.and(other.d_bits);

		} else {
			d_bits.and(other.d_bits);
		}

		return this;
	}

	@Override
	public void resample(double newSampleInterval) {
		// nothing to do if the sample rate is the same
		if (newSampleInterval == d_sampleInterval) {
			return;
		}

		// ensure starting with enough samples to get the full signal
		// or off by (shorter?) ending Eg: if end up with 1.3 samples,
		// ceil() will leave room for 2.

		int newNumSamples = (int) Math.ceil((d_numSamples * d_sampleInterval) / newSampleInterval);
		BitSet newBits = new BitSet(newNumSamples);

		// Resample each sample
		for (int i = 0; i < newNumSamples; i++) {
			int pos = (int) Math.floor((i * newSampleInterval) / d_sampleInterval);

			// Set the value at this position using value evaluated at that spot
			if (this.evaluateSample(pos) >= 1) {
				newBits.set(i);
			} else {
				newBits.clear(i);
			}
		}

		// Fields are replaced only after the loop, because evaluateSample() inside the loop must
		// still read the old count and bits.
		d_sampleInterval = newSampleInterval;
		d_numSamples = newNumSamples;
		d_bits = newBits;
	}

	/** Returns the number of samples in the signal. */
	@Override
	public int getNumSamples() {
		return d_numSamples;
	}

	/** Returns the sample interval in seconds per sample. */
	@Override
	public double getSampleInterval() {
		return d_sampleInterval;
	}

	/**
	 * Returns an array of integer indices in this discrete signal at which
	 * state transitions occur.
	 */
	public int[] getTransitions() {
		// State starts at 1, so the first recorded index is the first high sample, and recorded
		// indices then alternate rising and falling. Example: 0,1,1,0 gives [1, 3].
		double state = 1;
		Vector<Integer> transitionsV = new Vector<Integer>();
		for (int i = 0; i < d_numSamples; i++) {
			if (this.evaluateSample(i) == state) {
				transitionsV.add(i);
				state = (state == 1) ? 0 : 1;
			}
		}
		int[] rv = new int[transitionsV.size()];
		for (int i = 0; i < rv.length; i++) {
			rv[i] = transitionsV.get(i);
		}
		return rv;
	}

	/**
	 * Sets transition points in the current sample. State is either one or 0.
	 * Array must be sorted lowest to highest.
	 */
	public void setTransitions(int[] transitions) {
		// Starts low and flips at each listed index, the inverse of getTransitions. Example: [1,
		// 3] on 5 samples gives 0,1,1,0,0. Only one flip happens per index, so a value not greater
		// than the one before is never matched and stops all later flips.
		int transNum = 0;
		boolean v = false;
		int i;
		for (i = 0; ((transNum < transitions.length) && (i < d_numSamples)); i++) {
			/* Flip the value at transitions */
			if (i == transitions[transNum]) {
				v = (v == false);
				transNum++;
			}
			if (v) {
				d_bits.set(i);
			} else {
				d_bits.clear(i);
			}
		}
		/* Fill the rest with the last value */
		if (v) {
			setRangeHigh(i, d_numSamples);
		} else {
			setRangeLow(i, d_numSamples);
		}
	}

	/**
	 * Creates and returns a copy of this DigitalSignal.
	 */
	@Override
	public Object clone() {
		DigitalSignal o = null;
		try {
			// this will make a clone of this Object, though the d_bits BitSet
			// pointer will reference the same memory.  We clone that separately.
			o = (DigitalSignal) super.clone();
			// The bits are copied so the clone and the original do not share state. If cloning
			// fails, a message is printed and null is returned.
			o.d_bits = (BitSet) this.d_bits.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("CloneNotSupportedException caught: " + e.toString());
		}
		return o;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DigitalSignal)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		DigitalSignal other = (DigitalSignal) obj;
		return (this.d_numSamples == other.d_numSamples && this.d_sampleInterval == other.d_sampleInterval && this.d_bits.equals(other.d_bits));
	}
}
