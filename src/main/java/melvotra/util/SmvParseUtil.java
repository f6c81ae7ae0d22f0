/*
 * Reads a Smokeview file as Windows-1252, line by line, and collects section data for the
 * requested types. A line starting with a handler's keyword opens a section, and each later line
 * is buffered into that handler. The first line that does not start with a space closes the
 * section, and that same line may open the next one. isSmvValid then requires at least one XYZ
 * section and checks that every XYZ and PL3D file named is readable in the Smokeview file's
 * directory; the other helpers pull sorted PL3D times and the first section's quantity groups from
 * the results.
 */
package melvotra.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class to help detect embedded results in a FDS Smokeview file
 */
public class SmvParseUtil
{
    /**
     * Charset name passed to InputStreamReader.
     */
    private static final String s_encoder = "Windows-1252";

    public static Collection<SmvParseUtil$ISmvSectionData> parseSmv(final String smvFile,
            final SmvParseUtil$SmvSectionType... types) throws IOException
    {
        return parseSmv(new File(smvFile), types);
    }

    public static Collection<SmvParseUtil$ISmvSectionData> parseSmv(final File smvFile,
            final SmvParseUtil$SmvSectionType... types) throws IOException
    {
        final Collection<SmvParseUtil$ISmvSectionData> resultContainer = new ArrayList<>();

        // Handlers are tried in the order of types, and the first whose keyword matches a line
        // wins.
        final Collection<SmvParseUtil$ISmvSectionHandler> handlers = new ArrayList<>();

        for (final SmvParseUtil$SmvSectionType sectionType : types)
        {
            handlers.add(sectionType.buildSectionHandler());
        }

        SmvParseUtil$ISmvSectionHandler currentHandler = null;
        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(smvFile), s_encoder));
        // Stays null until a line starting with CHID is read; each XYZ section gets the most
        // recent value seen.
        String CHID = null;
        for (String line = reader.readLine(); line != null; line = reader.readLine())
        {
            if (line.startsWith("CHID"))
            {
                // in the smv, the next line should have the CHID
                CHID = reader.readLine().trim();
            }

            // check if we should finish current handler
            if (currentHandler != null && currentHandler.shouldFinish(line))
            {
                // The CHID must be set before finish, because the XYZ handler compares the file
                // name with it when generating data.
                if (currentHandler instanceof SmvParseUtil$XYZSectionHandler)
                {
                    ((SmvParseUtil$XYZSectionHandler) currentHandler).setCHIDName(CHID);
                }
                final SmvParseUtil$ISmvSectionData sectionData = currentHandler.finish();
                resultContainer.add(sectionData);
                currentHandler = null;
            }

            // check if we should select new handler
            if (currentHandler == null)
            {
                for (final SmvParseUtil$ISmvSectionHandler handler : handlers)
                {
                    if (handler.isSectionHead(line))
                    {
                        currentHandler = handler;
                        break;
                    }
                }
            }

            if (currentHandler != null)
            {
                // Lines are trimmed before buffering, so the handlers see no leading spaces.
                currentHandler.process(line.trim());
            }
        }

        // A section still open at end of file is finished here, without the CHID step above.
        if (currentHandler != null)
        {
            resultContainer.add(currentHandler.finish());
        }

        reader.close();

        return resultContainer;
    }

    public static boolean isSmvValid(final File smvFile)
    {
        try
        {
            // Both section types are parsed in a single pass.
            final Collection<SmvParseUtil$ISmvSectionData> sectionDatas =
                    parseSmv(smvFile, SmvParseUtil$SmvSectionType.XYZ, SmvParseUtil$SmvSectionType.PL3D);
            final boolean xyzExists = checkHasXYZ(sectionDatas);
            // Checks the files named by XYZ sections.
            final boolean contourFilesExist = testValidityForResultType(smvFile.getParentFile(),
                    sectionDatas, SmvParseUtil$XYZSectionData.class);
            final boolean plot3dFilesExist = testValidityForResultType(smvFile.getParentFile(),
                    sectionDatas, SmvParseUtil$Pl3dSectionData.class);

            // All three checks must hold.
            return xyzExists && contourFilesExist && plot3dFilesExist;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static <T extends SmvParseUtil$ISmvSectionData> boolean testValidityForResultType(final File smvDir,
            final Collection<SmvParseUtil$ISmvSectionData> data, final Class<T> resultDataClass)
    {
        // File names are resolved against the given directory; when no section of the class
        // exists, allMatch on the empty stream returns true.
        return data.stream().filter((d) -> resultDataClass.isAssignableFrom(d.getClass())).map(
                (d) -> new File(smvDir, d.getFilename())).allMatch(
                        (f) -> f.exists() && f.canRead());
    }

    public static boolean checkHasXYZ(final Collection<SmvParseUtil$ISmvSectionData> sectionData)
    {
        // True as soon as any entry is XYZ section data.
        return sectionData.stream().filter((d) -> (d instanceof SmvParseUtil$XYZSectionData)).count() > 0;
    }

    public static Set<Float> getPl3dTimes(final Collection<SmvParseUtil$ISmvSectionData> sectionData)
    {
        // Times are sorted before collecting, and the LinkedHashSet drops duplicates while keeping
        // that order: 2.0, 1.0, 2.0 becomes [1.0, 2.0].
        return sectionData.stream().filter((d) -> (d instanceof SmvParseUtil$Pl3dSectionData)).map(
                (d) -> ((SmvParseUtil$Pl3dSectionData) d).timeStep).sorted()
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static List<String[]> getQuantities(final Collection<SmvParseUtil$ISmvSectionData> sectionData)
    {
        // Takes the quantity groups of the first PL3D section in collection order, or an empty
        // list if there is none.
        return sectionData.stream().filter((d) -> (d instanceof SmvParseUtil$Pl3dSectionData)).map(
                (d) -> ((SmvParseUtil$Pl3dSectionData) d).quantInfos).findFirst()
                .orElse(Collections.emptyList());
    }
}
