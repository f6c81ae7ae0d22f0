/*
 * Supplies display properties by primitive index, with defaults for run counting, subranges and
 * iteration.
 */
package melvotra.scene3d.geom;

import java.io.Serializable;
import java.util.Iterator;

public interface IPropsSrc extends Serializable, Iterable<IPrimProps> {

	public IPrimProps get(int index);

	public default int getUniformCount(int start, int count) {
		// Counts the run of entries equal to get(start); for A, A, B from 0 with count 3 it
		// returns 2, and it returns at least 1 even for a count of 0.
		int res = 1;
		IPrimProps cur = get(start);
		int end = start + count;
		for (int s = start + 1; s < end; ++s) {
			if (get(s).equals(cur)) {
				++res;
			}
			else{
				break;
			}
		}
		return res;
	}

	public default IPropsSrc subset(int start, int count) {
		if (count == 1) {
			return new UniformProps(get(start));
		}
		return new PropsSubList(this, start, count);
	}

	public IPrimProps[] flatten(int count);

	@Override
	public default Iterator<IPrimProps> iterator() {
		return new Iterator<IPrimProps>() {

			private int d_ix = 0;

			@Override
			public boolean hasNext() {
				// Always true, so iteration runs until get throws or the caller stops; bound any
				// loop by the primitive count.
				return true;
			}

			@Override
			public IPrimProps next() {
				IPrimProps v = get(d_ix);
				++d_ix;
				return v;
			}

		};
	}

}
