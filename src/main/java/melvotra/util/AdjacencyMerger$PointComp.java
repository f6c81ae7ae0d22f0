package melvotra.util;

import java.util.Comparator;

/**
 * This is the order for the Z pass. Cells sharing x and y become consecutive and sorted by z.
 */
class AdjacencyMerger$PointComp<T> implements Comparator<MergedCell<T>> {
	@Override
	public int compare(MergedCell<T> a, MergedCell<T> b) {
		int c;

		// Sort by y, then x then z.
		// This will put the y lines(in terms of stacks) in order
		if ((c = a.y1 - b.y1) != 0)
			return c;
		if ((c = a.x1 - b.x1) != 0)
			return c;
		if ((c = a.z1 - b.z1) != 0)
			return c;
		return 0;
	}
}
