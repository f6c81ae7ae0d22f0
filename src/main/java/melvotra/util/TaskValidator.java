/*
 * Wraps another progress so that callers can check for cancellation through isRunning and read its
 * message generator, while every progress, maximum and message update made through it is ignored.
 */
package melvotra.util;

public class TaskValidator implements ITaskProgress
{
	private final ITaskProgress d_progress; 
	
	public TaskValidator(ITaskProgress progress) { d_progress = progress; }
	
	@Override public boolean isRunning() { return d_progress.isRunning(); }

	/**
	 * Already validation-only, so it returns itself instead of wrapping again.
	 */
	@Override public TaskValidator validateOnly() { return this; }
	
	@Override public void increment(int count) {}

	@Override public void setProgress(int nprg) {}

	@Override public void reset(int nprg, int nmax) {}

	@Override public void setMax(int max) {}

	@Override public void setMessageGenerator(BiIntFunction<String> generator) {}

	@Override public BiIntFunction<String> getMessageGen() { return d_progress.getMessageGen(); }
	
	
}
