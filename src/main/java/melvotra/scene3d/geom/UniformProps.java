/*
 * Returns the same props object for every index, so a subset is this same instance and flatten
 * fills every slot with it.
 */
package melvotra.scene3d.geom;

import java.util.Arrays;

/**
 * The same props for every primitive.
 */
public class UniformProps implements IPropsSrc
{
	static final long serialVersionUID = 1L;
	public final IPrimProps props;

	public UniformProps(IPrimProps props) {
		this.props = props;
	}

	@Override
	public IPrimProps get(int index) {
		return props;
	}

	@Override
	public int getUniformCount(int start, int count) {
		// The whole range is one uniform run of length count, but never less than 1: a count of 5
		// gives 5, and 0 gives 1.
		return Math.max(count, 1);
	}

	@Override
	public IPropsSrc subset(int start, int count) {
		return this;
	}

	@Override
	public IPrimProps[] flatten(int count) {
		// A negative count makes the array creation throw NegativeArraySizeException.
		final IPrimProps[] res = new IPrimProps[count];
		Arrays.fill(res, props);
		return res;
	}
}
