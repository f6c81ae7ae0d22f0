/*
 * Holds the model's objects, the selection, the materials and the background, and runs every edit
 * through d_tasks as a Task so it can be undone. Edits change ModelObj fields or the lists and
 * then report through getEvents(), which is how views learn of them. Object ids come from one
 * counter that only counts up, so objects keep their ids when steps are undone and redone.
 */
package melvotra.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import melvotra.cad.in.IGeomImportSession$Node;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.gui.Document;
import melvotra.gui.Mediator;
import melvotra.gui.View;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.gui.BGImageDlg;
import melvotra.scene3d.gui.MaterialLibrary;
import melvotra.util.Task;
import melvotra.util.TaskManager;

/**
 * The model the program edits: its objects, the selection and the undo history. Views follow
 * it through its events.
 */
public class ModelDoc extends Mediator implements Document {
	/** Change keys of the document: its selection, its background image */
	public static final Object SELECTION = "selection", BACKGROUND = "background";
	/** Change keys of an object */
	public static final Object NAME = "name", VISIBILITY = "visibility", GEOMETRY = "geometry";

	/**
	 * For an import, a parent always precedes its children, since addNode adds it before
	 * recursing.
	 */
	final List<ModelObj> d_objs = new ArrayList<>();
	/**
	 * Kept in the order of selection; removals through AddRemove also drop objects from it.
	 */
	final Set<ModelObj> d_selection = new LinkedHashSet<>();
	final TaskManager d_tasks = new TaskManager();
	final List<View> d_views = new ArrayList<>();
	/**
	 * The library calls uses to ask whether a material is in use.
	 */
	final MaterialLibrary d_materials = new MaterialLibrary(getEvents(), this::uses);
	BGImageDlg.ImageInfo d_background;
	/**
	 * Starts at 1 because addNodes passes 0 as the parent id of roots.
	 */
	private long d_nextId = 1;

	public List<ModelObj> getObjects() {
		return Collections.unmodifiableList(d_objs);
	}

	public TaskManager getTasks() {
		return d_tasks;
	}

	public MaterialLibrary getMaterials() {
		return d_materials;
	}

	/** @return true if an object's geometry has the material */
	boolean uses(IMaterial m) {
		for (ModelObj o : d_objs) {
			DisplayGeom g = o.getDisplay();
			// Compares materials by identity across the primitive props of every object that has
			// display geometry.
			if (g != null) for (int i = 0, n = g.node.getNumPrims(7); i < n; i++) if (g.props.get(i).getMaterial() == m) return true;
		}
		return false;
	}

	public BGImageDlg.ImageInfo getBackground() {
		return d_background;
	}

	public void setBackground(BGImageDlg.ImageInfo image) {
		d_background = image;
		getEvents().changed(this, BACKGROUND);
	}

	public Set<ModelObj> getSelection() {
		return Collections.unmodifiableSet(d_selection);
	}

	public void select(Collection<ModelObj> objs) {
		// Replaces the whole selection and fires SELECTION every time, also when nothing changed.
		d_selection.clear();
		d_selection.addAll(objs);
		getEvents().changed(this, SELECTION);
	}

	/** Adds the imported trees as objects, one per node, in one step that can be undone. */
	public void addNodes(Collection<IGeomImportSession$Node> roots, String what) {
		List<ModelObj> objs = new ArrayList<>();
		for (IGeomImportSession$Node n : roots) addNode(n, 0, null, objs);
		// The objects are only built so far; they join the document when the AddRemove task runs.
		d_tasks.exec(new AddRemove(objs, true), what);
	}

	private void addNode(IGeomImportSession$Node n, long parentId, ITransform parent, List<ModelObj> out) {
		// Transforms accumulate from the root down, so a leaf's geometry ends up in model
		// coordinates.
		ITransform t = parent == null ? n.transform : parent.concatenate(n.transform);
		ModelObj obj = new ModelObj(d_nextId++, parentId, n.name,
				n.children.isEmpty() && n.dg != null ? n.dg.transform(t.getInfo()) : null, n.props.layer);
		out.add(obj);
		// The id is taken before the children are built, so each child records its parent's id.
		for (IGeomImportSession$Node child : n.children) addNode(child, obj.getId(), t, out);
	}

