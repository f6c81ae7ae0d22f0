/*
 * Static helpers that build guiTable instances with configured models and that read or fill
 * TableModel contents. objectTable wires an ObjectTableModel to a new guiTable and copies each
 * column property's header, editor, renderer and tooltip onto the table. fixedColumnTable builds a
 * guiDefaultTableModel whose column count cannot grow, then assigns headers and column classes to
 * either a new table or a given one. The remaining methods scan or fill models cell by cell.
 */
package melvotra.gui.table;

import java.util.List;
import java.util.function.Supplier;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import melvotra.util.Pair;

public class guiTableUtil
{

 public static <TRow> Pair<guiTable,ObjectTableModel<TRow>> objectTable(Supplier<TRow> factory, List<TableColProp<TRow>> cols, int flags)
 {
    // Leaving out maxRows means Integer.MAX_VALUE, so there is no practical row limit.
    return objectTable(factory, cols, Integer.MAX_VALUE, flags);
 }

 /**
  * Create a gui table with an ObjectTableModel.
  * @param factory Function that creates row objects to put in the TableModel (e.g. a default constructor).
  * @param cols List of properties describing columns in the table (mappings between fields in rows and GUI components).
  * @param maxRows Maximum number of rows allowed.
  * @return Pair of the gui table and the model.
  */
 public static <TRow> Pair<guiTable,ObjectTableModel<TRow>> objectTable(Supplier<TRow> factory, List<TableColProp<TRow>> cols, int maxRows, int flags)
 {
    ObjectTableModel<TRow> otm = new ObjectTableModel<>(factory, cols, (flags | guiTableEditor.MOVE_ROW_UP_DOWN) > 0, maxRows);
    guiTable table = new guiTable(otm, flags);
    TableColumnModel colModel = table.getColumnModel();
    // Column i of the table takes its header, editor and renderer from property i, so the list
    // order fixes the column order.
    for(int i=0;i < cols.size();++i)
    {
       TableColumn col = colModel.getColumn(i);
       col.setHeaderValue(cols.get(i).header);
       col.setCellEditor(cols.get(i).editor);
       col.setCellRenderer(cols.get(i).renderer);
    }
    // The tooltip header uses the same column model, with tooltips in property order.
    table.setTableHeader(new ToolTipTableHeader(colModel,cols.stream().map(prop -> prop.tooltip).toArray(String[]::new)));
    return new Pair<>(table,otm);
 }

 public static guiTable fixedColumnTable(String[] colHeaders,Class[] columnClasses)
 {
    // Defaults are no initial rows, no row limit, and the move and cut/copy/paste buttons.
    return fixedColumnTable(colHeaders,columnClasses,0,Integer.MAX_VALUE,guiTableEditor.MOVE_ROW_UP_DOWN | guiTableEditor.CUT_COPY_PASTE);
 }
 public static guiTable fixedColumnTable(String[] colHeaders,Class[] columnClasses,guiTable table)
 {
    return fixedColumnTable(colHeaders,columnClasses,0,Integer.MAX_VALUE,guiTableEditor.MOVE_ROW_UP_DOWN | guiTableEditor.CUT_COPY_PASTE,table);
 }

 public static guiTable fixedColumnTable(String[] colHeaders,Class[] columnClasses,int flags)
 {
    return fixedColumnTable(colHeaders,columnClasses,0,Integer.MAX_VALUE,flags);
 }

 public static guiTable fixedColumnTable(String[] colHeaders,Class[] columnClasses,int rows,int maxRows,int flags)
 {
    if(colHeaders.length != columnClasses.length)
       throw new IllegalArgumentException("Must have same number of column headers as column classes.");
    // Column adding is off and the column limit equals the header count, so a setValueAt past the
    // last column drops the value rather than widening the model.
    guiDefaultTableModel model = new guiDefaultTableModel(rows,colHeaders.length,(flags | guiTableEditor.MOVE_ROW_UP_DOWN) > 0,maxRows,false,colHeaders.length);
    guiTable gt = new guiTable(model,flags);
    TableColumnModel cmod = gt.getColumnModel();
    for(int i=0;i < colHeaders.length;++i)
    {
       cmod.getColumn(i).setHeaderValue(colHeaders[i]);
       // Headers go on the table's columns, while classes go on the model, which then reports them
       // through getColumnClass.
       model.setColumnClass(i,columnClasses[i]);
    }
    return gt;
 }

 public static guiTable fixedColumnTable(String[] colHeaders,Class[] columnClasses,int rows,int maxRows,int flags,guiTable table)
 {
	    if(colHeaders.length != columnClasses.length)
	       throw new IllegalArgumentException("Must have same number of column headers as column classes.");
	    guiDefaultTableModel model = new guiDefaultTableModel(rows,colHeaders.length,(flags | guiTableEditor.MOVE_ROW_UP_DOWN) > 0,maxRows,false,colHeaders.length);
	    table.setModel(model);
	    TableColumnModel cmod = table.getColumnModel();
	    for(int i=0;i < colHeaders.length;++i)
	    {
	       cmod.getColumn(i).setHeaderValue(colHeaders[i]);
	       model.setColumnClass(i,columnClasses[i]);
	    }
	    return table;
 }
 
 public static double getDouble(TableModel tm, int row, int col)
 {
    // The cell must hold a Double: a null cell makes unboxing throw a NullPointerException, and
    // any other type throws a ClassCastException.
    return (Double)tm.getValueAt(row, col);
 }

 public static int rowWithNullEntry(TableModel tm)
 {
    // Scans row by row, left to right, and returns the first row with a null cell, or -1 when
    // there is none or the model is empty.
    for(int r=0;r < tm.getRowCount();++r)
       for(int c=0;c < tm.getColumnCount();++c)
          if(tm.getValueAt(r,c) == null)
             return r;
    return -1;
 }

 public static boolean containsNull(TableModel tm)
 {
    // Uses the same scan as rowWithNullEntry and stops at the first null.
    for(int r=0;r < tm.getRowCount();++r)
       for(int c=0;c < tm.getColumnCount();++c)
          if(tm.getValueAt(r,c) == null)
             return true;
    return false;
 }

 public static void setColumnData(DefaultTableModel mdl, int col, double[] vals)
 {
    // A null model or array does nothing.
    if(mdl==null || vals==null)
       return;
    // The row count is set to the array length first, which truncates or pads the model so every
    // index below has a row. For example, three values on a five-row model leave three rows, with
    // column col holding the boxed Doubles.
    mdl.setRowCount(vals.length);
    for(int i=0;i < vals.length;++i)
       mdl.setValueAt(vals[i],i,col);
 }
}
