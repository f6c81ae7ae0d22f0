package melvotra.util;

import java.util.List;
import java.util.Observable;

import melvotra.Intl;
import melvotra.gui.Application;

/** Very simple undo manager... */
public class TaskManager extends Observable
{
	/** stack of more or less sorted undo items */
	protected final MajorMinorBoundedStack<DescribedTask> d_undo = new MajorMinorBoundedStack<DescribedTask>(1, 1, t -> t.task.isMajor());
	/** stack of more or less sorted redo items */
	protected final MajorMinorBoundedStack<DescribedTask> d_redo = new MajorMinorBoundedStack<DescribedTask>(1, 1, t -> t.task.isMajor());

	/**
	 * Without a description on the top item, the generic label is used.
	 */
	public String describeUndo(boolean detailed)
	{
		if (d_undo.size() <= 0 || d_undo.peek().desc == null)
			return Intl.intl("Undo");
		else
		{
			String res = d_undo.peek().desc;
			return detailed ? String.format(Intl.intl("Undo %s"), res) : res;
		}
	}

	public String describeRedo(boolean detailed)
	{
		if (d_redo.size() <= 0 || d_redo.peek().desc == null)
			return Intl.intl("Redo");
		else
		{
			String res = d_redo.peek().desc;
			return detailed ? String.format(Intl.intl("Redo %s"), res) : res;
		}
	}

	/** query undo contents */
	public List<DescribedTask> listUndo()
	{ return d_undo.toList(); }

	/** query redo contents */
	public List<DescribedTask> listRedo()
	{ return d_redo.toList(); }

	/** clears both undo and redo histories */
	public void clearHistory()
	{
		d_undo.clear();
		d_redo.clear();
	}

	/** clears only redo history */
	public void clearRedoHistory()
	{ d_redo.clear(); }

	/** clears only undo history */
	public void clearUndoHistory()
	{ d_undo.clear(); }

	/** Execute the given task, clearing the redo stack iff task is major. */
	public void exec(Task task, String descn)
	{
		// A task that cannot be undone clears the whole undo history, since older items could no
		// longer be reverted in order.
		exec(new DescribedTask(task, descn), false);
	}

	/** Execute the given task, clearing the redo stack iff task is major and this is not a redo. */
	private void exec(DescribedTask task, boolean isRedo)
	{
		/// clear redo but not if redoing
		if (!isRedo && task.task.isMajor())
			d_redo.clear();
		/// push new undo item
		if (task.task.canUndo())
			d_undo.push(task);
		else
			d_undo.clear();
		/// execute after clearning redo items
		run(task.task);
		// Observers are notified only after the task has run, so they see the new state.
		setChanged();
		notifyObservers();
	}

	/** Execute a task according to its estimate: 0 = short, 1 = medium, 2 = long. */
	protected void run(Task task)
	{
		// Only a medium estimate shows a wait cursor.
		switch (task.getEst())
		{
			case 0:
				runShort(task);
				break;
			case 1:
				runMed(task);
				break;
			case 2:
				runLong(task);
				break;
			default:
				assert false;
				break;
		}
	}

	/** removable code for execution path */
	private void runShort(Task task)
	{
		task.run();
	}

	/** removable code for execution path */
	private void runMed(Task task)
	{
		Application.getApp().beginWaitCursor();
		task.run();
		Application.getApp().endWaitCursor();
	}

	/** removable code for execution path */
	private void runLong(Task task)
	{
		task.run();
	}

	/** removable code for undo path */
	private void undoShort(Task task)
	{
		task.undo();
	}

	/** removable code for undo path */
	private void undoMed(Task task)
	{
		Application.getApp().beginWaitCursor();
		task.undo();
		Application.getApp().endWaitCursor();
	}

	/** removable code for undo path */
	private void undoLong(Task task)
	{
		task.undo();
	}

	/** returns true iff there is something to undo */
	public boolean canUndo()
	{ return d_undo.size() > 0; }
	
