package melvotra.util;

import java.util.ArrayDeque;
import java.util.Deque;

import melvotra.Intl;

/** Divides an overall progress into parent steps, each with its own inner progress */
public class SplitProgress extends TaskProgress implements AutoCloseable
{
	/**
	 * The overall bar always spans this maximum, and each split takes a slice of it through its
	 * min and range.
	 */
	private static final int	SUB_MAX	= Integer.MAX_VALUE;

	/** creates a split progress, nesting into the current parent step if the given progress is already split */
	public static SplitProgress split(ITaskProgress cs, int max)
	{
		SplitProgress sp;
		// Nesting maps the child onto the width of the current parent step. For example, range
		// 1000 with a parent at step 2 of max 4 gives ratio 1/5, min +400 and range 200.
		if (cs instanceof SplitProgress)
		{
			SplitProgress oldSP = (SplitProgress) cs;
			/// figure out old parent range and ratio
			double oldRange = oldSP.d_overallRange;
			int[] oldParentPs = oldSP.d_parent.getProgress();
			double oldRatio = 1.0 / (oldParentPs[1] + 1);
			/// compute new child range and min
			int newOverallMin = oldSP.d_overallMin + (int) ((oldRange * oldParentPs[0]) * oldRatio);
			int newOverallRange = (int) (oldRange * oldRatio);
			sp = new SplitProgress(oldSP.d_overall, newOverallMin, newOverallRange, oldSP.d_msgGenStack);
		} else
			sp = new SplitProgress(cs);
		// The parent max is the last step index, so max steps means max-1. A max of 0 still gives
		// a single step.
		sp.resetParent(0, max == 0 ? 0 : max - 1);
		return sp;
	}

	private ITaskProgress							d_overall;
	private TaskProgress							d_parent		= new TaskProgress();
	private int										d_overallMin;
	private int										d_overallRange;
	private final Deque<BiIntFunction<String>>	d_msgGenStack;

	public SplitProgress(ITaskProgress overall)
	{
		d_msgGenStack = new ArrayDeque<BiIntFunction<String>>();
		init(overall, 0, SUB_MAX);
	}

	private SplitProgress(ITaskProgress overall, int overallMin, int overallRange, Deque<BiIntFunction<String>> msgGenStack)
	{
		d_msgGenStack = msgGenStack;
		init(overall, overallMin, overallRange);
	}

	private void init(ITaskProgress overall, int overallMin, int overallRange)
	{
		d_parent.setProgress(0);
		// The previous generator is pushed before it is replaced so that close() can restore it;
		// nested splits share the stack and must be closed in reverse order.
		d_msgGenStack.addFirst(overall.getMessageGen());
		d_overall = overall;
		d_overallMin = overallMin;
		d_overallRange = overallRange;
		d_overall.setMax(SUB_MAX);
		// The message combines the parent step text and the inner text, or uses whichever one is
		// non-empty.
		d_overall.setMessageGenerator((current, max) ->
			{
				String o = d_parent.getMessage();
				String i = super.getMessage();
				return !o.isEmpty() && !i.isEmpty() ? String.format(Intl.intl("%s: %s"), o, i)
						: !o.isEmpty() ? o : i;
			});
		updateOverall(false);
	}

	@Override
	public void close()
	{
		BiIntFunction<String> old = d_msgGenStack.removeFirst();
		d_overall.setMessageGenerator(old);
	}

	public boolean isRunning()
	{
		// Stops as soon as the parent, the inner progress or the overall bar is cancelled.
		return d_parent.isRunning() && super.isRunning() && d_overall.isRunning();
	}

	/**
	 * called to update the overall bar from the parent and inner progress.
	 * pass true to reset the overall bar, false to only set its progress
	 */
	private void updateOverall(boolean resetInternal)
	{
		// Range 1000 with parent max 4 gives a step width of 200. Step 2 with the inner bar at
		// 50/100 gives 400+100=500. While the parent is indeterminate, nothing is updated.
		int[] ppd = d_parent.getProgress();
		int[] ipd = super.getProgress();

		/// update the overall job view...
		if (ppd != null)
		{
			/// compute fraction of inner bar
			double pipc = ipd == null || ipd[1] == 0.0 ? 0.0 : (((double) ipd[0]) / ipd[1]);
			/// compute width of one parent step
			int mxp = d_overallRange / (ppd[1] + 1);
			/// compute overall progress as aggregate of parent bar and fractional inner bar progress
			/// (includes uncompleted part of this one, because we are in it, currently)
			int progress = (d_overallMin + ppd[0] * mxp) + (int) Math.ceil(pipc * mxp);
			// A full reset is used only when the inner progress is reset, and it re-applies the
			// overall max.
			if (resetInternal)
				d_overall.reset(progress, SUB_MAX);
			else
				d_overall.setProgress(progress);
		}
	}

	/**
	 * sets the parent max and current, resetting the inner progress.
	 */
	public void resetParent(int current, int max)
	{
		setParentMax(max);
		setParentProgress(current);
	}

	public void setParentMessage(BiIntFunction<String> generator)
	{
		d_parent.setMessageGenerator(generator);
		updateOverall(false);
	}

	/**
	 * called to update the parent overall bar on outer max change.
	 */
	public void setParentMax(int max)
	{
		assert max >= 0 : "Parent progress must not have a negative maximum value";
		d_parent.setMax(max);
		updateOverall(false);
	}

	/**
	 * called to update the parent overall bar on outer progress change, resetting
	 * the inner progress.
	 */
	public void setParentProgress(int current)
	{
		setParentProgress(current, true);
	}

	/**
	 * called to update the parent overall bar on outer progress change, optionally
	 * resetting the inner progress.
	 */
	public void setParentProgress(int current, boolean resetInternal)
	{
		assert current >= 0 : "Parent progress should not be set to an indeterminate state";
		d_parent.setProgress(current);
		// With the inner bar set indeterminate, it adds nothing until its next update, so the
		// overall bar sits at the start of the step.
		if (resetInternal)
			super.reset(-1, 100);
		updateOverall(false);
	}

	/** called to increment the parent overall bar on inner terminate */
	public void incrementParent()
	{
		incrementParent(true, true);
	}

	/** called to increment the parent overall bar on inner terminate */
	public void incrementParent(boolean resetInternal, boolean validate)
	{
		d_parent.increment(1);
		if (resetInternal)
			super.reset(-1, 100);
		updateOverall(false);
		if (validate)
			check();
	}

	/** updates the inner progress and the overall bar */
	@Override
	public void setMax(int max)
	{
		super.setMax(max);
		updateOverall(false);
	}

	/** updates the inner progress and the overall bar */
	@Override
	public void setProgress(int current)
	{
		super.setProgress(current);
		updateOverall(false);
	}

	/** resets the inner progress and the overall bar */
	@Override
	public void reset(int current, int max)
	{
		super.reset(current, max);
		updateOverall(true);
	}
}
