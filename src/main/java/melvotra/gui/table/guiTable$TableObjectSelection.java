package melvotra.gui.table;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A copy of table cell values, stored by row and column, for transferring
 * values between a table and the system clipboard.
 * The values must be serializable.
 */
public class guiTable$TableObjectSelection implements Serializable {
    static final long serialVersionUID = 1L;
    
    /**
     * Sorted maps keep rows and columns ascending. Paste relies on this to find the top-left
     * value.
     */
    private final TreeMap<Integer, Map<Integer,Serializable>> d_rowMap;
    
    public guiTable$TableObjectSelection() {
        d_rowMap = new TreeMap();
    }
    
    public void setObject(int row, int col, Serializable value) {
        Map<Integer, Serializable> map = d_rowMap.get(row);
        if( map == null ) {
            map = new TreeMap();
            d_rowMap.put(row, map);
        }
        // Setting the same cell again replaces its value.
        map.put(col, value);
    }
    

    
    public Set<Integer> getAvailableRows() {
        // Returns the live key set, not a copy.
        return d_rowMap.keySet();
    }
    
    public Map<Integer, Serializable> getObjectsForRow( int row ) {
        return d_rowMap.get(row);
    }
}