	public void remove(Collection<? extends ModelObj> objs, String what) {
		d_tasks.exec(new AddRemove(new ArrayList<>(objs), false), what);
	}

	public void rename(List<ModelObj> objs, List<String> names, String what) {
		List<String> old = new ArrayList<>();
		// The old names are captured now, so undo restores the names as they were at this call.
		for (ModelObj o : objs) old.add(o.d_name);
		d_tasks.exec(new Task() {
			@Override public void run() { setNames(objs, names); }
			@Override public void undo() { setNames(objs, old); }
			@Override public boolean canUndo() { return true; }
			@Override public boolean isMajor() { return true; }
			@Override public int getEst() { return 0; }
		}, what);
	}

	/** Gives the objects new geometry, in one step that can be undone. */
	public void setGeoms(List<ModelObj> objs, List<IGeomNode> geoms, String what) {
		List<IGeomNode> old = new ArrayList<>();
		// The previous geometry is captured now, for undo.
		for (ModelObj o : objs) old.add(o.getGeom());
		d_tasks.exec(new Task() {
			@Override public void run() { setGeoms(objs, geoms); }
			@Override public void undo() { setGeoms(objs, old); }
			@Override public boolean canUndo() { return true; }
			@Override public boolean isMajor() { return true; }
			@Override public int getEst() { return 0; }
		}, what);
	}

	void setGeoms(List<ModelObj> objs, List<IGeomNode> geoms) {
		// The lists are matched by index, so geoms must have at least as many entries as objs.
		for (int i = 0; i < objs.size(); i++) objs.get(i).setGeom(geoms.get(i));
	}

	/** Adds copies of the objects with the given geometry, in one step that can be undone. */
	public void addCopies(List<ModelObj> objs, List<IGeomNode> geoms, String what) {
		List<ModelObj> copies = new ArrayList<>();
		for (int i = 0; i < objs.size(); i++) {
			ModelObj o = objs.get(i);
			// A copy keeps the parent id, name, layer and display props but gets a new id and the
			// given geometry; a group's copy stays a group.
			copies.add(new ModelObj(d_nextId++, o.d_parentId, o.d_name, o.d_geom == null ? null : new DisplayGeom(geoms.get(i), o.d_geom.props), o.d_layer));
		}
		d_tasks.exec(new AddRemove(copies, true), what);
	}

	void setNames(List<ModelObj> objs, List<String> names) {
		for (int i = 0; i < objs.size(); i++) {
			objs.get(i).d_name = names.get(i);
			// Each object fires its own NAME change.
			objs.get(i).changedEvt(NAME);
		}
	}

	/** Adds or removes objects; undone by the opposite. */
	class AddRemove implements Task {
		final List<ModelObj> d_what;
		final boolean d_add;

		AddRemove(List<ModelObj> what, boolean add) {
			d_what = what;
			d_add = add;
		}

		@Override
		public void run() {
			apply(d_add);
		}

		@Override
		public void undo() {
			apply(!d_add);
		}

		private void apply(boolean add) {
			if (add) {
				d_objs.addAll(d_what);
				d_what.forEach(o -> o.setDomain(ModelDoc.this));
				getEvents().added(d_what);
			} else {
				d_objs.removeAll(d_what);
				// Removed objects also leave the selection; undoing the removal puts them back
				// into the document but not into the selection.
				d_selection.removeAll(d_what);
				getEvents().removed(d_what);
			}
		}

		@Override public boolean canUndo() { return true; }
		@Override public boolean isMajor() { return true; }
		@Override public int getEst() { return 0; }
	}

	@Override
	public void removeView(View view) {
		d_views.remove(view);
	}
}
