package melvotra.util;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

public interface ITaskProgress {
	
	/** 
	 * @return True if the underlying task should continue.
	 */
	public boolean isRunning();
	
	/**
	 * Checks whether the underlying task should continue.
	 * 
	 * @throws CancellationException
	 */
	public default void check() throws CancellationException {
		if (!isRunning())
			throw new CancellationException();
	}
	
	/**
	 * Increments the task progress and checks whether the underlying task should continue.
	 * 
	 * @throws CancellationException
	 */
	public default void incrementAndCheck() {
		// Delegates to the overload, which may throw CancellationException.
		incrementAndCheck(1);
	}
	
	/**
	 * Increments the task progress by {@code steps} and checks whether the underlying task should continue.
	 * 
	 * @param steps Number of discrete steps to increment by.
	 * @throws CancellationException
	 */
	public default void incrementAndCheck(int steps) throws CancellationException {
		// Progress is recorded before the check, so the last step counts even when the task is
		// then cancelled.
		increment(steps);
		check();
	}
	
	public static final int INDETERMINATE = -1;
	
	/**
	 * Configures the progress meter to display an indeterminate value.
	 */
	public default void setIndeterminate(boolean isBusy) {
		// Busy sets -1 (INDETERMINATE). Not busy resets progress to 0, not to any earlier value.
		setProgress(isBusy ? INDETERMINATE : 0);
	}
	
	/**
	 * Updates the progress meter by {@code steps} discrete steps computed with {@link #setMax(int)} this call.
	 * @param steps Number of discrete steps to increment by.
	 */
	public void increment(int steps);
	
	/**
	 * Sets the progress of the task. Any previous state, except the maximum progress, may be reset and/or discarded.
	 * @param progress The new progress, in the range [0,progressMax], or -1 for indeterminate.
	 */
	public void setProgress(int progress);
	
	/**
	 * @param maxProgress The progress value that represents completion; may be ignored.
	 */
	public default void reset(int maxProgress) {
		reset(0, maxProgress);
	}
	
	/**
	 * Resets the progress from the start with an infinite (indeterminate) range.
	 */
	public default void reset() {
		// Starts indeterminate (-1) with a nominal maximum of 100.
		reset(-1, 100);
	}
	
	/**
	 * Resets the progress for a new task.
	 * 
	 * @param progress The starting progress.
	 * @param progressMax The progress value that represents completion; may be ignored.
	 */
	public void reset(int progress, int progressMax);
	
	/**
	 * Updates the maximum progress of this task; may be ignored.
	 */
	public void setMax(int max);
	
	/**
	 * @param message The new message.
	 */
	public default void setMessage(String message) {
		// The message is captured once; the generator ignores its two int arguments.
		setMessageGenerator((p, m) -> message);
	}
	
	/**
	 * @param f The function to be called <b>only when</b> this value is retrieved for display.
	 */
	public void setMessageGenerator(BiIntFunction<String> f);
	
	/**
	 * Splits this progress into {@code n} adjacent progress meters of equal size, which may be filled out in order, showing proportional progress.
	 * 
	 * @return A splitting object that exposes the split progress meters.
	 */
	public default SplitProgress split(int n) {
		return SplitProgress.split(this, n);
	}
	
	/**
	 * Splits this progress into {@code subtasks.length} equally sized ordered subtasks and runs each of {@code subtasks} in turn. 
	 * 
	 * @throws CancellationException 
	 */
	public default void split(Consumer<? super ITaskProgress>... subtasks) throws CancellationException {
		// Fails before the split is created, so a cancelled task starts no subtask.
		check();
		// try-with-resources closes the split even if a subtask throws, including on cancellation.
		try (SplitProgress split = split(subtasks.length)) {
			for (Consumer<? super ITaskProgress> subtask: subtasks) {
				subtask.accept(split);
				// Moves the parent to the next slot after each subtask, whether or not the subtask
				// filled its own range.
				split.incrementParent();
			}
		}
	}
	
	/**
	 * For nested implementation use; retrieves the function that generates a formatted message representing the state of the task.
	 * 
	 * @see #setMessageGenerator(BiIntFunction)
	 * @see #setMessage(String)
	 */
	public BiIntFunction<String> getMessageGen();
	
	/**
	 * Special implementation for performing prechecks; allows callbacks to be called and progress to be emitted, but no actual updates to task progress.
	 * Warning: the underlying {@link ITaskProgress} may not behave well if it does not receive updates. Use with caution.
	 */
	public default TaskValidator validateOnly() {
		return new TaskValidator(this);
	}
}
