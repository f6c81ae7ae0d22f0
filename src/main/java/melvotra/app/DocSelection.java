/*
 * Turns the view's clicks and drag boxes into the document's selection. Both handlers pick through
 * the shared ModelObj filter and build a new set, starting from the current selection when Ctrl is
 * held and from empty otherwise. Each then hands the whole set to ModelDoc.select.
 */
package melvotra.app;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.vecmath.Point2d;

import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.ISelectionLogic;
import melvotra.scene3d.picking.DefaultFilter;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IsectInfo;

/**
 * Selects the model's objects from the main view: a click selects the nearest object under the
 * cursor (none: clears), a box selects the objects it touches; with Ctrl a click toggles the
 * object and a box adds to the selection.
 */
public class DocSelection implements ISelectionLogic {
	/**
	 * Picks only ModelObj geometry, so every hit below can be cast to ModelObj.
	 */
	static final IIsectFilter OBJECTS = new DefaultFilter(ModelObj.class);

	private final ModelDoc d_doc;

	public DocSelection(ModelDoc doc) {
		d_doc = doc;
	}

	@Override
	public void selectSingle(CursorTool tool, MouseEvent event, Point2d mousePt, GeomPicker picker) {
		final Collection<IsectInfo> hits = ISelectionLogic.find(tool, picker, mousePt, OBJECTS);
		// Starting empty without Ctrl makes a miss clear the selection. With {A, B} selected,
		// Ctrl-clicking A leaves {B}, while a plain click on C gives {C}.
		final Set<ModelObj> sel = new LinkedHashSet<>(event.isControlDown() ? d_doc.getSelection() : Set.of());
		if (!hits.isEmpty()) {
			final ModelObj hit = (ModelObj) hits.iterator().next().obj;
			if (event.isControlDown() && sel.contains(hit)) sel.remove(hit);
			else sel.add(hit);
		}
		d_doc.select(sel);
	}

	@Override
	public void selectMultiple(CursorTool tool, MouseEvent event, Point2d cornerA, Point2d cornerB, GeomPicker picker) {
		final Set<ModelObj> sel = new LinkedHashSet<>(event.isControlDown() ? d_doc.getSelection() : Set.of());
		// Every object the box touches is added to the starting set, so with Ctrl the box only
		// ever grows the selection.
		for (Object o : ISelectionLogic.find(tool, picker, cornerA, cornerB, OBJECTS)) sel.add((ModelObj) o);
		d_doc.select(sel);
	}
}
