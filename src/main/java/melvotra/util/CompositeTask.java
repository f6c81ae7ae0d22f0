/*
 * Groups tasks into one undoable task that runs on a set of mediators. Tasks added before run go
 * to the predetermined list. On the first run, the hooks queueBeginRuntimeTasks and
 * queueEndRuntimeTasks may add tasks, which land in the first or last runtime list according to
 * d_state. run executes first, predetermined, then last, and undo reverses this, each bracketed by
 * pausing and resuming updates on every mediator.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import melvotra.gui.Mediator;

public class CompositeTask<T extends Mediator> implements Task {

	/**
	 * The state chooses which list addTask fills. It moves 0 to 1 to 2 to 3 only during the first
	 * run, and 3 means no more lists may be filled.
	 */
	private static final int STATE_PREDETERMINEDTASKS=0, STATE_FIRSTRUNTIMETASKS=1, STATE_LASTRUNTIMETASKS=2, STATE_TASKADDINGCOMPLETE=3; 
	
	/**
	 * Subclass hooks, called once during the first run. Tasks added here run before the
	 * predetermined tasks.
	 */
	@SuppressWarnings("unused")
	protected void queueBeginRuntimeTasks() {
	}
	
	protected void queueEndRuntimeTasks() {
	}

	private int d_state = STATE_PREDETERMINEDTASKS;
	private List<Task> d_currentAddTasks;
	private List<Task> d_predeterminedTasks;
	private List<Task> d_firstRuntimeTasks;
	private List<Task> d_lastRuntimeTasks;
	
	private final Set<T> d_mediators;

	public CompositeTask(T mediator) {
	    // A null mediator gives an empty mediator set rather than a set holding null.
	    this(mediator==null?new IdentityHashSet<>():Sets.fromArrayIHS(mediator));
	}
	
	public CompositeTask(Set<T> documents) {
		// Copied into an identity set, so mediators are told apart by reference and the caller's
		// set is not shared.
		d_mediators = new IdentityHashSet<>(documents);
	}
	
	public final Set<T> getDomains() {
		return d_mediators;
	}
	
	/**
	 * EmptyTask.INSTANCE and null are ignored. Adding is meant to happen only before the first run
	 * finishes, because in state 3 getCurrentTasks returns null.
	 */
	public void addTask(Task task) {
		if (task == EmptyTask.INSTANCE)
			return;
		assert d_predeterminedTasks == null || d_firstRuntimeTasks == null || d_lastRuntimeTasks == null;
		if (task == null) return;
		getCurrentTasks().add(task);
	}
	
	private List<Task> getCurrentTasks() {
		switch(d_state) {
		case STATE_PREDETERMINEDTASKS:
			if (d_predeterminedTasks == null)
				d_predeterminedTasks = new ArrayList<>();
			return d_predeterminedTasks;
		case STATE_FIRSTRUNTIMETASKS:
			if (d_firstRuntimeTasks == null)
				d_firstRuntimeTasks = new ArrayList<>();
			return d_firstRuntimeTasks;
		case STATE_LASTRUNTIMETASKS:
			if (d_lastRuntimeTasks == null)
				d_lastRuntimeTasks = new ArrayList<>();
			return d_lastRuntimeTasks;
		default:
			assert false;
			return null;
		}
	}
	
	@Override
	public boolean canUndo() {
		return canUndoList(d_predeterminedTasks) && canUndoList(d_firstRuntimeTasks) && canUndoList(d_lastRuntimeTasks);
	}

	private boolean canUndoList(List<Task> list) {
		if (list == null) return true;
		for (Task task : list) {
			if (!task.canUndo()) return false;
		}
		return true;
	}

	@Override
	public int getEst() {
		int est = 0;
		int a=getListEst(d_predeterminedTasks), b=getListEst(d_firstRuntimeTasks), c=getListEst(d_lastRuntimeTasks);
		if (a > est) est = a;
		if (b  > est) est = b;
		if (c  > est) est = c;
		return est;
	}

	public int getListEst(List<Task> list) {
		int est = 0;
		if (list==null) return est;
		for (Task task : list) {
			if (task.getEst() > est) {
				est = task.getEst();
			}
		}
		return est;
	}
	
	@Override
	public boolean isMajor() {
		if (d_predeterminedTasks != null) {
			for (Task task : d_predeterminedTasks) {
				if (task.isMajor()) return true;
			}
		}
		
		if (d_firstRuntimeTasks != null) {
			for (Task task : d_firstRuntimeTasks) {
				if (task.isMajor()) return true;
			}
		}
		
		if (d_lastRuntimeTasks != null) {
			for (Task task : d_lastRuntimeTasks) {
				if (task.isMajor()) return true;
			}
		}

		return false;		
	}
	
	/**
	 * Undoes in reverse of run order, and each list from its end backwards, so later tasks are
	 * undone first.
	 */
	@Override
	public void undo() {
		pauseUpdates();
		undoList(d_lastRuntimeTasks);
		undoList(d_predeterminedTasks);
		undoList(d_firstRuntimeTasks);
		resumeUpdates();
	}

	private void undoList(List<Task> list) {
		if (list == null) return;
		for (ListIterator it = list.listIterator(list.size()); it.hasPrevious();) {
			Task t = (Task)it.previous();
			t.undo();
		}
	}

	@Override
	public void run() {
		pauseUpdates();
		// The hooks run only once. Later runs, for example a redo after undo, replay the same
		// lists without adding tasks again. If a task throws, the exception propagates before
		// resumeUpdates is called.
		if (d_state != STATE_TASKADDINGCOMPLETE) {
			d_state = STATE_FIRSTRUNTIMETASKS;
			queueBeginRuntimeTasks();
			d_state = STATE_LASTRUNTIMETASKS;
			queueEndRuntimeTasks();
			d_state = STATE_TASKADDINGCOMPLETE;
		}
		runList(d_firstRuntimeTasks);
		runList(d_predeterminedTasks);
		runList(d_lastRuntimeTasks);
		resumeUpdates();
	}
	
	private void runList(List<Task> list) {
		if (list == null) return;
		for (Task task : list) {
			task.run();
		}
	}
	
	protected void pauseUpdates(boolean critical) {
		for (T doc : d_mediators) {
			doc.pauseUpdates(critical);
		}
	}
	
	protected void pauseUpdates() {
		for (T doc : d_mediators) {
			doc.pauseUpdates();
		}
	}
	
	protected void resumeUpdates() {
		for (T doc : d_mediators) {
			doc.resumeUpdates();
		}
	}

}
