/*
 * Third pass, along y: a run keeps a cell's x and z extents and grows y2 while the next cell has
 * identical extents and starts at y2+1.
 */
package melvotra.util;

class AdjacencyMerger$XYZRunMerger<T> implements AdjacencyMerger$Merger<T> {
	@Override
	public MergedCell<T> init(MergedCell<T> c) {
		return new MergedCell<T>(c.val, c.x1, c.x2, c.y1, c.y1, c.z1, c.z2);
	}

	@Override
	public boolean areCellsAdjacent(MergedCell<T> a, MergedCell<T> b) {
		return a.x1 == b.x1 && a.x2 == b.x2 && a.z1 == b.z1 && a.z2 == b.z2
				&& a.y2 == b.y1 - 1;
	}

	@Override
	public MergedCell<T> merge(MergedCell<T> a, MergedCell<T> b) {
		a.y2 = b.y1;
		return a;
	}
}
