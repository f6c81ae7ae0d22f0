/*
 * Steps of one merge pass: start a run, test adjacency, extend it.
 */
package melvotra.util;

interface AdjacencyMerger$Merger<T> {
	public MergedCell<T> init(MergedCell<T> c);

	public boolean areCellsAdjacent(MergedCell<T> a, MergedCell<T> b);

	public MergedCell<T> merge(MergedCell<T> a, MergedCell<T> b);
}
