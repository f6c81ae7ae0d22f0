package melvotra.util;

/**
 * An undoable operation, run through {@link TaskManager}.
 */
public interface Task {

	/** Performs (or redoes) the operation. */
	public void run();

	/** Reverts what {@link #run()} did. */
	public void undo();

	/** @return False if the operation cannot be reverted; running it then clears the undo history. */
	public boolean canUndo();

	/** @return True if this is a major operation, which clears the redo history when run. */
	public boolean isMajor();

	/** @return The expected duration: 0 = short, 1 = medium (shows a wait cursor), 2 = long. */
	public int getEst();
}
