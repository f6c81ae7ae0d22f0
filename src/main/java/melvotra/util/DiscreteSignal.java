package melvotra.util;

import java.io.Serializable;

import melvotra.io.TeciLogging;

/**
 * Sample i covers times from i * interval up to (i + 1) * interval.
 */
public abstract class DiscreteSignal implements Serializable, Cloneable {
	static final long serialVersionUID = -4339998604821941944L;

	public abstract DiscreteSignal newSignal(double sampleIntervalSeconds, int numSamples);

	/** Sets the value of the sample at the corresponding time position. */
	public void set(double time, double value) {
		setSample(timeToSample(time), value);
	}

	/** Sets the value of a single sample in this signal */
	public abstract void setSample(int sampleNumber, double value);

	/**
	 * Sets all samples between <tt>startTime</tt>
	 * and <tt>endTime</tt> (exclusive) to <tt>value</tt>.
	 */
	public void setRange(double startTime, double endTime, double value) {
		// Both times are floored to samples, so the end is exclusive at sample granularity.
		setRangeOfSamples(timeToSample(startTime), timeToSample(endTime),
				value);
	}

	/**
	 * Sets all samples between <tt>startSampleNumber</tt>
	 * and <tt>endSampleNumber</tt> (exclusive!) to <tt>value</tt>.
	 */
	public void setRangeOfSamples(int startSampleNumber,
			int endSampleNumber, double value) {
		int numSamples = this.getNumSamples();
		// The start is not clamped here, so negative indices are passed on to setSample.
		for (int i = startSampleNumber; i < endSampleNumber
				&& i < numSamples; i++) {
			setSample(i, value);
		}
	}

	/**
	 * Evaluates a discrete signal at a time position. This requires evaluating
	 * the time position to a sample number, then using that to evaluate the
	 * signal at that sample.
	 */
	public double evaluate(double time) {
		int samplenumber = timeToSample(time);
		return evaluateSample(samplenumber);
	}

	/**
	 * Returns the values of all samples as an array.
	 * @see #evaluateSample(int)
	 */
	public double[] toArray() {
		int len = getNumSamples();
		double[] returnArray = new double[len];
		for (int i = 0; i < len; i++) {
			returnArray[i] = evaluateSample(i);
		}
		return returnArray;
	}

	/**
	 * Returns the value of this discrete signal at the given sample number.
	 *
	 * @see #evaluate(double)
	 */
	public abstract double evaluateSample(int sampleNumber);

	public abstract int getNumSamples();

	public abstract double getSampleInterval();

	public double getDuration() {
		return getNumSamples() * getSampleInterval();
	}

	/**
	 * Returns a new DiscreteSignal which will be a copy of this signal covering
	 * the sample range defined by the time range provided.
	 */
	public DiscreteSignal extractRange(double startTime, double endTime) {
		int startSample = timeToSample(startTime);
		int endSample = timeToSample(endTime);
		// The output length is endSample - startSample, and parts outside this signal are
		// zero-filled.
		DiscreteSignal output = newSignal(getSampleInterval(),
				(endSample - startSample));
		// we know all samples between startSample and endSample exist,
		// but might not be in this signal. Keep track of which to
		// assign values to as outputIndex; inputIndex keeps track
		// of which index we evaluate in the input signal object.
		int outputIndex = 0, inputIndex = startSample, len;
		// fill from prepend
		for (len = Math.min(endSample, 0); inputIndex < len; inputIndex++) {
			output.setSample(outputIndex++, 0);
		}
		// fill from middle
		for (len = Math.min(endSample, getNumSamples()); inputIndex < len; inputIndex++) {
			output.setSample(outputIndex++, evaluateSample(inputIndex));
		}
		// fill from append
		for (len = endSample; inputIndex < len; inputIndex++) {
			output.setSample(outputIndex++, 0);
		}
		return output;
	}

	/** convert a sample number into a time, based on the sample real interval */
	public double sampleToTime(int samplenumber) {
		return samplenumber * getSampleInterval();
	}

	/** convert a time into a sample number, based on the sample real interval */
	public int timeToSample(double time) {
		// Floor, not truncation, so negative times map to negative samples. Example at 0.1 s: 0.25
		// gives 2 and -0.05 gives -1.
		return (int) Math.floor(time / getSampleInterval());
	}

