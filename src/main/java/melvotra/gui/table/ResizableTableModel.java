/*
 * A table model with row insertion and removal, and a maximum row count.
 */
package melvotra.gui.table;

import javax.swing.table.TableModel;

/**
 * A table model that rows can be inserted into and removed from, up to a maximum count.
 */
public interface ResizableTableModel extends TableModel {
	void insertRow(int row, Object[] values);
	void removeRow(int row);
	int getMaxRows();
}
