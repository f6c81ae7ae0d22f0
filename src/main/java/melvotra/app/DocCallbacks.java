/*
 * Answers the callbacks of the find, rename, show-objects, tag and delete dialogs from one model
 * document. The tree is worked out again on every call by scanning all of the document's objects
 * for matching ids, so getParent and getChildren each cost one full pass. Selection goes through
 * the document's select. Deletion flattens the chosen objects with their descendants and removes
 * them in one named edit.
 */
package melvotra.app;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;

import melvotra.Intl;
import melvotra.dependencies.DepSnapshot;
import melvotra.dependencies.DepSnapshot$ICallback;
import melvotra.gui.RenameDialog;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.dialogs.AFindDlg;
import melvotra.gui.dialogs.ShowObjectsDialog;
import melvotra.gui.dialogs.ShowTaggedObjsDialog;
import melvotra.gui.framework.Deletion;
import melvotra.util.Events;
import melvotra.util.IEventRecord;

/**
 * The model's objects as the find, rename, show and delete dialogs see them: a tree of groups
 * and objects (by parent id), tagged with their layers, selected through the document.
 */
class DocCallbacks implements RenameDialog.ICallback<ModelObj>, ShowObjectsDialog.ICallback<ModelObj>,
		ShowTaggedObjsDialog.ICallback<ModelObj, String>, Deletion.IAppCallback<ModelDoc, ModelObj> {
	/**
	 * This is the only state. Every answer is read from this document at call time, and nothing is
	 * cached.
	 */
	final ModelDoc d_doc;

	DocCallbacks(ModelDoc doc) {
		d_doc = doc;
	}

	// ---- the tree

	@Override
	public ModelObj getParent(Object obj) {
		// A parent id that matches no object gives null, so that object counts as top-level.
		long id = ((ModelObj) obj).getParentId();
		for (ModelObj o : d_doc.getObjects()) if (o.getId() == id) return o;
		return null;
	}

	@Override
	public Object getRoot(ModelObj obj) {
		ModelObj root = obj;
		// Climbs parents until getParent gives null, so an object with no parent is its own root.
		for (ModelObj p = getParent(obj); p != null; p = getParent(p)) root = p;
		return root;
	}

	@Override
	public List<Object> getChildren(Object parent) {
		List<Object> kids = new ArrayList<>();
		// Only a ModelObj can have children, so any other parent gives an empty list. Children
		// come in the document's object order.
		for (ModelObj o : d_doc.getObjects()) if (parent instanceof ModelObj && o.getParentId() == ((ModelObj) parent).getId()) kids.add(o);
		return kids;
	}

	@Override
	public Collection<? extends ModelObj> getChildren(ModelObj obj) {
		List<ModelObj> kids = new ArrayList<>();
		for (Object o : getChildren((Object) obj)) kids.add((ModelObj) o);
		return kids;
	}

	@Override
	public int getNumChildren(Object obj) {
		return getChildren(obj).size();
	}

	@Override
	public List<Object> flattenHierarchy(Object root) {
		List<Object> all = new ArrayList<>();
		all.add(root);
		// Depth-first, with each parent before its children. For example, group G with children A
		// and B, where A has child C, flattens to G, A, C, B.
		for (Object kid : getChildren(root)) all.addAll(flattenHierarchy(kid));
		return all;
	}

	@Override
	public Collection<? extends ModelObj> flatten(Collection<?> roots) {
		return flatten(roots, ModelObj.class);
	}

	@Override
	public <T> Collection<? extends T> flatten(Collection<?> roots, Class<T> classT) {
		List<T> all = new ArrayList<>();
		// An object reached from two roots appears twice. The delete path removes such duplicates
		// with a LinkedHashSet.
		for (Object root : roots) for (Object o : flattenHierarchy(root)) if (classT.isInstance(o)) all.add(classT.cast(o));
		return all;
	}

	@Override
	public boolean isGroup(Object obj) {
		// An object without display geometry counts as a group, whatever children it has.
		return obj instanceof ModelObj && ((ModelObj) obj).getDisplay() == null;
	}

	@Override
	public String getName(Object obj) {
		return obj.toString();
	}

	@Override
	public String getTypeString(ModelObj obj) {
		return isGroup(obj) ? Intl.intl("Group") : Intl.intl("Object");
	}

	// ---- rename

	@Override
	public OptionalLong getResultsId(ModelObj obj) {
		return OptionalLong.empty();
	}

	@Override
	public Predicate<String> getNameValidator(ModelObj obj) {
		// Rejects empty names and names of only whitespace.
		return name -> !name.isBlank();
	}

	/** Names need not be unique. */
	@Override
	public Object getUniqueNameGroup(ModelObj obj) {
		// Each object is its own group, and getGroupObjs returns just that object, so no other
		// object's name is ever compared.
		return obj;
	}

	@Override
	public Collection<?> getGroupObjs(Object grp) {
		return Collections.singleton(grp);
	}

	// ---- show objects, tags

	@Override
	public Events getEvents() {
		return d_doc.getEvents();
	}

	@Override
	public boolean isSelectionEvent(IEventRecord<?> events) {
		// Counts only a selection change posted on this document.
		return events.isChanged(d_doc, ModelDoc.SELECTION);
	}

	@Override
	public boolean isDecorationEvent(IEventRecord<?> events) {
		// Any name change in the record counts, whichever object it is on.
		return events.containsChange(ModelDoc.NAME);
	}

	@Override
	public boolean isSelected(ModelObj obj) {
		return d_doc.getSelection().contains(obj);
	}

	@Override
	public void setSelection(ShowObjectsDialog<ModelObj> dlg, Collection<? extends ModelObj> objects) {
		// Copied into a new list, so the document does not hold the caller's collection.
		d_doc.select(new ArrayList<>(objects));
	}

	@Override
	public void decorateCells(DefaultListCellRenderer renderer, JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {}

	@Override
	public JPopupMenu getContextMenu(MouseEvent e) {
		return null;
	}

	@Override
	public Collection<? extends ModelObj> getAllTaggable() {
		return d_doc.getObjects();
	}

	@Override
	public Set<? extends String> getTags(ModelObj obj) {
		// An empty layer name means the object is untagged, so it yields no tag rather than an
		// empty one.
		return obj.getLayer().isEmpty() ? Set.of() : Set.of(obj.getLayer());
	}

	// ---- delete

	@Override
	public ModelDoc getDomain() {
		return d_doc;
	}

	/** Model objects depend on none of each other: the snapshot traces nothing. */
	@Override
	public DepSnapshot<ModelDoc> takeDependencySnapshot() {
		return new DepSnapshot<ModelDoc>(d_doc, new DepSnapshot$ICallback() {
			@Override public Iterable<?> getChildren(Object parent) { return Collections.emptyList(); }
			@Override public boolean getDomainRequiresAtLeastOne(Object parent) { return false; }
			@Override public boolean isSkippable(Class<?> type) { return true; }
		}) {};
	}

	@Override
	public Class<ModelObj> getObjType() {
		return ModelObj.class;
	}

	@Override
	public String getDisplayName(ModelObj obj) {
		return obj.getName();
	}

	@Override
	public boolean isDeletionUndoable(ModelObj obj) {
		return true;
	}

	@Override
	public boolean isAutoDeleteGroup(ModelObj obj) {
		return false;
	}

	@Override
	public <T extends ModelObj> Comparator<T> getSorter(Collection<? extends T> objs) {
		// Sorts by name only, in String's natural order.
		return Comparator.comparing(ModelObj::getName);
	}

	@Override
	public String getCategoryName(ModelObj obj) {
		return getTypeString(obj);
	}

	@Override
	public Exception getDeletionError(Object obj) {
		return null;
	}

	@Override
	public <T> Class<? super T> getDomainRequiredType(T obj) {
		return null;
	}

	@Override
	public Predicate<? super ModelObj> getUiDependentObjFilter() {
		return o -> true;
	}

	@Override
	public void showObjects(Window parent, String title, Collection<? extends ModelObj> objs) {
		new ShowObjectsDialog<ModelObj>(parent, title, false, this, objs).doModal();
	}

	@Override
	public <T extends ModelObj> guiComboBox<T> newComboBox(Class<?> objCls, List<T> items, String emptyText) {
		return new guiComboBox<>(items);
	}

	@Override
	public Collection<? extends ModelObj> gatherAddObjs(Deletion.DelInfo<ModelDoc, ModelObj> delInfo) {
		return Collections.emptyList();
	}

	@Override
	public void performDelete(Collection<? extends ModelObj> delObjs, Deletion.DelInfo<ModelDoc, ModelObj> delInfo,
			Collection<? extends ModelObj> addObjs, boolean undoable) {
		// Only delInfo is used. The delete list, add list and undoable flag passed here are
		// ignored.
		delete(delInfo);
	}

	@Override
	public void delete(Deletion.DelInfo<ModelDoc, ModelObj> delInfo) {
		// Deleting a group also deletes everything under it, because the chosen objects are
		// flattened first. The set drops duplicates, keeps their order, and the removal is one
		// edit named Delete.
		d_doc.remove(new LinkedHashSet<>(flatten(delInfo.delObjs())), Intl.intl("Delete"));
	}

	/** Finds objects by name; the found ones are selected one by one, or all at once. */
	static class FindDlg extends AFindDlg<ModelObj, ModelDoc> {
		private static final long serialVersionUID = 1L;

		FindDlg(Window owner, ModelDoc doc) {
			super(owner, doc);
		}

		@Override
		public void perform(guiComboBox<String> findcb, guiLabel msglb, ActionAfterQuery continueTo) {
			run(findcb, msglb, continueTo);
		}

		@Override
		protected Collection<ModelObj> find(String query) {
			// Searches a copy of the object list, matching each object on its name alone.
			return performSearch(query, new ArrayList<>(getDomain().getObjects()), o -> Stream.of(o.getName()));
		}

		@Override
		protected void selectNext() {
			// Selects the next found object on its own. Once the results run out, the selection
			// stays as it is.
			if (getIterator().hasNext()) getDomain().select(List.of(getIterator().next()));
		}

		@Override
		protected void selectAll() {
			getDomain().select(new ArrayList<>(getSelection()));
		}
	}
}
