/*
 * Sorts a snapshot of one column's values together with their model indices, then builds two
 * permutation arrays: view to model and model to view. A null array or an index outside the array
 * maps to itself. That keeps lookups working for unsorted tables and for rows beyond those that
 * were sorted.
 */
package melvotra.gui.table;

import java.util.Arrays;

import javax.swing.table.TableModel;

/**
 * The sorted order of a guiTable: maps view rows to model rows and back. Rows outside the
 * sorted range (such as the add row, or rows added since the last sort) map to themselves.
 */
class SortMod {
	private int d_sortColumn = 0;
	private int d_sortOrder = guiTable.NONE;
	/** null while unsorted */
	private int[] d_viewToModel, d_modelToView;

	int getSortColumn() { return d_sortColumn; }
	int getSortOrder() { return d_sortOrder; }

	/**
	 * Sorts the model's rows by col; nulls go last (ascending). A column whose class is not
	 * Comparable stays unsorted.
	 */
	void sort(TableModel model, int col, int order) {
		d_sortColumn = col;
		d_sortOrder = order;
		// The mapping is cleared first, so each early return below leaves the identity order while
		// still recording the column and order.
		d_viewToModel = d_modelToView = null;
		if (order == guiTable.NONE || col < 0 || col >= model.getColumnCount()) return;
		Class<?> cls = model.getColumnClass(col);
		// Without a Comparable column class, the values cannot be compared, so the rows keep model
		// order.
		if (cls == null || !Comparable.class.isAssignableFrom(cls)) return;
		int n = model.getRowCount();
		SortObject[] objs = new SortObject[n];
		for (int i = 0; i < n; i++) {
			objs[i] = new SortObject((Comparable) model.getValueAt(i, col), i);
		}
		// Descending order swaps the comparison's arguments instead of reversing the array
		// afterwards.
		Arrays.sort(objs, order == guiTable.DESCENDING ? (a, b) -> b.compareTo(a) : (a, b) -> a.compareTo(b));
		d_viewToModel = new int[n];
		d_modelToView = new int[n];
		for (int v = 0; v < n; v++) {
			d_viewToModel[v] = objs[v].getIndex();
			// The two arrays are inverses. For values [c, a, b] sorted ascending, viewToModel is
			// [1, 2, 0] and modelToView is [2, 0, 1].
			d_modelToView[objs[v].getIndex()] = v;
		}
	}

	int getModelIndex(int viewIndex) {
		return map(d_viewToModel, viewIndex);
	}

	int getSortIndex(int modelIndex) {
		return map(d_modelToView, modelIndex);
	}

	private static int map(int[] m, int i) {
		// An index outside the sorted range maps to itself, such as a row added after the last
		// sort.
		return m == null || i < 0 || i >= m.length ? i : m[i];
	}
}
