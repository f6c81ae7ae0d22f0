package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeSet;

import javax.vecmath.Point3i;

/**
 * Given a set of cells with an associated object for each one, this class will
 * figure out how adjacent cells can be put together into larger rectangular
 * volumes. For adjacent cells to be acceptable for merging it must pass all:
 * <ul>
 * <li> Have a common face (volume is a rectangular cuboid)
 * <li> The {@link AdjacencyMerger$IMergeQuery#merge(Object, Object, AdjacencyMerger$Dir)} must allow merging </ul>
 * <br>
 * 
 */
public class AdjacencyMerger {
	/**
	 * Finds adjacent cells in a line which can all be treated as one.
	 * @param objects  Indexed by x.
	 * @param query  This is used to determine whether cells can be merged.
	 */
	public static <T> Collection<MergedCell<T>> mergeCells(T[] objects,
			AdjacencyMerger$IMergeQuery<T> query) {
		final Collection<MergedCell<T>> cells = new ArrayList<MergedCell<T>>();

		for (int y = 0; y < objects.length; y++) {
			T obj = objects[y];
			// The array index becomes x, and y and z stay 0.
			cells.add(new MergedCell<T>(obj, y, y, 0, 0, 0, 0));
		}

		return mergeCells(cells, query);
	}

	/**
	 * Finds adjacent cells in a plane which can all be treated as one.
	 * @param objects  By first index is y, second is x.
	 * @param query  This is used to determine whether cells can be merged.
	 */
	public static <T> Collection<MergedCell<T>> mergeCells(T[][] objects,
			AdjacencyMerger$IMergeQuery<T> query) {

		final Collection<MergedCell<T>> cells = new ArrayList<MergedCell<T>>();

		for (int z = 0; z < objects.length; z++) {
			T[] a = objects[z];
			for (int y = 0; y < a.length; y++) {
				T obj = a[y];
				// The outer index becomes y and the inner index becomes x, with z kept at 0.
				cells.add(new MergedCell<T>(obj, y, y, z, z, 0, 0));
			}
		}

		return mergeCells(cells, query);
	}

	/**
	 * Finds adjacent cells in a space which can all be treated as one.
	 * @param objects  By first index is z, by second index is y, by third index
	 *            is x.
	 * @param query  This is used to determine whether cells can be merged.
	 */
	public static <T> Collection<MergedCell<T>> mergeCells(T[][][] objects,
			AdjacencyMerger$IMergeQuery<T> query) {

		final Collection<MergedCell<T>> cells = new ArrayList<MergedCell<T>>();

		for (int z = 0; z < objects.length; z++) {
			T[][] a2 = objects[z];
			for (int y = 0; y < a2.length; y++) {
				T[] a1 = a2[y];
				for (int x = 0; x < a1.length; x++) {
					T obj = a1[x];
					// The indices map outer to inner as z, y, x, and each element becomes a unit
					// cell.
					cells.add(new MergedCell<T>(obj, x, x, y, y, z, z));
				}
			}
		}

		return mergeCells(cells, query);
	}

	/**
	 * Finds adjacent cells in a space which can all be treated as one.
	 * @param objects  The object at each cell position.
	 * @param query  This is used to determine whether cells can be merged.
	 */
	public static <T> Collection<MergedCell<T>> mergeCells2(Map<Point3i, T> objects, 
			AdjacencyMerger$IMergeQuery<T> query) {
		
		final Collection<MergedCell<T>> cells = new ArrayList<MergedCell<T>>();
		
		for (Map.Entry<Point3i, T> kv : objects.entrySet()) {
			Point3i k = kv.getKey();
			cells.add(new MergedCell<T>(kv.getValue(), k.x, k.x, k.y, k.y, k.z, k.z));
		}
		
		return mergeCells(cells, query);
	}

