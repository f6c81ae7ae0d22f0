/*
 * Drives Deletion through App, an IAppCallback over a fixed tree of Item objects, in two ways:
 * through its dialogs on the event thread, and headlessly. Each Item records its parent, its
 * children and at most one outgoing reference with a DLink kind. App reports that tree, builds a
 * dependency snapshot by walking it from the root with Snap, and keeps the DelInfo passed to
 * performDelete or delete. The tests then read what was deleted, replaced and refused from that
 * DelInfo. UI tests start a TestApp, run uiDelete later on the event thread, answer its dialogs
 * through SwingDriver, then wait for the status it stores.
 */
package melvotra.gui.framework;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import melvotra.app.TestApp;
import melvotra.dependencies.DLink;
import melvotra.dependencies.DepCallback;
import melvotra.dependencies.DepList;
import melvotra.dependencies.DepSnapshot;
import melvotra.dependencies.DepSnapshot$ICallback;
import melvotra.dependencies.IDirectDependent;
import melvotra.gui.IDomainObject;
import melvotra.gui.Mediator;
import melvotra.gui.guiComboBox;
import melvotra.gui.framework.Deletion.DelInfo;
import melvotra.gui.framework.Deletion.DelStatus;

/** Deleting objects of a small model: confirmation, replacement of references, dependents, warnings. */
class DeletionTest {

	/**
	 * Empty mediator subclass; it only gives the domain type parameter a concrete class.
	 */
	static class Med extends Mediator {}

	/**
	 * Tree node that is also a dependent. Its kind string decides how App treats it: "Group" makes
	 * it a group, "Lock" makes its deletion fail, and "Material" is the only kind a REQUIRED
	 * reference may be redirected to.
	 */
	static class Item implements IDomainObject<Med>, IDirectDependent<Med> {
		final String name, kind;
		final Item parent;
		final List<Item> kids = new ArrayList<>();
		Item ref;
		DLink link;
		Med med;
		Item(String name, String kind, Item parent) {
			this.name = name;
			this.kind = kind;
			this.parent = parent;
			// Registering with the parent here means that constructing an Item is enough to put it
			// into the tree seen by the snapshot and by App.getChildren. Items created inside a
			// test therefore stay in that test's model.
			if (parent != null) parent.kids.add(this);
		}
		/**
		 * Builder-style setter used in the field initializers; it returns this so that
		 * construction and reference fit one expression.
		 */
		Item refs(Item target, DLink l) { ref = target; link = l; return this; }
		@Override public void setDomain(Med d) { med = d; }
		@Override public Med getDomain() { return med; }
		@Override public String toString() { return name; }
		/**
		 * Reports this item's single reference to the dependency list. An item without a ref adds
		 * nothing, so only Wall 1, Door 1, Note 1 and items given refs in a test are dependents.
		 */
		@Override public void takeDepSnapshot(DepList<Med> list) {
			if (ref == null) return;
			// The source reaches exactly one value, its ref, so the stream has one element.
			DepCallback.StreamRefs<Med, Item, Item, Item> refs = (m, src, val) -> Stream.of(val);
			// Only REQUIRED and WEAK links get a replacer; STRONG and CONTAINED_BY links pass
			// null, so Deletion gets no way to redirect them.
			boolean replaceable = link == DLink.REQUIRED || link == DLink.WEAK;
			// The replacer reads ref through the first function and assigns the new value to ref
			// through the third; the last function passes the new value through unchanged.
			DepCallback.IReplaceDep<Med, Item, Item, Item> repl = !replaceable ? null : new DepCallback.ReplaceDep<>(
					(m, s) -> s.ref, (m, s, old) -> {}, (m, s, v) -> s.ref = v, (m, s, v, o, n) -> n);
			// A REQUIRED reference may only be redirected to a Material. In this model that leaves
			// Stone as the one candidate when Brick goes. Other link kinds pass no filter.
			Predicate<Item> filter = link == DLink.REQUIRED ? i -> i.kind.equals("Material") : null;
			list.add(this, ref, new DepCallback<>(link, Item.class, refs, filter, repl));
		}
	}

	/**
	 * Snapshot whose callback yields an Item's kids as children, and an empty list for any other
	 * object. It marks Item and Mediator types as skippable.
	 */
	static class Snap extends DepSnapshot<Med> {
		Snap(Med med) {
			super(med, new DepSnapshot$ICallback() {
				@Override public Iterable<?> getChildren(Object parent) { return parent instanceof Item i ? i.kids : List.of(); }
				@Override public boolean getDomainRequiresAtLeastOne(Object parent) { return false; }
				@Override public boolean isSkippable(Class<?> type) { return Item.class.isAssignableFrom(type) || Mediator.class.isAssignableFrom(type); }
			});
		}
	}

