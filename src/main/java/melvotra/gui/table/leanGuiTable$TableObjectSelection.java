/*
 * Sparse, serializable grid of copied cell values, keyed first by row and then by column. Both
 * levels are TreeMaps, so rows and the columns within each row come back in ascending order.
 * PasteAction relies on that order to find its offsets. getObjectsForRow returns null for a row
 * that was never set.
 */
package melvotra.gui.table;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class leanGuiTable$TableObjectSelection implements Serializable {
    static final long serialVersionUID = 1L;
    private final TreeMap<Integer, Map<Integer, Serializable>> d_rowMap = new TreeMap<Integer, Map<Integer, Serializable>>();

    public void setObject(int row, int col, Serializable object) {
        Map<Integer, Serializable> colMap = d_rowMap.get(row);
        if (colMap == null) {
            colMap = new TreeMap<Integer, Serializable>();
            d_rowMap.put(row, colMap);
        }
        colMap.put(col, object);
    }

    public Set<Integer> getAvailableRows() {
        return d_rowMap.keySet();
    }

    public Map<Integer, Serializable> getObjectsForRow(int row) {
        return d_rowMap.get(row);
    }
}
