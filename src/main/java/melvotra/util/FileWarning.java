/*
 * Extends Warning with the line number a warning refers to, and exposes that number through the
 * same typed lookup the superclass uses for its other details. getWarningInfo answers the
 * line-number type itself and passes every other type on to Warning.
 */
package melvotra.util;

import melvotra.Intl;

/**
 * A warning that occurred on a given line of a file.
 */
public class FileWarning extends Warning
    {
    public static final int WARNINGINFO_LINENUMBER = 1000;

    // The line on which the warning occurred.
    private final int d_lineNumber;

    public FileWarning(int lineNumber, String warning, String actionTaken)
        {
        super(warning, actionTaken);
        d_lineNumber = lineNumber;
        }

    public int getLineNumber()
        {
        return d_lineNumber;
        }

    public static int[] getWarningInfoTypes()
        {
        // Kept in the same order and length as getWarningInfoDescriptions, so edit the two arrays
        // together.
        return new int[]{ WARNINGINFO_LINENUMBER,
                0,
                1
                };
        }

    public static String[] getWarningInfoDescriptions()
        {
        return new String[]{Intl.intl("Line Number"),
                            Intl.intl("Warning"),
                            Intl.intl("Action Taken"),
                            };
        }

    @Override
    public Comparable getWarningInfo(int type)
        {
        if (type == WARNINGINFO_LINENUMBER)
            return d_lineNumber;
        else
            return super.getWarningInfo(type);
        }
    }
