/*
 * Checks guiTable rules that need their own setup. Sorting ignores case, puts blanks last, skips
 * Object columns and honours the allowed orders. Validation and paste report cells they cannot
 * accept, through dialogs answered from the test thread. The last test covers leanGuiTable over an
 * ObjectTableModel of Row objects, where each TableColProp reads and writes one field. The table
 * helper builds the guiTable tables, and the view helpers from GuiTableTest read their columns.
 */
package melvotra.gui.table;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

/** Sorting, validation and paste rules of guiTable, and leanGuiTable over a model of row objects. */
class TableRulesTest {

	/**
	 * Builds a table whose model has one column per class given. The column names are always A and
	 * B, and the validation and paste messages quote them.
	 */
	static guiTable table(int options, Class<?>... classes) {
		guiDefaultTableModel m = new guiDefaultTableModel(0, classes.length);
		m.setColumnIdentifiers(new Object[] {"A", "B"});
		for (int i = 0; i < classes.length; i++) m.setColumnClass(i, classes[i]);
		return new guiTable(m, options);
	}

	@Test
	void sortingIgnoresCasePutsBlanksLastAndSkipsUnsortableColumns() throws Exception {
		onEdt(() -> {
			guiTable t = table(guiTable.CAN_SORT_ASCENDING | guiTable.CAN_SORT_DESCENDING, String.class, Object.class);
			guiDefaultTableModel m = (guiDefaultTableModel) t.getModel();
			// The rows go into the model as b, blank, A, c. With a new table's ascending sort, the
			// view reads A, b, c and then the blank, which shows that case is ignored.
			for (String s : new String[] {"b", null, "A", "c"}) m.addRow(new Object[] {s, s});
			assertEquals(List.of("A", "b", "c", ""), GuiTableTest.replaceNull(GuiTableTest.column(t, 0)));
			t.setRowSelectionInterval(0, 0);
			t.setSortOrder(guiTable.DESCENDING);
			// Row 0 held "A" before the change of order, and the selection moves with it.
			assertEquals("A", t.getValueAt(t.getSelectedRow(), 0), "the selection follows its record");
			// Only ascending and descending are allowed here, so the order after DESCENDING is
			// ASCENDING.
			assertEquals(guiTable.ASCENDING, t.getNextAllowedSortOption(false), "only the allowed orders cycle");
			t.setSortOrder(guiTable.NONE);
			// Setting NONE is refused, and the order stays DESCENDING.
			assertEquals(guiTable.DESCENDING, t.getSortOrder(), "NONE is not allowed here");
			assertFalse(t.setSortColumn(1), "Object columns are not sortable");
			guiTable untyped = new guiTable(new guiDefaultTableModel(1, 2), guiTable.CAN_SORT_ALL);
			assertFalse(untyped.setSortColumn(1), "columns without a class hold Objects");
			// Rendering a cell of a column without a class still yields a component.
			assertNotNull(untyped.prepareRenderer(untyped.getCellRenderer(0, 1), 0, 1));

			// a value changed in the model is resorted into place
			m.setValueAt("z", 2, 0);
			// The changed model value is resorted into the view under the DESCENDING order still
			// in force.
			assertEquals("z", t.getValueAt(1, 0));
			// The enable-sort command toggles sorting off, and the view returns to model order,
			// which starts with b.
			t.getEnableSortCommand().execute();
			assertEquals(guiTable.NONE, t.getSortOrder(), "turning sorting off unsorts");
			assertEquals("b", t.getValueAt(0, 0));
			return null;
		});
	}

