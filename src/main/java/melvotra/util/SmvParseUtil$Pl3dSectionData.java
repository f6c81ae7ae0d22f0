/*
 * Immutable result of one PL3D section: its time value, mesh id, named file, and the lines that
 * follow, grouped three at a time.
 */
package melvotra.util;

import java.util.List;

/**
 * An SMV PL3D (Plot 3D: result file) section
 */
public class SmvParseUtil$Pl3dSectionData
    implements
        SmvParseUtil$ISmvSectionData
{
    public final float timeStep;
    public final String fileName;
    /**
     * Each array holds three consecutive section lines in their original order.
     */
    public final List<String[]> quantInfos;
    public final int meshId;

    public SmvParseUtil$Pl3dSectionData(final String fileName, final int meshId, final float timeStep,
            final List<String[]> quantSpecs)
    {
        this.fileName = fileName;
        this.meshId = meshId;
        this.timeStep = timeStep;
        this.quantInfos = quantSpecs;
    }

    @Override
    public String getFilename()
    {
        return fileName;
    }
}