	/** Compute the definite integral of this signal from {@code 0} to {@code getNumSamples()} */
	public double integrate() {
		return integrate(0, getNumSamples());
	}

	/** Compute the definite integral of this signal from {@code from} to {@code to} */
	public double integrate(int from, int to) {
		double integral = 0;
		// Rectangle rule: the sum of samples times the interval. Example: 1,1,0 at 0.5 s gives
		// 1.0.
		for (int i = from; i < to; i++) {
			integral += this.evaluateSample(i);
		}
		return integral * this.getSampleInterval();
	}

	/** Negates this signal in place and returns it. */
	public DiscreteSignal invert() {
		int len = this.getNumSamples();
		for (int i = 0; i < len; i++) {
			this.setSample(i, -this.evaluateSample(i));
		}
		return this;
	}

	/**
	 * Multiplies this signal by the given one in place. The durations must
	 * match; if the sample intervals differ, a resampled copy of the given
	 * signal is used.
	 *
	 * @param otherSignal
	 *            the signal to multiply the current signal by
	 * @return this signal, holding the result of multiplying the
	 *         two signals.
	 */
	public DiscreteSignal multiply(DiscreteSignal otherSignal) {
		// Durations are compared as exact doubles.
		if (this.getDuration() != otherSignal.getDuration()) {
			throw new DurationMismatchException();
		}
		if (this.getSampleInterval() != otherSignal.getSampleInterval()) {
			try {
				// use a tmp
				DiscreteSignal tmpOriginal;
				// A clone is resampled so the argument is left unchanged. If cloning fails, the
				// exception is logged and the unresampled signal is used.
				tmpOriginal = (DiscreteSignal) otherSignal.clone();
				// does resampling
				tmpOriginal.resample(this.getSampleInterval());
				otherSignal = tmpOriginal;
			} catch (CloneNotSupportedException e) {
				TeciLogging.logUnhandledException(e);
			}
		}
		// now they are the same, so update this signal
		for (int i = 0; i < this.getNumSamples(); i++) {
			this.setSample(i, this.evaluateSample(i)
					* otherSignal.evaluateSample(i));
		}
		return this;
	}

	/**
	 * Adds the given signal to this signal in place. The durations must
	 * match; if the sample intervals differ, a resampled copy of the given
	 * signal is used.
	 *
	 * @param otherSignal
	 *            the signal to add to the current signal
	 * @return this signal, holding the result of adding the two
	 *         signals.
	 */
	public DiscreteSignal add(DiscreteSignal otherSignal) {
		if (this.getDuration() != otherSignal.getDuration()) {
			throw new DurationMismatchException();
		}
		if (this.getSampleInterval() != otherSignal.getSampleInterval()) {
			try {
				// use a tmp
				DiscreteSignal tmpOriginal;
				tmpOriginal = (DiscreteSignal) otherSignal.clone();
				// does resampling
				tmpOriginal.resample(this.getSampleInterval());
				otherSignal = tmpOriginal;
			} catch (CloneNotSupportedException e) {
				TeciLogging.logUnhandledException(e);
			}
		}
		// now they are the same, so update this signal
		int numsamples = this.getNumSamples();
		for (int i = 0; i < numsamples; i++) {
			this.setSample(i, this.evaluateSample(i)
					+ otherSignal.evaluateSample(i));
		}
		return this;
	}

	/** Adds the given double to every sample of this signal and returns it. */
	public DiscreteSignal add(double otherSignal) {
		int numsamples = this.getNumSamples();
		for (int i = 0; i < numsamples; i++) {
			this.setSample(i, this.evaluateSample(i) + otherSignal);
		}
		return this;
	}

	/** Multiplies every sample of this signal by the given double and returns it. */
	public DiscreteSignal multiply(double otherSignal) {
		int numsamples = this.getNumSamples();
		for (int i = 0; i < numsamples; i++) {
			this.setSample(i, this.evaluateSample(i) * otherSignal);
		}
		return this;
	}

	public abstract void resample(double newSampleIntervalSeconds);

}
