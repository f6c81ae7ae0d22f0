package melvotra.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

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
}
