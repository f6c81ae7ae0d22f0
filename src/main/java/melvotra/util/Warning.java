/*
 * Holds a warning text and the text of the action taken, and hands either one back through
 * IWarning by an integer info type.
 */
package melvotra.util;

/**
 * A warning and the action taken about it: info type 0 is the warning, 1 the action taken.
 */
public class Warning implements IWarning
    {
    public static final int WARNINGINFO_WARNING = 0;
    public static final int WARNINGINFO_ACTION = 1;

    private final String d_warning;
    private final String d_actionTaken;

    public Warning(String warning, String actionTaken)
        {
        d_warning = warning;
        d_actionTaken = actionTaken;
        }

    @Override
    public Comparable getWarningInfo(int type)
        {
        // Any info type other than 0 or 1 yields null rather than an exception.
        switch (type)
            {
            case WARNINGINFO_WARNING:
                return d_warning;
            case WARNINGINFO_ACTION:
                return d_actionTaken;
            default:
                return null;
            }
        }

    @Override
    public String toString()
        {
        // Only the warning text is shown; the action taken is left out.
        return d_warning;
        }
    }