	/** The program's side of a deletion over a tree of items. */
	static class App implements Deletion.IAppCallback<Med, Item> {
		/**
		 * The one domain that App reports and that every snapshot is started with.
		 */
		final Med med = new Med();
		final Item root;
		/**
		 * Receives "title [objects]" for each showObjects call, so a test can check what the
		 * replace dialog's link displayed.
		 */
		final List<String> shown = new ArrayList<>();
		/**
		 * Last DelInfo given to performDelete or delete. Tests read delObjs, replacements and
		 * failedDels from it, and reset it to null between runs.
		 */
		DelInfo<Med, Item> performed;
		App(Item root) { this.root = root; }
		@Override public Med getDomain() { return med; }
		/**
		 * Builds a fresh snapshot on every call, started at the root so that every item in the
		 * tree is walked.
		 */
		@Override public DepSnapshot<Med> takeDependencySnapshot() { Snap s = new Snap(med); s.start(med, root); return s; }
		@Override public Class<Item> getObjType() { return Item.class; }
		@Override public boolean isGroup(Object obj) { return ((Item) obj).kind.equals("Group"); }
		@Override public Object getRoot(Item obj) { return root; }
		@Override public Item getParent(Object obj) { return ((Item) obj).parent; }
		@Override public int getNumChildren(Object obj) { return ((Item) obj).kids.size(); }
		@Override public Collection<? extends Item> getChildren(Item obj) { return obj.kids; }
		@Override public String getDisplayName(Item obj) { return obj.name; }
		@Override public boolean isDeletionUndoable(Item obj) { return true; }
		@Override public boolean isAutoDeleteGroup(Item obj) { return false; }
		/**
		 * Expands groups recursively into their non-group items and keeps other items as they are.
		 * For the whole model this yields Brick, Stone, Wall 1, Door 1, Note 1 and Locked.
		 */
		@Override public Collection<? extends Item> flatten(Collection<?> roots) {
			List<Item> rv = new ArrayList<>();
			for (Object o : roots) {
				Item i = (Item) o;
				if (isGroup(i)) rv.addAll(flatten(i.kids)); else rv.add(i);
			}
			return rv;
		}
		/**
		 * Sorts by name in every case, whatever objects are passed in.
		 */
		@Override public <T extends Item> Comparator<T> getSorter(Collection<? extends T> objs) { return Comparator.comparing(i -> i.name); }
		/**
		 * The cast is unchecked: every element is an Item, whatever classT is.
		 */
		@SuppressWarnings("unchecked")
		@Override public <T> Collection<? extends T> flatten(Collection<?> roots, Class<T> classT) { return (Collection<T>) flatten(roots); }
		@Override public String getCategoryName(Item obj) { return obj.kind; }
		/**
		 * Any item of kind Lock refuses deletion with this message, and the tests find it again in
		 * failedDels.
		 */
		@Override public Exception getDeletionError(Object obj) { return ((Item) obj).kind.equals("Lock") ? new Exception("Locked by another user") : null; }
		@Override public <T> Class<? super T> getDomainRequiredType(T obj) { return null; }
		@Override public Predicate<? super Item> getUiDependentObjFilter() { return i -> true; }
		@Override public void showObjects(Window parent, String title, Collection<? extends Item> objs) { shown.add(title + " " + objs); }
		@Override public <T extends Item> guiComboBox<T> newComboBox(Class<?> objCls, List<T> items, String emptyText) { return new guiComboBox<>(items); }
		/**
		 * No objects are ever added alongside a deletion.
		 */
		@Override public Collection<? extends Item> gatherAddObjs(DelInfo<Med, Item> delInfo) { return List.of(); }
		/**
		 * Nothing is removed from the tree; only the DelInfo is kept. This leaves the model
		 * unchanged, so one test can run several deletions over it.
		 */
		@Override public void performDelete(Collection<? extends Item> delObjs, DelInfo<Med, Item> info, Collection<? extends Item> addObjs, boolean undoable) { performed = info; }
		@Override public void delete(DelInfo<Med, Item> info) { performed = info; }
	}

	/**
	 * The shared tree. Model holds the Materials group with Brick and Stone, and the Walls group
	 * with Wall 1, which requires Brick. Door 1 depends strongly on Wall 1, and Note 1 is
	 * contained by Wall 1. Locked, also under Model, cannot be deleted.
	 */
	final Item model = new Item("Model", "Group", null);
	final Item mats = new Item("Materials", "Group", model);
	final Item brick = new Item("Brick", "Material", mats), stone = new Item("Stone", "Material", mats);
	final Item walls = new Item("Walls", "Group", model);
	final Item wall = new Item("Wall 1", "Wall", walls).refs(brick, DLink.REQUIRED);
	final Item door = new Item("Door 1", "Door", walls).refs(wall, DLink.STRONG);
	final Item note = new Item("Note 1", "Note", walls).refs(wall, DLink.CONTAINED_BY);
	final Item locked = new Item("Locked", "Lock", model);
	final App app = new App(model);

	/**
	 * Polls until the event-thread task has stored its result. uiDelete only returns after its
	 * dialogs close, so this also waits out the whole dialog sequence.
	 */
	static <T> T waitFor(AtomicReference<T> ref) throws Exception {
		waitUntil("deletion", () -> ref.get() != null);
		return ref.get();
	}

