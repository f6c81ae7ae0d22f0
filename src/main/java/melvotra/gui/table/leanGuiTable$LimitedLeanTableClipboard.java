/*
 * Paste handler for columns limited to a fixed set of choices. A value is pasted only if it equals
 * one of the stored choices, and then the stored choice itself goes through the default
 * conversion. Any other value, null included, returns false.
 */
package melvotra.gui.table;

import java.util.ArrayList;
import java.util.Collection;

/** pastes into the table if the pasted object is in the permitted valueList */
public class leanGuiTable$LimitedLeanTableClipboard extends leanGuiTable$DefaultLeanTableClipboard {
    private Collection<Object> d_values;

    public leanGuiTable$LimitedLeanTableClipboard(Collection<?> values) {
        super();
        setValues(values);
    }

    public void setValues(Collection<?> values) {
        d_values = new ArrayList<Object>(values);
    }

    @Override
    public boolean pasteObject(leanGuiTable table, Object value, int row, int column) {
        for (Object choice : d_values) {
            if (choice.equals(value)) {
                return super.pasteObject(table, choice, row, column);
            }
        }
        return false;
    }
}
