/*
 * Supplies the row header's single column of labels: one-based row numbers, or "*" for the main
 * table's add row.
 */
package melvotra.gui.table;

import javax.swing.table.AbstractTableModel;

class guiRowHeaderModel extends AbstractTableModel
{
 private static final long serialVersionUID = -9169880044918888910L;
 final guiRowHeader header;

 guiRowHeaderModel(guiRowHeader header) 
 {
    super();
    this.header = header;
 }

 @Override
 public int getRowCount()
 {
    // Reports zero rows while the header's main table is unset, as it is during header
    // construction.
    return header.d_mainTable == null ? 0 : header.d_mainTable.getRowCount();
 }

 @Override
 public int getColumnCount()
 {
    return 1;
 }

 @Override
 public Object getValueAt(int row, int column)
 {
	if(header.d_mainTable.isAddRow(row))
		return "*";
       return (row + 1);
 }
}
