/*
 * Turns the buffered lines of a PL3D section into section data. The first line must split into
 * exactly three space-separated tokens (keyword, time, mesh id), the second is the file name, and
 * the rest must split evenly into groups of three. A malformed section yields null.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class SmvParseUtil$Pl3dSectionHandler extends SmvParseUtil$ASmvSectionHandler<SmvParseUtil$Pl3dSectionData>
{
    @Override
    public String getSearchKeyword()
    {
        return "PL3D";
    }

    @Override
    public int getExpectedLines()
    {
        return 17;
    }

    @Override
    public SmvParseUtil$Pl3dSectionData generateSectionData(final Deque<String> parseData)
    {
        final String[] arr = new String[parseData.size()];
        parseData.toArray(arr);

        // parseSmv trims lines before buffering, so the first token is the keyword itself.
        final String currentLine = arr[0];

        // Starts as false; each check below can only switch it to true.
        boolean isMisformed = 0 != 0;

        final String splitParams[] = currentLine.split(" +");
        // line 1: PL3D time(sec) meshid
        // Line 2: filename
        // Line 3+: three lines per quantity
        isMisformed = isMisformed || !(splitParams.length == 3);
        // Example: 8 lines leave 6 after the header and file name, which is two groups. A lone
        // header line leaves -1, and -1 % 3 is -1, so the section is rejected.
        isMisformed = isMisformed || !((arr.length - 2) % 3 == 0);

        if (isMisformed)
        {
            System.err.println("Invalid format of SMV:PL3D. Skipping section.");
            // parseSmv adds whatever finish returns, so this null ends up in its result
            // collection.
            return null;
        }

        // A non-numeric token throws NumberFormatException, which propagates out of parseSmv.
        final float timeStep = Float.parseFloat(splitParams[1]);
        final int meshId = Integer.parseInt(splitParams[2]);
        final String fileName = arr[1];

        final List<String[]> quantInfos = new ArrayList<>();
        // i takes the values 2, 5, 8 and so on, stopping while i + 2 is still inside the array.
        for (int i = 2; i <= arr.length - 3; i += 3)
        {
            quantInfos.add(new String[]
            {arr[i], arr[i + 1], arr[i + 2]});
        }

        return new SmvParseUtil$Pl3dSectionData(fileName, meshId, timeStep, quantInfos);
    }
}
