/*
 * Exercises RenameDialog over a small tree of Node objects. The Tree callback supplies roots,
 * parents, children, names, types, a fixed results id and a rule that names are not empty, and it
 * uses each node's parent as its uniqueness group. The dialog is opened without blocking, typed
 * into and confirmed. generateNames then shows the name each selected node gets, with null for one
 * that cannot be renamed.
 */
package melvotra.gui;

import static melvotra.app.SwingDriver.*;
import static melvotra.gui.GuiDialogTest.type;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/** Renaming objects with ${keyword} templates, and the name rules checked on OK. */
class RenameDialogTest {

	/**
	 * A tree node whose constructor appends it to its parent's kids, so siblings keep creation
	 * order.
	 */
	static class Node {
		final String name, type;
		final Node parent;
		final List<Object> kids = new ArrayList<>();
		Node(String name, String type, Node parent) {
			this.name = name;
			this.type = type;
			this.parent = parent;
			if (parent != null) parent.kids.add(this);
		}
	}

	static class Tree implements RenameDialog.ICallback<Node> {
		@Override public Object getRoot(Node obj) { Node n = obj; while (n.parent != null) n = n.parent; return n; }
		@Override public Object getParent(Object group) { return ((Node) group).parent; }
		@Override public List<Object> getChildren(Object parent) { return ((Node) parent).kids; }
		/**
		 * Walks depth first, each node before its descendants, and leaves the root itself out.
		 */
		@Override public List<Object> flattenHierarchy(Object root) {
			List<Object> rv = new ArrayList<>();
			for (Object k : ((Node) root).kids) { rv.add(k); rv.addAll(flattenHierarchy(k)); }
			return rv;
		}
		@Override public String getName(Object obj) { return ((Node) obj).name; }
		@Override public String getTypeString(Node obj) { return obj.type; }
		/**
		 * Returns 255 for every node, which ${results_id} prints as the 16 hex digits
		 * "00000000000000FF".
		 */
		@Override public OptionalLong getResultsId(Node obj) { return OptionalLong.of(255); }
		@Override public Predicate<String> getNameValidator(Node obj) { return s -> !s.isEmpty(); }
		@Override public Object getUniqueNameGroup(Node obj) { return obj.parent; }
		@Override public Collection<?> getGroupObjs(Object grp) { return ((Node) grp).kids; }
	}

	/**
	 * Builds the dialog on the event thread and starts doModal through later, since doModal blocks
	 * until closed. status receives the return value, and window waits for "Rename" to show.
	 */
	static RenameDialog<Node> open(Tree cb, List<Node> sel, AtomicInteger status) throws Exception {
		RenameDialog<Node> dlg = onEdt(() -> new RenameDialog<>(null, cb, RenameDialog.getDefaultKeywords(cb, sel), sel));
		later(() -> status.set(dlg.doModal()));
		window("Rename");
		return dlg;
	}

	@Test
	void templatesFillInKeywordsPerObject() throws Exception {
		Tree cb = new Tree();
		Node bldg = new Node("Building", "Root", null);
		Node floor = new Node("Floor 1", "Group", bldg);
		Node ext = new Node("Exterior56", "Door", floor);
		Node in = new Node("12Interior7", "Door", floor);
		// An unselected sibling whose name differs from the first generated name only by a
		// trailing "x", so the rename below still passes.
		new Node("ExteriorDoor_56x", "Door", floor);
		List<Node> sel = List.of(ext, in);
		AtomicInteger status = new AtomicInteger(-1);
		RenameDialog<Node> dlg = open(cb, sel, status);

		// the names differ, so the dialog starts with the ${name} template
		guiTextField field = find(dlg, guiTextField.class, f -> true);
		assertEquals("${name}", onEdt(field::getText));
		assertTrue(onEdt(dlg::isTemplate));

		// an unknown keyword is refused
		type(field, "${colour}");
		click(dlg, "OK");
		assertTrue(answer("Invalid Entry").contains("colour"));

		// the keyword list expands, and a keyword link inserts itself at the caret
		type(field, "");
		link(dlg, "Expand");
		link(dlg, "pre_num");
		waitUntil("keyword inserted", () -> field.getText().equals("${pre_num}"));

		// Traced for "Exterior56": base name "Exterior", type "Door", trailing number "56", local
		// index 1, the name two levels up "Building" (Floor 1, then Building), and results id 255.
		// "12Interior7" gives "Interior", "7" and index 2, and its leading "12" is not used.
		type(field, "${base_name}${type}_${post_num}-${local_index}/${parent_name-2}#${results_id}");
		click(dlg, "OK");
		waitUntil("OK", () -> status.get() == guiDialog.OK);
		assertEquals(List.of("ExteriorDoor_56-1/Building#00000000000000FF", "InteriorDoor_7-2/Building#00000000000000FF"),
				dlg.generateNames(sel));
	}

	@Test
	void plainNamesMustBeUniqueInTheirGroup() throws Exception {
		Tree cb = new Tree();
		Node floor = new Node("Floor", "Group", null);
		Node a = new Node("A", "Window", floor), b = new Node("B", "Window", floor);
		new Node("Taken", "Window", floor);
		AtomicInteger status = new AtomicInteger(-1);
		RenameDialog<Node> dlg = open(cb, List.of(a, b), status);
		guiTextField field = find(dlg, guiTextField.class, f -> true);
		click(dlg, "Rename with Template");
		// A sibling already has this name, so neither selected node can take it.
		type(field, "Taken");
		click(dlg, "OK");
		assertTrue(answer("Invalid Names").contains("None of the selected objects"));
		type(field, "Pane");
		click(dlg, "OK");
		// the second object would repeat the first one's new name: confirm renaming only the first
		assertTrue(answer("Invalid Names").contains("1 objects in the selection cannot be renamed"));
		waitUntil("OK", () -> status.get() == guiDialog.OK);
		assertEquals(java.util.Arrays.asList("Pane", null), dlg.generateNames(List.of(a, b)));
	}
}
