/*
 * Drives three selection dialogs over plain strings. A Find dialog subclass runs its query through
 * performSearch and records what selectNext and selectAll pick. ShowObjectsDialog is tied to a
 * Model whose selection changes travel as events in both directions. ShowTaggedObjsDialog picks
 * objects by how their tags combine with a chosen set. Each dialog opens through later because
 * doModal blocks, and results are polled with waitUntil.
 */
package melvotra.gui.dialogs;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.util.Events;
import melvotra.util.IEventRecord;

/** The Find, Show Objects and Show Tagged Objects dialogs over a small set of named objects. */
class ObjectDialogsTest {

	/**
	 * Searches a fixed list of names, where Stream::of makes each name its own only searchable
	 * text; the picks land in selected.
	 */
	static class FindNames extends AFindDlg<String, List<String>> {
		private static final long serialVersionUID = 1L;
		final List<String> selected = new ArrayList<>();
		FindNames(List<String> names) { super(null, names); }
		@Override protected Collection<String> find(String query) { return performSearch(query, getDomain(), Stream::of); }
		@Override public void perform(guiComboBox<String> findcb, guiLabel msglb, ActionAfterQuery continueTo) { run(findcb, msglb, continueTo); }
		/**
		 * Replaces the pick with the iterator's next match, so stepping past the last match shows
		 * the wrap.
		 */
		@Override protected void selectNext() { selected.clear(); selected.add(getIterator().next()); }
		@Override protected void selectAll() { selected.clear(); selected.addAll(getSelection()); }
	}

	@Test
	void findStepsThroughMatchesAndSelectsAll() throws Exception {
		// Without case or whole-word rules, "door" matches three names: "Door 1", "Front door" and
		// "Doorway".
		FindNames dlg = onEdt(() -> new FindNames(List.of("Door 1", "Front door", "Window", "Doorway")));
		later(dlg::doModal);
		window("Find");
		@SuppressWarnings("unchecked")
		guiComboBox<String> query = find(dlg, guiComboBox.class, c -> true);
		guiLabel msg = find(dlg.getButtonPanel(), guiLabel.class, l -> true);
		onEdt(() -> { query.setSelectedItem("door"); return null; });
		click(dlg, "Find/Next");
		waitUntil("first", () -> dlg.selected.equals(List.of("Door 1")));
		assertEquals("3 Results", onEdt(msg::getText));
		click(dlg, "Find/Next");
		waitUntil("second", () -> dlg.selected.equals(List.of("Front door")));
		click(dlg, "Find/Next");
		waitUntil("third", () -> dlg.selected.equals(List.of("Doorway")));
		// A fourth step passes the last match, reports "Search Wrapped" and starts again at "Door
		// 1".
		click(dlg, "Find/Next");
		waitUntil("wrapped", () -> msg.getText().equals("Search Wrapped"));
		assertEquals(List.of("Door 1"), onEdt(() -> dlg.selected));

		// whole words only, then case sensitive: the query runs again
		click(dlg, "Whole Word");
		click(dlg, "Select All");
		// "Doorway" fails as a whole word.
		waitUntil("whole word", () -> dlg.selected.equals(List.of("Door 1", "Front door")));
		click(dlg, "Case Sensitive");
		click(dlg, "Select All");
		// "Door 1" fails a case-sensitive match on the lowercase "door".
		waitUntil("case", () -> dlg.selected.equals(List.of("Front door")));
		assertEquals("1 Result", onEdt(msg::getText));
		click(dlg, "Close");
		waitUntil("closed", () -> !dlg.isShowing());
	}

	/** A model of objects with a selection, telling its changes through events. */
	static class Model implements ShowObjectsDialog.ICallback<String> {
		final Events events = new Events();
		/**
		 * Kept in insertion order. setSelection replaces it and then announces a "selection"
		 * change, which isSelectionEvent recognises.
		 */
		final Set<String> selection = new LinkedHashSet<>();
		@Override public Events getEvents() { return events; }
		@Override public boolean isSelectionEvent(IEventRecord<?> e) { return e.containsChange("selection"); }
		@Override public boolean isDecorationEvent(IEventRecord<?> e) { return false; }
		@Override public boolean isSelected(String o) { return selection.contains(o); }
		@Override public void setSelection(ShowObjectsDialog<String> dlg, Collection<? extends String> objs) {
			selection.clear();
			selection.addAll(objs);
			events.changed(this, "selection");
		}
		@Override public void decorateCells(DefaultListCellRenderer r, JList list, Object value, int i, boolean sel, boolean focus) {
			r.setText("[" + value + "]");
		}
		@Override public JPopupMenu getContextMenu(MouseEvent e) { return null; }
	}