	/** Revert the last operation executed from the undo stack */
	public void undo()
	{
		assert canUndo();
		// The item moves to redo before it is reverted, so a redo can run it again.
		DescribedTask task = d_undo.pop();
		assert task.task.canUndo();
		d_redo.push(task);
		switch (task.task.getEst())
		{
			case 0:
				undoShort(task.task);
				break;
			case 1:
				undoMed(task.task);
				break;
			case 2:
				undoLong(task.task);
				break;
			default:
				assert false;
				break;
		}
		setChanged();
		notifyObservers();
	}

	/**
	 * Revert the last N operations executed from the undo stack, up to and including
	 * the given task.
	 */
	public void undoThrough(Task until)
	{
		// A single wait cursor covers the whole batch, chosen from the highest estimate in it.
		assert canUndo();
		/// get encumbrance of op sequence
		int est = TaskManager.throughEst(d_undo.toList(), until);
		/// start wait op
		switch (est)
		{
			case 0:
			case 2:
				break;
			case 1:
				Application.getApp().beginWaitCursor();
				break;
			default:
				assert false;
				break;
		}
		/// perform undo
		Task task = null;
		// If the given task is not on the stack, this empties the entire undo history.
		while (d_undo.size() > 0 && task != until)
		{
			DescribedTask desc = d_undo.pop();
			assert desc.task.canUndo();
			task = desc.task;
			task.undo();
			d_redo.push(desc);
		}
		/// end wait op
		switch (est)
		{
			case 0:
			case 2:
				break;
			case 1:
				Application.getApp().endWaitCursor();
				break;
			default:
				assert false;
				break;
		}
		/// notify observers
		setChanged();
		notifyObservers();
	}

	/** returns true iff there is something to redo */
	public boolean canRedo()
	{ return d_redo.size() > 0; }

	/** Redo the last undone operation */
	public void redo()
	{
		assert canRedo();
		// Going through exec with the redo flag keeps the remaining redo items, pushes the task
		// back onto undo and notifies.
		exec(d_redo.pop(), true);
	}

	/**
	 * Redo the last N operations from the redo stack, up to and including the
	 * given task.
	 */
	public void redoThrough(Task through)
	{
		assert canRedo();
		/// get encumbrance of op sequence
		int est = TaskManager.throughEst(d_redo.toList(), through);
		/// start wait op
		switch (est)
		{
			case 0:
			case 2:
				break;
			case 1:
				Application.getApp().beginWaitCursor();
				break;
			default:
				assert false;
				break;
		}
		/// perform redo
		Task task = null;
		while (d_redo.size() > 0 && task != through)
		{
			DescribedTask desc = d_redo.pop();
			assert desc.task.canUndo();
			task = desc.task;
			// Tasks run directly here, so the remaining redo items are kept even for major tasks.
			task.run();
			d_undo.push(desc);
		}
		/// end wait op
		switch (est)
		{
			case 0:
			case 2:
				break;
			case 1:
				Application.getApp().endWaitCursor();
				break;
			default:
				assert false;
				break;
		}
		/// notify observers
		setChanged();
		notifyObservers();
	}

	/** highest estimate among the tasks from the top of the stack down to the given task */
	private static int throughEst(List<DescribedTask> seq, Task through)
	{
		// A null list counts as short (0).
		int est = 0;
		if (seq == null)
			return est;
		// The scan starts from the last list element, includes the given task and stops there; if
		// the task is absent, it covers the whole list.
		for (int i = seq.size() - 1; i >= 0; i--)
		{
			DescribedTask desc = seq.get(i);
			if (desc.task.getEst() > est)
				est = desc.task.getEst();
			if (desc.task == through)
				break;
		}
		return est;
	}

	public static class DescribedTask
	{
		public final Task task;
		public final String desc;

		DescribedTask(Task task, String desc)
		{
			this.task = task;
			this.desc = desc;
		}
	}
}
