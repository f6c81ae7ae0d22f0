/*
 * Measures elapsed wall-clock milliseconds since start and records each split time in d_splits.
 * Each Split then reports both the lap, which is the time since the previous split, and the total
 * time since start. start returns null if the watch is already running, and stop returns null if
 * it is not running.
 */
package melvotra.util;

import java.util.Vector;

public class Stopwatch
{
	private long		d_start;
	private boolean	d_running;
	private Vector		d_splits;

	public Stopwatch()
	{
		reset();
	}

	public Split start()
	{
		if (!d_running)
		{
			d_start = System.currentTimeMillis();
			// Seeding the list with zero makes the first lap equal to the first split time.
			d_splits.add(0L);
			d_running = true;
			return new Split(0, 0);
		} else
			return null;
	}

	public Split stop()
	{
		if (d_running)
		{
			long currentTime = System.currentTimeMillis() - d_start;
			// Example: started, split at 120 ms and stopped at 300 ms gives a lap of 180 and a
			// split of 300.
			long lastSplit = ((Long) d_splits.lastElement()).longValue();
			d_splits.add(currentTime);
			d_running = false;
			return new Split(currentTime - lastSplit, currentTime);
		} else
			return null;
	}

	public Split split()
	{
		// Before the first start the split list is empty, so lastElement throws
		// NoSuchElementException.
		long currentTime = System.currentTimeMillis() - d_start;
		long lastSplit = ((Long) d_splits.lastElement()).longValue();
		d_splits.add(currentTime);
		return new Split(currentTime - lastSplit, currentTime);
	}

	public void reset()
	{
		d_start = 0;
		d_running = false;
		d_splits = new Vector();
	}

	public static void main(String[] args)
	{ Stopwatch sw = new Stopwatch();
	System.out.println(sw.start());
	System.out.println(sw.split());
	for (int i = 0; i < 10000000; i++);
	System.out.println(sw.split());
	for (int i = 0; i < 5000000; i++);
	System.out.println(sw.split());
	
	System.out.println(sw.stop());
 }

	public static class Split
	{
		private final long	d_lap;
		private final long	d_split;

		Split(long lap, long split)
		{
			d_lap = lap;
			d_split = split;
		}

		public long getLapTime()
		{
			return d_lap;
		}

		public long getSplitTime()
		{
			return d_split;
		}

		public String toString()
		{
			return d_lap + "\t" + d_split;
		}
	}
}
