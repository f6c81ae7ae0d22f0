package melvotra.util;

import java.util.Deque;

/**
 * A data models interface that comprises a SMV parser
 *
 * @param <T>
 *            The class associated with this parser
 */
public interface SmvParseUtil$ISmvSectionHandler<T extends SmvParseUtil$ISmvSectionData>
{
    /**
     * Continuation lines start with a space. Any other line, including an empty one, ends the
     * section.
     */
    default boolean shouldFinish(final String line)
    {
        return !(line.startsWith(" "));
    }

    default boolean isSectionHead(final String line)
    {
        return line.startsWith(getSearchKeyword());
    }

    /**
     * process the specific line
     */
    void process(final String line);

    T finish();

    /**
     * @return the keyword marking the start of the section for a line within the header
     */
    String getSearchKeyword();

    /**
     * @return the number of lines of interest in the object header
     */
    int getExpectedLines();

    /**
     * Receives the trimmed head line first, then each trimmed continuation line in file order.
     */
    T generateSectionData(Deque<String> parseData);
}
