/*
 * Buffers each line of a section in a deque until finish, then hands the whole buffer to
 * generateSectionData. The buffer is cleared after each section, so one handler instance can parse
 * several sections of the same type in sequence.
 */
package melvotra.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An abstract data model that comprises an SMV type
 */
public abstract class SmvParseUtil$ASmvSectionHandler<T extends SmvParseUtil$ISmvSectionData>
    implements
        SmvParseUtil$ISmvSectionHandler<T>
{
    private final Deque<String> parseData = new ArrayDeque<>();

    @Override
    public void process(final String line)
    {
        parseData.add(line);
    }

    @Override
    public T finish()
    {
        final T sectionData = generateSectionData(parseData);
        // Clearing after generation keeps lines from one section out of the next.
        parseData.clear();
        return sectionData;
    }
}
