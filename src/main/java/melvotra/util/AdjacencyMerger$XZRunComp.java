package melvotra.util;

import java.util.Comparator;

/**
 * This is the order for the Y pass. Runs with identical x and z extents become consecutive and
 * sorted by y.
 */
class AdjacencyMerger$XZRunComp<T> implements Comparator<MergedCell<T>> {
	@Override
	public int compare(MergedCell<T> a, MergedCell<T> b) {
		int c;

		// Sort by x, then x-run-width, then z, then z-run-width, then y.
		if ((c = a.x1 - b.x1) != 0)
			return c;
		if ((c = (a.x2 - a.x1 + 1) - (b.x2 - b.x1 + 1)) != 0)
			return c;
		if ((c = a.z1 - b.z1) != 0)
			return c;
		if ((c = (a.z2 - a.z1 + 1) - (b.z2 - b.z1 + 1)) != 0)
			return c;
		if ((c = a.y1 - b.y1) != 0)
			return c;
		return 0;
	}
}
