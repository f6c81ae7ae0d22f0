package melvotra.gui.table;

/**
 * Paste handler for one column. Returning false lists the cell in the paste warning.
 */
public interface leanGuiTable$ILeanGuiTableClipBoard {
    /** Note that a correct implementation will convert rows and columns to model units */
    boolean pasteObject(leanGuiTable table, Object value, int row, int column);

}
