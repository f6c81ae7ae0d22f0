/*
 * Stores a uniformly sampled signal as a double array plus the interval between samples; resample
 * rebuilds the array for a new interval by taking the nearest earlier sample.
 */
package melvotra.util;

/**
 * Describes a signal which is sampled at a constant rate.
 * 
 * 
 */
public class AnalogSignal extends DiscreteSignal {
	private static final long serialVersionUID = -4375481670100604470L;
	private double d_sampleInterval;
	private double[] d_data;

	/** Used for deserialization. */
	protected AnalogSignal() {}

	@Override
	public DiscreteSignal newSignal(double sampleInterval, int sampleCount) {
		return new AnalogSignal(sampleInterval, sampleCount);
	}

	public AnalogSignal(double sampleInterval, int sampleCount) {
		d_sampleInterval = sampleInterval;
		d_data = new double[sampleCount];
	}

	public AnalogSignal(double sampleInterval, double[] data) {
		d_sampleInterval = sampleInterval;
		d_data = data;
	}

	@Override
	public Object clone() {
		final AnalogSignal sig = new AnalogSignal(getSampleInterval(),
				getNumSamples());
		// Copies the samples so the clone does not share the array.
		System.arraycopy(d_data, 0, sig.d_data, 0, d_data.length);
		return sig;
	}

	@Override
	public int getNumSamples() {
		return d_data.length;
	}

	@Override
	public double getSampleInterval() {
		return d_sampleInterval;
	}

	@Override
	public void setSample(int samp, double value) {
		d_data[samp] = value;
	}

	@Override
	public double evaluateSample(int sample) {
		return d_data[sample];
	}

	@Override
	public double[] toArray() {
		// Returns the internal array itself, so writes to it change this signal.
		return d_data;
	}
	
	@Override
	public void resample(double newInterval) {
		if (newInterval == d_sampleInterval) return;
		// Example: 10 samples at interval 1 resampled to 2.5 gives ceil(4.0) = 4 new samples; new
		// sample 3 reads old index floor(7.5) = 7.
		final int newCount = (int) Math.ceil(getNumSamples() * d_sampleInterval / newInterval);
		final double[] newData = new double[newCount];
		for (int i = 0; i < newData.length; i++) {
			final int oldI = (int) Math.floor(i * newInterval / d_sampleInterval);
			newData[i] = evaluateSample(oldI);
		}
		d_sampleInterval = newInterval;
		d_data = newData;
	}
}
