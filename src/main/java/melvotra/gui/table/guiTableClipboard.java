package melvotra.gui.table;

/**
 * Writes a pasted object into a cell of a guiTable.
 */
public interface guiTableClipboard {
	/**
	 * @param r view row
	 * @param c view column
	 * @return false if the object could not be stored
	 */
	boolean pasteObject(guiTable table, Object object, int r, int c);
}
