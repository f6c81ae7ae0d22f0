/*
 * Works a guiTable over a guiDefaultTableModel with a String column and a Double column, shown in
 * a packed frame on the event thread. It runs through the add row, editing, sorting, the clipboard
 * and the row commands as one sequence. Each step relies on the rows left by the step before. The
 * frame is disposed in finally so that a failure does not leave a window open.
 */
package melvotra.gui.table;

import static melvotra.app.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** A guiTable as a user works it: add row, editing, sorting, clipboard, row commands. */
class GuiTableTest {

	/**
	 * Reads values through the table, so the list is in view order and ends with the add row.
	 */
	static List<Object> column(guiTable t, int col) {
		List<Object> rv = new ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++) rv.add(t.getValueAt(r, col));
		return rv;
	}

	static boolean edit(guiTable t, int row, int col, String text) {
		// Starts editing, types into the text-field editor and tries to commit. The result is
		// false when the editor refuses the text, and editing then stays open, which is why the
		// caller cancels it afterwards.
		t.editCellAt(row, col);
		((JTextField) t.getEditorComponent()).setText(text);
		return t.getCellEditor().stopCellEditing();
	}

	@Test
	void editSortCopyPasteAndRowCommands() throws Exception {
		onEdt(() -> {
			guiDefaultTableModel m = new guiDefaultTableModel(0, 2);
			m.setColumnClass(0, String.class);
			m.setColumnClass(1, Double.class);
			guiTable t = new guiTable(m, guiTable.CAN_SORT_ALL | guiTable.CAN_ADD_ROW);
			JFrame f = new JFrame("table");
			f.add(new JScrollPane(t));
			f.pack();
			f.setVisible(true);
			try {
				// a new table sorts ascending on its first column
				assertEquals(guiTable.ASCENDING, t.getSortOrder());
				// Sorting is switched off so that rows stay in the order they are added.
				t.setSortOrder(guiTable.NONE);

				// rows come in through the add row
				assertEquals(1, t.getRowCount());
				String[] names = {"c", "a", "b"};
				for (int i = 0; i < names.length; i++) {
					// Each name goes into the last row, the add row. Validating with that row
					// selected commits it, and a new add row appears below. After three names the
					// model holds three rows, and view row 3 is the add row.
					t.setValueAt(names[i], t.getRowCount() - 1, 0);
					t.setRowSelectionInterval(t.getRowCount() - 1, t.getRowCount() - 1);
					assertTrue(t.validateData(false, true));
				}
				assertEquals(3, m.getRowCount());
				assertTrue(t.isAddRow(3));

				// the Double editor parses, and refuses text that is not a number
				assertTrue(edit(t, 0, 1, "3.5"));
				// "1" is accepted by the Double editor as well.
				assertTrue(edit(t, 1, 1, "1"));
				assertFalse(edit(t, 2, 1, "two"));
				t.getCellEditor().cancelCellEditing();
				assertTrue(edit(t, 2, 1, "2.25"));
				// The model holds the parsed Double.
				assertEquals(3.5, m.getValueAt(0, 1));
				assertTrue(t.isModified());

				// sorting changes the view, not the model
				assertTrue(t.setSortColumn(1));
				t.setSortOrder(guiTable.DESCENDING);
				// Column 1 now holds c=3.5, a=1.0 and b=2.25, so descending order gives c, b, a;
				// the add row stays last.
				assertEquals(List.of("c", "b", "a", ""), replaceNull(column(t, 0)));
				t.setSortOrder(guiTable.ASCENDING);
				assertEquals(List.of("a", "b", "c", ""), replaceNull(column(t, 0)));
				assertEquals("c", m.getValueAt(0, 0));
				// Moving a row up is disabled while the view is sorted.
				assertFalse(t.getMoveRowUpCommand().isEnabled());
				t.setSortOrder(guiTable.NONE);

				// copy a cell, paste it over another; cut clears what it copies
				t.changeSelection(1, 0, false, false);
				// Unsorted again, the rows read c, a, b; row 1's "a" is copied.
				assertTrue(t.copy());
				t.changeSelection(2, 0, false, false);
				t.getPasteCommand().actionPerformed(new ActionEvent(t, 0, "paste"));
				// Pasting over row 2 replaced "b" with the copied "a".
				assertEquals(List.of("c", "a", "a", ""), replaceNull(column(t, 0)));
				t.changeSelection(0, 1, false, false);
				assertTrue(t.cut());
				assertNull(m.getValueAt(0, 1));
				t.changeSelection(1, 1, false, false);
				t.getPasteCommand().actionPerformed(new ActionEvent(t, 0, "paste"));
				assertEquals(3.5, m.getValueAt(1, 1));

				// insert before the selected row, move it down, remove it
				t.setRowSelectionInterval(1, 1);
				// A blank row is inserted above row 1 and keeps the selection.
				t.getInsertRowCommand().execute();
				assertEquals(4, m.getRowCount());
				assertEquals(List.of("c", "", "a", "a", ""), replaceNull(column(t, 0)));
				assertEquals(1, t.getSelectedRow());
				t.getMoveRowDownCommand().execute();
				assertEquals(List.of("c", "a", "", "a", ""), replaceNull(column(t, 0)));
				assertEquals(2, t.getSelectedRow());
				// Two moves up take the blank row from index 2 to index 0; the remove command then
				// takes out that selected row.
				t.getMoveRowUpCommand().execute();
				t.getMoveRowUpCommand().execute();
				assertEquals(List.of("", "c", "a", "a", ""), replaceNull(column(t, 0)));
				t.getRemoveRowCommand().execute();
				assertEquals(List.of("c", "a", "a", ""), replaceNull(column(t, 0)));

				// a blank cell committed after a filled one keeps the add row pending
				t.setValueAt("d", 3, 0);
				// A filled name with a blank number still commits as model row 3, and a fresh add
				// row follows it.
				t.setValueAt("", 3, 1);
				assertTrue(t.validateData(false, true));
				assertEquals(List.of("c", "a", "a", "d", ""), replaceNull(column(t, 0)));
			} finally {
				f.dispose();
			}
			return null;
		});
	}

	/**
	 * Replaces nulls with "" in place, so that blank cells compare equal to ""; it returns the
	 * same list. TableRulesTest uses it too.
	 */
	static List<Object> replaceNull(List<Object> l) {
		l.replaceAll(o -> o == null ? "" : o);
		return l;
	}
}
