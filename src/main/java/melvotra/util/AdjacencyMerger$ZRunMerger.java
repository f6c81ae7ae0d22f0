/*
 * First pass, along z: a run starts as a fresh copy of one cell and grows z2 while the next cell
 * shares x and y and starts at z2+1.
 */
package melvotra.util;

class AdjacencyMerger$ZRunMerger<T> implements AdjacencyMerger$Merger<T> {
	@Override
	public MergedCell<T> init(MergedCell<T> c) {
		return new MergedCell<T>(c.val, c.x1, c.x1, c.y1, c.y1, c.z1, c.z1);
	}

	@Override
	public boolean areCellsAdjacent(MergedCell<T> a, MergedCell<T> b) {
		return a.x1 == b.x1 && a.y1 == b.y1 && a.z2 == b.z1 - 1;
	}

	@Override
	public MergedCell<T> merge(MergedCell<T> a, MergedCell<T> b) {
		a.z2 = b.z1;
		return a;
	}
}