	@Test
	void showObjectsKeepsItsSelectionLinkedToTheModel() throws Exception {
		Model model = new Model();
		ShowObjectsDialog<String> dlg = onEdt(() -> new ShowObjectsDialog<>(null, "Objects", true, model, List.of("a", "b", "c")));
		later(dlg::doModal);
		window("Objects");
		@SuppressWarnings("unchecked")
		JList<String> list = find(dlg, JList.class, l -> true);
		// Selecting row 1 in the list pushes {"b"} into the model.
		onEdt(() -> { list.setSelectedIndex(1); return null; });
		assertEquals(Set.of("b"), model.selection);

		// a selection made elsewhere, and a removed object, show in the list
		onEdt(() -> {
			// Pausing holds back the selection change and the removal of "c", so the dialog
			// handles both together after resume.
			model.events.pause();
			model.selection.clear();
			model.selection.add("a");
			model.events.changed(model, "selection");
			model.events.removed("c");
			model.events.resume();
			return null;
		});
		assertEquals(List.of("a", "b"), onEdt(() -> List.of(list.getModel().getElementAt(0), list.getModel().getElementAt(1))));
		assertEquals(2, onEdt(() -> list.getModel().getSize()));
		assertEquals(List.of("a"), onEdt(list::getSelectedValuesList));

		click(dlg, "Select All");
		waitUntil("all selected", () -> list.getSelectedValuesList().size() == 2);
		assertEquals(Set.of("a", "b"), model.selection);
		click(dlg, "OK");
		waitUntil("closed", () -> !dlg.isShowing());
		// Closing with OK unregisters the dialog from the model's events.
		assertFalse(model.events.isObserver(dlg));
	}

	@Test
	void showTaggedObjectsCombinesTheTagsAsChosen() throws Exception {
		// "plant" has no tags, so no mode picks it.
		Map<String, Set<String>> tags = Map.of("wall", Set.of("ext", "load"), "door", Set.of("ext"),
				"beam", Set.of("load", "steel"), "plant", Set.of());
		ShowTaggedObjsDialog.ICallback<String, String> cb = new ShowTaggedObjsDialog.ICallback<>() {
			@Override public Collection<String> getAllTaggable() { return List.of("wall", "door", "beam", "plant"); }
			@Override public Set<String> getTags(String obj) { return tags.get(obj); }
		};
		Set<String> chosen = Set.of("ext", "load");
		ShowTaggedObjsDialog dlg = onEdt(() -> {
			ShowTaggedObjsDialog d = new ShowTaggedObjsDialog(null);
			d.setTags(chosen, String::toUpperCase);
			return d;
		});
		later(dlg::doModal);
		window("Show Tagged Objects");
		// In the default mode any chosen tag is enough, giving wall, door and beam in
		// getAllTaggable order.
		assertEquals(List.of("wall", "door", "beam"), List.copyOf(dlg.getTaggedObjs(cb, chosen)));
		click(dlg, "Exclude objects");
		waitUntil("only", () -> dlg.getTagsCombine() == ShowTaggedObjsDialog.TagsCombineMode.ONLY);
		// ONLY drops objects that carry other tags, such as beam with "steel".
		assertEquals(List.of("wall", "door"), List.copyOf(dlg.getTaggedObjs(cb, chosen)));
		click(dlg, "<html>Objects must have <b>all");
		waitUntil("exact", () -> dlg.getTagsCombine() == ShowTaggedObjsDialog.TagsCombineMode.EXACT);
		// EXACT needs both chosen tags and no others, which leaves only wall.
		assertEquals(List.of("wall"), List.copyOf(dlg.getTaggedObjs(cb, chosen)));
		click(dlg, "Exclude objects");
		// Clearing the exclusion while "all" stays chosen gives ALL: every chosen tag is required
		// and extra tags are allowed. beam lacks "ext" and door lacks "load".
		waitUntil("all", () -> dlg.getTagsCombine() == ShowTaggedObjsDialog.TagsCombineMode.ALL);
		assertEquals(List.of("wall"), List.copyOf(dlg.getTaggedObjs(cb, Set.of("ext", "load"))));
		click(dlg, "Select Tagged");
		waitUntil("select", () -> dlg.getShowMode() == ShowTaggedObjsDialog.ShowObjectsMode.SELECT);
		click(dlg, "OK");
		waitUntil("closed", () -> dlg.getStatus() == guiDialog.OK && !dlg.isShowing());
	}
}
