/*
 * An immutable description of one table column for a row type. It holds the header text, tooltip,
 * value class, the getter and setter on the row, and the editor and renderer. ObjectTableModel
 * reads clazz, getter and setter from it for each cell.
 */
package melvotra.gui.table;

import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TableColProp<TRow>
{
    public final String header;
    public final String tooltip;
    public final Class clazz;
    public final Function<TRow,Object> getter;
    public final BiConsumer<TRow,Object> setter;
    public final TableCellEditor editor;
    public final TableCellRenderer renderer;

    public <TCell extends TableCellEditor & TableCellRenderer> TableColProp(String h, Class c, Function<TRow,Object> g, BiConsumer<TRow,Object> s, TCell e)
    {
        // The shorter forms use an empty tooltip and pass one cell object as both the editor and
        // the renderer.
        this(h, "", c, g, s, e);
    }

    public <TCell extends TableCellEditor & TableCellRenderer> TableColProp(String h, String t, Class c, Function<TRow,Object> g, BiConsumer<TRow,Object> s, TCell e)
    {
        this(h, t, c, g, s, e, e);
    }

    public TableColProp(String h, String t, Class c, Function<TRow,Object> g, BiConsumer<TRow,Object> s, TableCellEditor e, TableCellRenderer r)
    {
        header = h;
        tooltip = t;
        clazz = c;
        getter = g;
        setter = s;
        editor = e;
        renderer = r;
    }

}
