package melvotra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import melvotra.gui.Mediator;

class TaskManagerTest {

	/** Adds n to a counter; undo subtracts it. */
	static Task add(int[] counter, int n, boolean major, boolean undoable) {
		return new Task() {
			public void run() { counter[0] += n; }
			public void undo() { counter[0] -= n; }
			public boolean canUndo() { return undoable; }
			public boolean isMajor() { return major; }
			public int getEst() { return 0; }
		};
	}

	@Test
	void undoAndRedoRevertAndReplayTasks() {
		TaskManager tm = new TaskManager();
		int[] counter = {0};
		int[] notices = {0};
		tm.addObserver((o, arg) -> notices[0]++);

		tm.exec(add(counter, 5, true, true), "Add Five");
		assertEquals(5, counter[0]);
		assertEquals("Undo Add Five", tm.describeUndo(true));
		tm.undo();
		assertEquals(0, counter[0]);
		assertEquals("Add Five", tm.describeRedo(false));
		tm.redo();
		assertEquals(5, counter[0]);
		assertFalse(tm.canRedo());

		tm.undo();
		tm.exec(add(counter, 2, true, true), null);
		assertFalse(tm.canRedo(), "a major task clears the redo history");
		assertEquals("Undo", tm.describeUndo(true));

		tm.exec(add(counter, 1, false, false), "Irreversible");
		assertEquals(3, counter[0]);
		assertFalse(tm.canUndo(), "a task that cannot be undone clears the undo history");
		assertEquals(6, notices[0]);
	}

	static Task step(List<String> log, String name, boolean undoable, int est) {
		return new Task() {
			public void run() { log.add(name); }
			public void undo() { log.add("-" + name); }
			public boolean canUndo() { return undoable; }
			public boolean isMajor() { return name.startsWith("M"); }
			public int getEst() { return est; }
		};
	}

	@Test
	void compositeTasksRunTheirPartsInOrderAndUndoThemInReverse() {
		List<String> log = new ArrayList<>();
		Mediator doc = new Mediator() {};
		CompositeTask<Mediator> task = new CompositeTask<>(doc) {
			@Override protected void queueBeginRuntimeTasks() { addTask(step(log, "first", true, 0)); }
			@Override protected void queueEndRuntimeTasks() {
				addTask(EmptyTask.INSTANCE);
				addTask(step(log, "last", true, 0));
			}
		};
		task.addTask(step(log, "a", true, 0));
		task.addTask(step(log, "Mb", true, 2));
		assertTrue(task.isMajor());
		assertEquals(2, task.getEst());

		TaskManager tm = new TaskManager();
		tm.exec(task, "Composite");
		assertEquals(List.of("first", "a", "Mb", "last"), log);
		tm.undo();
		assertEquals(List.of("first", "a", "Mb", "last", "-last", "-Mb", "-a", "-first"), log);

		CompositeTask<Mediator> irreversible = new CompositeTask<>(doc);
		irreversible.addTask(step(log, "c", false, 0));
		assertFalse(irreversible.canUndo());
	}
}
