package melvotra.util;

import java.util.Deque;

public class SmvParseUtil$XYZSectionHandler extends SmvParseUtil$ASmvSectionHandler<SmvParseUtil$XYZSectionData>
{
    private String CHIDName;

    /**
     * @param cHIDName
     *            the CHID of the model, used to recognize the grid file of mesh 1
     * @category getter/setter
     */
    public void setCHIDName(final String cHIDName)
    {
        this.CHIDName = cHIDName;
    }

    @Override
    public String getSearchKeyword()
    {
        return "XYZ";
    }

    @Override
    public int getExpectedLines()
    {
        return 2;
    }

    @Override
    public SmvParseUtil$XYZSectionData generateSectionData(final Deque<String> parseData)
    {
        final String[] arr = new String[parseData.size()];
        parseData.toArray(arr);

        // The second buffered line is the file name. With CHID "case", "case.xyz" gives mesh 1 and
        // "case_3.xyz" gives mesh 3.
        final String fileName = arr[1];
        final int dot = fileName.lastIndexOf('.');
        // a file named after the CHID alone belongs to mesh 1, others end in _<meshId>
        final boolean xyzFile = fileName.substring(0, dot).equals(CHIDName);
        int meshId = 1;
        if (!xyzFile)
        {
            final int xInd = fileName.lastIndexOf('_');
            final String chidPg = fileName.substring(xInd + 1, dot);
            // A non-numeric suffix throws NumberFormatException.
            meshId = Integer.parseInt(chidPg);
        }

        return new SmvParseUtil$XYZSectionData(fileName, meshId);
    }
}