	@Test
	void blankCellsFailValidationAndPasteReportsCellsItCannotFill() throws Exception {
		// The table is built and shown on the event thread, then driven from this thread.
		// Validation and paste open dialogs, so they run later on the event thread while answer
		// handles the dialog they open.
		guiTable t = onEdt(() -> {
			guiTable tb = table(guiTable.CAN_ADD_ROW, Double.class, Double.class);
			tb.setSortOrder(guiTable.NONE);
			JFrame f = new JFrame("paste");
			f.add(new JScrollPane(tb));
			f.pack();
			f.setVisible(true);
			// With nulls disallowed, the add row, holding 1.0 in A and nothing in B, fails
			// validation on B.
			tb.setNullValuesAllowed(false);
			tb.setValueAt(1.0, 0, 0);
			return tb;
		});
		try {
			later(() -> t.validateData(true, true));
			assertTrue(answer("Invalid Entry").contains("Column \"B\", Row 1"));
			assertEquals(1, onEdt(() -> t.getModel().getRowCount()), "the add row was committed first");

			// One row of two tab-separated cells. 2.5 fits the Double column A, but "abc" cannot
			// be parsed for B, so B stays null and the warning names it.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("2.5\tabc\n"), null);
			later(() -> {
				t.changeSelection(0, 0, false, false);
				t.getPasteCommand().execute();
			});
			assertTrue(answer("Paste Warning").contains("Column \"B\", Row 1"));
			assertEquals(2.5, onEdt(() -> t.getModel().getValueAt(0, 0)));
			assertNull(onEdt(() -> t.getModel().getValueAt(0, 1)));
		} finally {
			// Disposal runs on the event thread whether or not the assertions passed.
			later(() -> ((JFrame) t.getTopLevelAncestor()).dispose());
		}
	}

	/**
	 * Plain row object; each TableColProp reads and writes one of its fields.
	 */
	static class Row {
		String name;
		Integer count;
	}

	@Test
	void leanTableEditsRowObjectsThroughTheirColumns() throws Exception {
		onEdt(() -> {
			List<TableColProp<Row>> cols = List.of(
					new TableColProp<>("Name", "", String.class, r -> r.name, (r, v) -> r.name = (String) v, null, null),
					new TableColProp<>("Count", "", Integer.class, r -> r.count, (r, v) -> r.count = (Integer) v, null, null));
			// The last argument caps the model: after three rows no add row is shown.
			ObjectTableModel<Row> m = new ObjectTableModel<>(Row::new, cols, true, 3);
			leanGuiTable t = new leanGuiTable(m, leanGuiTable.CAN_ADD_ROW);
			for (String n : new String[] {"a", "b"}) {
				t.setValueAt(n, t.getRowCount() - 1, 0);
				// Count takes the name's length, so row b's count is 1.
				t.setValueAt(n.length(), t.getRowCount() - 1, 1);
				assertTrue(t.validateData(false, true));
			}
			assertEquals(List.of("a", "b"), m.getRows().stream().map(r -> r.name).toList());
			assertEquals(1, m.getRows().get(1).count);
			t.setValueAt("c", 2, 0);
			assertTrue(t.validateData(false, true));
			assertEquals(3, t.getRowCount(), "no add row once the model is full");

			t.setRowSelectionInterval(2, 2);
			// Moving row 2 up swaps c with b, and the selection follows it to row 1.
			t.getMoveRowUpCommand().execute();
			assertEquals(List.of("a", "c", "b"), names(m));
			assertEquals(1, t.getSelectedRow());
			t.changeSelection(0, 0, false, false);
			assertTrue(t.copy());
			t.changeSelection(2, 0, false, false);
			// Row 0's name "a" is pasted over row 2, replacing b.
			t.getPasteCommand().actionPerformed(null);
			assertEquals(List.of("a", "c", "a"), names(m));
			t.setRowSelectionInterval(0, 1);
			// Removing rows 0 and 1 leaves only a. With room again the add row returns, which
			// gives two view rows.
			t.getRemoveRowCommand().execute();
			assertEquals(List.of("a"), names(m));
			assertEquals(2, t.getRowCount(), "the add row is back");
			return null;
		});
	}

	static List<String> names(ObjectTableModel<Row> m) {
		List<String> rv = new ArrayList<>();
		m.getRows().forEach(r -> rv.add(r.name));
		return rv;
	}
}
