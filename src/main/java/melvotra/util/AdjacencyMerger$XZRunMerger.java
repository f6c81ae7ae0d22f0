/*
 * Second pass, along x: runs keep a cell's y and z extents and grow x2 while the next cell matches
 * them and starts at x2+1.
 */
package melvotra.util;

class AdjacencyMerger$XZRunMerger<T> implements AdjacencyMerger$Merger<T> {
	@Override
	public MergedCell<T> init(MergedCell<T> c) {
		return new MergedCell<T>(c.val, c.x1, c.x1, c.y1, c.y1, c.z1, c.z2);
	}

	@Override
	public boolean areCellsAdjacent(MergedCell<T> a, MergedCell<T> b) {
		return a.y1 == b.y1 && a.z1 == b.z1 && a.z2 == b.z2 && a.x2 == b.x1 - 1;
	}

	@Override
	public MergedCell<T> merge(MergedCell<T> a, MergedCell<T> b) {
		a.x2 = b.x1;
		return a;
	}
}
