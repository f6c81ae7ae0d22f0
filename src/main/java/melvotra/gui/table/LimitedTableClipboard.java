package melvotra.gui.table;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Small class that allows the user to supply a collection of object strings that
 * can be pasted into the table, other ones can be ignored.
 *
 */
public class LimitedTableClipboard extends DefaultTableClipboard
{
    public LimitedTableClipboard(Collection<?> values)
    {
        setValues(values);
    }

    public void setValues(Collection<?> values)
    {
        // The values are copied, so later changes to the passed collection have no effect.
        d_values = new ArrayList<>(values);
    }

    @Override
    public boolean pasteObject(guiTable table, Object object, int r, int c)
    {
        // this is a silly way to pass values around, but should be ok
        // for small number of enum type values for the table. If this gets too slow, can revisit it
        for(Object val : d_values)
        {
            // Matched by equals, and the list's own element is pasted rather than the clipboard
            // object.
            if(val.equals(object))
                return super.pasteObject(table, val, r, c);  // validated set it if we find it in the list
        }

        // An object not in the list is refused.
        return false;
    }

    private Collection<Object> d_values;
}
