/*
 * Shared no-op Task: undo is a no-op too, so canUndo is true, and the task is minor with an
 * estimate of 0.
 */
package melvotra.util;

/**
 * A task that does nothing; {@link CompositeTask#addTask} drops it.
 */
public final class EmptyTask implements Task {

	public static final EmptyTask INSTANCE = new EmptyTask();

	private EmptyTask() {}

	@Override
	public void run() {}

	@Override
	public void undo() {}

	@Override
	public boolean canUndo() {
		return true;
	}

	@Override
	public boolean isMajor() {
		return false;
	}

	@Override
	public int getEst() {
		return 0;
	}
}
