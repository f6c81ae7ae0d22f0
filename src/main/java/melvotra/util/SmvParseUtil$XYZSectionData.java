/*
 * Result of one XYZ section: the grid file name and the mesh id the handler derived from that
 * name.
 */
package melvotra.util;

/**
 * An SMV XYZ (grid definition) section
 */
public class SmvParseUtil$XYZSectionData
        implements
            SmvParseUtil$ISmvSectionData
{
    public final String fileName;
    public final int meshId;

    public SmvParseUtil$XYZSectionData(final String fileName, final int meshId)
    {
        this.fileName = fileName;
        this.meshId = meshId;
    }

    @Override
    public String getFilename()
    {
        return fileName;
    }
}
