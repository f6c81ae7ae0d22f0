/*
 * Integer entry field that formats and parses values as plain decimal text and reports an
 * unbounded unchecked range for any value.
 */
package melvotra.gui;

import melvotra.util.IntVR;
import melvotra.util.ValueRange;

/**
 * A field for entering integers.
 */
public class guiIntField extends guiValueField<Integer>
{
    private static final long serialVersionUID = 5520624623606702576L;

    public guiIntField()
    {
        this(0);
    }

    public guiIntField(IntVR range)
    {
        // Starts at the range's minimum, clamped into the range.
        this(range.clampValue(range.getMinValue()), range);
    }

    public guiIntField(int value)
    {
        this(value, null);
    }

    public guiIntField(int value, IntVR range)
    {
        super(value, range);
    }

    @Override
    protected String format(Integer value)
    {
        return value.toString();
    }

    @Override
    public Integer parse(String text) throws NumberFormatException
    {
        return Integer.parseInt(text);
    }

    @Override
    public boolean isModified()
    {
        if( super.isModified() )
            return true;
        try
        {
            // Text that parses to the stored value counts as unchanged: with value 5 and text
            // "05", parsing gives 5, so this returns false. Text "abc" throws and counts as
            // modified.
            int cur = Integer.parseInt(getText());
            return cur != getValue();
        }
        catch(NumberFormatException nfe)
        {
            return true;
        }
    }

    @Override
    protected ValueRange<Integer> getUncheckedRange(Integer value)
    {
        return IntVR.unbounded();
    }
}
