package melvotra.gui.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.table.AbstractTableModel;

/**
 * A Table model that is based off a row object, and a basic array of
 * properties that are used to get and set values on the table.  This greatly
 * reduces the amount of code to write for a table when rows are objects,
 * and most or all properties are basic get/set
 *
 */
public class ObjectTableModel<T> extends AbstractTableModel implements IRowMoveable, ResizableTableModel
{
    private static final long serialVersionUID = 1L;

    public ObjectTableModel(Supplier<T> fp, List<TableColProp<T>> props)
    {
        // By default rows can be added and there is no row limit.
        this(fp, props, true, Integer.MAX_VALUE);
    }

    /**
     * Specify whether rows can be added and the maximum number of rows.
     *
     * @param fp - factory to generate rows
     */
    public ObjectTableModel(Supplier<T> fp, List<TableColProp<T>> props, boolean canAddRows, int maxRows)
    {
        d_initializer = fp;
        d_colProps = props;
        d_canAddRows = canAddRows;
        d_maxRows = maxRows;
    }

    public void setRows(List<T> value)
    {
        // The list is copied. getRows returns the internal list, and changes made through it fire
        // no events.
        d_rows = new ArrayList<>(value);
        fireTableDataChanged();
    }

    public List<T> getRows()
    {
        return d_rows;
    }

    /**
     * Add a row, object source will use setters for each column and add to list
     */
    @Override
    public void insertRow(int row, Object[] obj)
    {
        // obj must hold at least one entry per column. Each entry goes through that column's
        // setter on a fresh row from the factory.
        T t = d_initializer.get();
        for(int c = 0; c < d_colProps.size(); c++)
            d_colProps.get(c).setter.accept(t, obj[c]);
        d_rows.add(row, t);
        fireTableRowsInserted(row, row);
    }

    private void insertEmptyRow(int row)
    {
        d_rows.add(row, d_initializer.get());
        fireTableRowsInserted(row, row);
    }

    @Override
    public void removeRow(int row)
    {
        d_rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    // **********
    // ResizableTableModel
    @Override
    public int getMaxRows()
    {
        return d_maxRows;
    }

    // **********
    // TableModel
    @Override
    public int getRowCount()
    {
        return d_rows.size();
    }

    @Override
    public int getColumnCount()
    {
        return d_colProps.size();
    }

    @Override
    public Class<?> getColumnClass(int index)
    {
        return d_colProps.get(index).clazz;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        return d_colProps.get(col).getter.apply(d_rows.get(row));
    }

    @Override
    public void setValueAt(Object obj, int row, int col)
    {
        // shouldn't be possible since number of columns should be fixed
        if(col >= getColumnCount())
            return;

        if(row >= getRowCount())
        {
            // Writing past the end appends factory rows until the row exists, only if adding is
            // allowed and row < maxRows. With 2 rows, writing row 4 creates rows 2, 3 and 4; with
            // maxRows 4 it is ignored.
            if(!d_canAddRows || row >= d_maxRows)
                return;
            // append empty rows until the target row exists
            while (row >= getRowCount())
                insertEmptyRow(getRowCount());
        }

        d_colProps.get(col).setter.accept(d_rows.get(row), obj);
        fireTableCellUpdated(row, col);
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // Every cell is editable.
        return true;
    }

    private final Supplier<T> d_initializer;
    private final List<TableColProp<T>> d_colProps;
    private final boolean d_canAddRows;
    private final int d_maxRows;

    private List<T> d_rows = new ArrayList<>();

    /**
     * rowIndices[0..lastIndex] must be ascending, because removing from the highest position down keeps
     * the lower indices valid. Each row goes back at its old index plus offset. For example {1,2}
     * with offset -1 lands at 0 and 1.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void moveRows(int[] rowIndices, int offset, int lastIndex)
    {
        // first step store all rows & then delete them
        List rows = new ArrayList(Collections.nCopies(rowIndices.length, null));
        for(int p = lastIndex; p >= 0; --p)
        {
            int row = rowIndices[p];
            rows.set(p, d_rows.get(row));
            d_rows.remove(row);
            fireTableRowsDeleted(row, row);
        }

        // now put the rows back into their new locations
        for(int p = 0; p <= lastIndex; ++p)
        {
            Object value = rows.get(p);
            int pp = rowIndices[p] + offset;
            d_rows.add(pp, (T)value);
            fireTableRowsInserted(pp, pp);
        }
    }

}
