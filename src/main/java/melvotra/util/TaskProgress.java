/*
 * Holds a task's progress as a current value and a maximum, plus a running flag and a generator
 * that turns current and maximum into a message. A current of -1 marks indeterminate progress,
 * which getProgress reports as null. A new instance starts indeterminate with maximum 100.
 */
package melvotra.util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskProgress implements ITaskProgress
{
	private final AtomicBoolean d_running = new AtomicBoolean(true);
	private AtomicInteger d_max = new AtomicInteger(100);
	private AtomicInteger d_current = new AtomicInteger(-1);
	private BiIntFunction<String> d_messageGen = (c, m) -> "";
	
	public boolean isIndeterminate() { return d_current.get() == -1; }
	
	public int[] getProgress() { return isIndeterminate() ? null : new int[]{ d_current.get(), d_max.get() }; }
	
	public void setMax(int max) { d_max.set(max); }
	
	public void setProgress(int nprg) { d_current.set(nprg); }
	
	/**
	 * Starting from the indeterminate -1, increment(1) gives 0.
	 */
	public void increment(int count) { d_current.addAndGet(count); }
	
	/**
	 * Also sets the running flag back to true after a cancel.
	 */
	public void reset(int nprg, int nmax) 
	{ d_current.set(nprg); d_max.set(nmax); d_running.set(true); }
	
	/**
	 * The generator runs under this object's lock, so it cannot be swapped mid-call. The two
	 * counters are read one at a time, so they may come from different updates.
	 */
	public String getMessage() 
	{ int m = d_max.get(); int c = d_current.get(); synchronized (this) { return d_messageGen.apply(c, m); } }
	
	public void setMessageGenerator(BiIntFunction<String> generator)
	{ synchronized (this) { d_messageGen = generator; } }
	
	public BiIntFunction<String> getMessageGen()
	{ synchronized (this) { return d_messageGen; } }
	
	public void cancel() { d_running.set(false); }
	
	public boolean isRunning() { return d_running.get(); }
}
