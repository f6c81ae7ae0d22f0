package melvotra.gui;

/**
 * Told by MRUMenu which entry was picked.
 */
public interface MRUListener {
	/** @return true to move the entry to the top of the list, false to drop it (e.g. a missing file) */
	boolean itemSelected(int index, String name);
}
