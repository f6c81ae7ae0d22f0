package melvotra.gui.table;

import java.text.ParseException;

/**
 * Functional interface for parsing text as a formatted value in a table.
 *
 * @param <T> type of the object to be parsed
 */
public interface guiTable$FormattedParser<T> {
    /**
     * The editors treat any exception as invalid input, not only ParseException.
     */
    public T apply(String value) throws ParseException;
}