	/**
	 * Finds adjacent cells in a space which can all be treated as one.
	 * @param objects  The cell positions occupied by each object.
	 * @param query  This is used to determine whether cells can be merged.
	 */
	public static <T> Collection<MergedCell<T>> mergeCells3(Map<T, Collection<Point3i>> objects, 
			AdjacencyMerger$IMergeQuery<T> query) {

		final Collection<MergedCell<T>> cells = new ArrayList<MergedCell<T>>();
		
		for (Map.Entry<T, Collection<Point3i>> kv : objects.entrySet()) {
			for (Point3i k : kv.getValue()) {
				// Each position an object occupies becomes its own unit cell carrying that object.
				cells.add(new MergedCell<T>(kv.getKey(), k.x, k.x, k.y, k.y, k.z, k.z));
			}
		}
		
		return mergeCells(cells, query);
	}

	/**
	 * Finds adjacent cells in a space which can all be treated as one.
	 * @param cells  The cells to merge.
	 * @param query  This is used to determine whether cells can be merged.
	 */
	public static <T> Collection<MergedCell<T>> mergeCells(Collection<MergedCell<T>> cells,
			AdjacencyMerger$IMergeQuery<T> query) {

		// The passes run in the order Z, X, Y. Each pass collects its runs in the order the next
		// pass scans them, so the Y pass needs no sorting of its own.
		cells = mergeCells(cells, new AdjacencyMerger$PointComp<T>(), new AdjacencyMerger$ZRunComp<T>(),
				new AdjacencyMerger$ZRunMerger<T>(), query, AdjacencyMerger$Dir.Z);
		cells = mergeCells(cells, null, new AdjacencyMerger$XZRunComp<T>(),
				new AdjacencyMerger$XZRunMerger<T>(), query, AdjacencyMerger$Dir.X);
		cells = mergeCells(cells, null, null,
				new AdjacencyMerger$XYZRunMerger<T>(), query, AdjacencyMerger$Dir.Y);

		return cells;
	}

	@SuppressWarnings("unchecked")
	private static <T> Collection<MergedCell<T>> mergeCells(Collection<MergedCell<T>> cells,
			Comparator<MergedCell<T>> sortPre, Comparator<MergedCell<T>> sortPost,
			AdjacencyMerger$Merger<T> merger, AdjacencyMerger$IMergeQuery<T> query, AdjacencyMerger$Dir plane) {

		final Collection<MergedCell<T>> src;

		if (sortPre != null) {
			// A TreeSet keeps one cell per comparator-equal key. Two cells at the same point
			// collapse to the first one added.
			final TreeSet<MergedCell<T>> sorted = new TreeSet<MergedCell<T>>(sortPre);
			sorted.addAll(cells);
			src = sorted;
		} else {
			// Assumes the cells are already sorted.
			src = cells;
		}

		// Scans the sorted cells and groups runs of adjacent cells along the
		// given direction.
		final MergedCell<T>[] cellsArr = src.toArray(new MergedCell[src.size()]);

		// A set built from sortPost receives runs in the order the next pass expects. Without
		// sortPost, the runs keep their scan order.
		Collection<MergedCell<T>> dst = sortPost != null ? new TreeSet<MergedCell<T>>(sortPost)
				: new ArrayList<MergedCell<T>>();

		// mergeCells into runs
		for (int i = 0; i < cellsArr.length; /* Updated at end of loop manually. */) {
			// Start a new merge run for a cell
			MergedCell<T> cell = merger.init(cellsArr[i]);
			i++;

			// Group adjacent cells in this direction
			for (; i < cellsArr.length; i++) {
				MergedCell<T> a = cellsArr[i];
				// On a break, i stays on the cell that failed to merge, so the outer loop starts
				// the next run there.
				if (!merger.areCellsAdjacent(cell, a))
					break;

				// The query is only consulted for geometric neighbours. A null result ends the
				// run. Otherwise the returned value replaces the run's value and is used for the
				// following comparisons.
				T o = query.merge(cell.val, a.val, plane);
				if (o == null)
					break;

				cell = merger.merge(cell, a);
				cell.val = o;
			}

			dst.add(cell);
		}

		return dst;
	}
}
