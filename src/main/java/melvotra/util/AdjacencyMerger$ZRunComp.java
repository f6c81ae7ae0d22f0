package melvotra.util;

import java.util.Comparator;

/**
 * This is the order for the X pass. Runs with the same y and z extent become consecutive and
 * sorted by x.
 */
class AdjacencyMerger$ZRunComp<T> implements Comparator<MergedCell<T>> {
	@Override
	public int compare(MergedCell<T> a, MergedCell<T> b) {
		int c;

		// Sort by y, then z, then z-run-width, then x
		if ((c = a.y1 - b.y1) != 0)
			return c;
		if ((c = a.z1 - b.z1) != 0)
			return c;
		if ((c = (a.z2 - a.z1 + 1) - (b.z2 - b.z1 + 1)) != 0)
			return c;
		if ((c = a.x1 - b.x1) != 0)
			return c;
		return 0;
	}
}
