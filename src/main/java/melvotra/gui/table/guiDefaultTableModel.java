/*
 * A DefaultTableModel that remembers a class per column and grows when a value is written past its
 * current bounds, limited by add flags and maximum row and column counts. Column classes live in a
 * vector that setColumnCount keeps the same length as the column count.
 */
package melvotra.gui.table;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class guiDefaultTableModel extends DefaultTableModel implements ResizableTableModel
{
 private static final long serialVersionUID = 8447032838114207857L;
 private final int d_maxRows, d_maxColumns;
 private final boolean d_canAddRows, d_canAddColumns;
 private final Vector d_columnClasses;

 public guiDefaultTableModel()
 {
    this(0,0);
 }

 public guiDefaultTableModel(int rows, int cols)
 {
    this(rows,cols,true,Integer.MAX_VALUE,true,Integer.MAX_VALUE);
 }

 public guiDefaultTableModel(int rows,int cols, boolean canAddRows,int maxRows,boolean canAddColumns,int maxColumns)
 {
    super(rows,cols);
    d_canAddRows = canAddRows;
    d_maxRows = maxRows;
    d_canAddColumns = canAddColumns;
    d_maxColumns = maxColumns;
    // setSize fills with nulls, and a null class makes getColumnClass fall back to the superclass
    // answer.
    d_columnClasses = new Vector(cols);
    d_columnClasses.setSize(cols);
 }

 @Override
 public int getMaxRows()
 {
    return d_maxRows;
 }

 @Override
 public Class getColumnClass(int column)
 {
    // Indexes past the last column reuse the last column's class.
    if(column >= this.getColumnCount())
       return getColumnClass(this.getColumnCount()-1);
    Class cls = (Class)d_columnClasses.get(column);
    if(cls == null)
       return super.getColumnClass(column);
    return cls;
 }

 public void setColumnClass(int col,Class c)
 {
    d_columnClasses.set(col,c);
 }

 public void setColumnClass(Class c)
 {
    for(int i=0;i < getColumnCount();++i)
       setColumnClass(i,c);
 }

 @Override
 public void setColumnCount(int columnCount) {
     int oldColumns = d_columnClasses.size();
     d_columnClasses.setSize(columnCount);
     // Only newly added columns default to Object.class; existing entries keep their class, and
     // shrinking truncates the vector.
     for(int i=oldColumns;i < columnCount;++i)
        d_columnClasses.set(i,Object.class);
     super.setColumnCount(columnCount);
 }

 @Override
 public void setValueAt(Object val,int row, int col)
 {
    // If we're setting a value past the size of the table, try to add rows/columns.
    boolean ok=true;
    // For example, with 3 rows and maxRows 10, writing row 5 grows the model to 6 rows, while
    // writing row 10 drops the value. If either the row or the column check fails, nothing is
    // stored, even if the other axis already grew.
    if(row >= this.getRowCount())
       if(d_canAddRows && row < d_maxRows)
          this.setRowCount(row+1);
       else
          ok=false;
    if(col >= this.getColumnCount())
       if(d_canAddColumns && col < d_maxColumns)
          this.setColumnCount(col+1);
       else
          ok=false;
    if(ok)
       super.setValueAt(val,row,col);
 }

 @Override
 public void insertRow(int row,Object[] data)
 {
    // Inserts happen only while the row count is below maxRows; otherwise the call is ignored.
    if(this.d_canAddRows && getRowCount() < d_maxRows)
       super.insertRow(row,data);
 }
}
