/*
 * Common view of a parsed section: the file it names.
 */
package melvotra.util;

public interface SmvParseUtil$ISmvSectionData
{
    String getFilename();
}
