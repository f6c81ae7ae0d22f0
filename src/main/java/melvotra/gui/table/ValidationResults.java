/*
 * Holds the outcome of a table validation. The no-argument form means no errors, while the other
 * form marks an error at a row and column with a message. A no-error result reports row 0, column
 * 0 and a null message.
 */
package melvotra.gui.table;

/**
 * Returned object that holds any table validation results from
 * listener.
 *
 */
public class ValidationResults
{
    public ValidationResults()
    {
        d_hasErrors = false;
    }

    public ValidationResults(int row,int column,String msg)
    {
        d_errorRow = row;
        d_errorColumn = column;
        d_message = msg;
        d_hasErrors = true;
    }

    public int getErrorRow()                {return d_errorRow;}
    public int getErrorColumn()             {return d_errorColumn;}
    public String getMessage()              {return d_message;}
    public boolean hasErrors()              {return d_hasErrors;}

    private int d_errorRow;
    private int d_errorColumn;
    private String d_message;
    private final boolean d_hasErrors;
}