	@Test
	void replacesRequiredReferencesAndWarnsAboutUndeletableObjects() throws Exception {
		AtomicReference<DelStatus> status = new AtomicReference<>();
		new TestApp();
		// uiDelete blocks on its dialogs, so it runs later on the event thread while this thread
		// answers them. Of Brick and Locked only Brick can go, so the confirmation counts one
		// object.
		later(() -> status.set(new Deletion<>(app).uiDelete(melvotra.gui.Application.getApp(), List.of(brick, locked), true)));
		assertTrue(answer("Remove?", JOptionPane.YES_OPTION).contains("remove 1 object"));

		// the wall needs a material: the only other one is offered
		Window repl = window("Replace Material");
		// Following the dialog's link shows the objects that reference Brick, through
		// App.showObjects.
		link(repl, "dmy_link");
		waitUntil("referencing objects shown", () -> !app.shown.isEmpty());
		assertEquals(List.of("Referencing Objects [Wall 1]"), app.shown);
		click(repl, "Yes");

		// Locked is reported as a failed deletion, and Yes goes on with the rest.
		Window failed = window("Failed Deletions");
		click(failed, "Yes");
		assertEquals(DelStatus.SUCCESS, waitFor(status));
		assertEquals(List.of(brick), List.copyOf(app.performed.delObjs()));
		// Wall 1's REQUIRED reference to Brick is redirected to Stone, the only other Material.
		assertEquals(Map.of(brick, stone), Map.copyOf(app.performed.replacements()));
		assertEquals(Map.of(locked, "Locked by another user"), Map.copyOf(app.performed.failedDels()));
	}

	@Test
	void strongDependentsFollowAndContainedOnesAreAskedFor() throws Exception {
		AtomicReference<DelStatus> status = new AtomicReference<>();
		new TestApp();
		// Deleting Wall 1 takes Door 1 along through its STRONG link without asking. Note 1's
		// CONTAINED_BY link is what raises the question.
		later(() -> status.set(new Deletion<>(app).uiDelete(melvotra.gui.Application.getApp(), List.of(wall), false)));
		Window ask = window("Remove Contained Objects?");
		click(ask, "Yes");
		assertEquals(DelStatus.SUCCESS, waitFor(status));
		assertEquals(List.of(wall, door, note), List.copyOf(app.performed.delObjs()));

		// answering No keeps the note; Cancel stops the deletion
		app.performed = null;
		status.set(null);
		later(() -> status.set(new Deletion<>(app).uiDelete(melvotra.gui.Application.getApp(), List.of(wall), false)));
		click(window("Remove Contained Objects?"), "No");
		assertEquals(DelStatus.SUCCESS, waitFor(status));
		assertEquals(List.of(wall, door), List.copyOf(app.performed.delObjs()));
		status.set(null);
		later(() -> status.set(new Deletion<>(app).uiDelete(melvotra.gui.Application.getApp(), List.of(wall), false)));
		click(window("Remove Contained Objects?"), "Cancel");
		assertEquals(DelStatus.CANCELLED, waitFor(status));
	}

	@Test
	void headlessDeletionFailsWithoutReplacementsAndClearsWeakReferences() throws Exception {
		// No dialogs are involved here: headlessDelete returns its status directly, on this
		// thread.
		Deletion<Med, Item> del = new Deletion<>(app);
		List<Item> notDeleted = new ArrayList<>();
		// Headlessly, Brick cannot be deleted because Wall 1's required reference gets no
		// replacement. The callback receives Brick, and the reason is recorded in failedDels.
		assertEquals(DelStatus.DEL_FAILED, del.headlessDelete(app.med, List.of(brick), false, notDeleted::add));
		assertEquals(List.of(brick), notDeleted);
		assertEquals(Map.of(brick, "There are no available replacements."), Map.copyOf(app.performed.failedDels()));

		// an undeletable composite gives way to its deletable parts
		Item crate = new Item("Crate", "Lock", model);
		// Crate is of kind Lock and fails, while its child Beam is deleted. The status is still
		// DEL_FAILED because one object failed.
		Item beam = new Item("Beam", "Beam", crate);
		assertEquals(DelStatus.DEL_FAILED, del.headlessDelete(app.med, List.of(crate), false));
		assertEquals(List.of(beam), List.copyOf(app.performed.delObjs()));
		assertTrue(app.performed.failedDels().containsKey(crate));

		// a weak reference is simply cleared; its holder stays
		Item tag = new Item("Tag", "Tag", model).refs(stone, DLink.WEAK);
		// Tag's WEAK link to Stone appears as a replacement whose value is null, and Tag itself is
		// not deleted.
		assertEquals(DelStatus.SUCCESS, del.headlessDelete(app.med, List.of(stone), false));
		assertTrue(app.performed.replacements().containsKey(stone));
		assertNull(app.performed.replacements().get(stone));
		assertFalse(app.performed.delObjs().contains(tag));

		// a whole group goes as one object, its contents with it
		assertEquals(DelStatus.SUCCESS, del.headlessDelete(app.med, List.of(walls), false));
		// Walls is a group, so only Walls appears in delObjs and not its three children.
		assertEquals(List.of(walls), List.copyOf(app.performed.delObjs()));
	}
}
