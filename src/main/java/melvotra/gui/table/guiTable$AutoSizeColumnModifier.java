package melvotra.gui.table;

/**
 * Hook to allow the preferred column widths to be adjusted before they are sent to the table.
 */
public interface guiTable$AutoSizeColumnModifier {
    /**
     * @param column index of a column
     * @param width preferred width
     * @return replacement preferred width
     */
    public int preferredWidth(int column, int width);
}
