/*
 * Connects the manipulation handles to the model document. Handle groups are added to and removed
 * from the shared DocPicking search, and the handles follow the selection and the visibility of
 * the selected objects. A drag that ends committed replaces the object's geometry through
 * setGeoms.
 */
package melvotra.app;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import melvotra.Intl;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.manip.HandleGroup;
import melvotra.scene3d.manip.IManipListener;
import melvotra.scene3d.manip.ManipEvent;
import melvotra.scene3d.manip.ManipMgr;
import melvotra.util.Events;
import melvotra.util.IEventRecord;

/**
 * The model's side of the manipulation handles: the selection they follow, the search of their
 * handle groups, and a committed drag written to the object's geometry in one step that can be
 * undone.
 */
public class DocManip implements ManipMgr.IAppHook, IManipListener {
	private final ModelDoc d_doc;
	private final DocPicking d_picking;
	private final SceneDisplays<HandleGroup> d_handles;

	public DocManip(ModelDoc doc, DocPicking picking, SceneDisplays<HandleGroup> handles) {
		d_doc = doc;
		d_picking = picking;
		d_handles = handles;
	}

	@Override
	public void addSearch(IDisplayableGeomSrc search) {
		d_picking.addSearch(search);
	}

	@Override
	public void removeSearch(IDisplayableGeomSrc search) {
		d_picking.removeSearch(search);
	}

	/** The document posts a selection change on itself, not on its objects: it resets the handles. */
	@Override
	public boolean isResetEvent(Events events) {
		// Only a selection change on this document counts. The same change posted on another
		// document does not.
		return events.getEvents(ModelDoc.class).isChanged(d_doc, ModelDoc.SELECTION);
	}

	@Override
	public <T> boolean isSelectionEvent(IEventRecord<T> events) {
		return events.containsChange(ModelDoc.SELECTION);
	}

	/** Hides the handles of an object that is hidden, and shows them again with it. */
	@Override
	public void updateVisibilityIfNeeded(Events events, IDisplayMgr<HandleGroup> handleDispMgr) {
		for (ModelObj o : events.getEvents(ModelObj.class).getChangedObjs(ModelDoc.VISIBILITY)) {
			// Objects that are not selected have no handles, so their visibility changes are
			// skipped.
			if (!d_doc.getSelection().contains(o)) continue;
			final List<HandleGroup> groups = new ArrayList<>();
			// Every handle group shown is toggled, not only the groups of this one object.
			for (Object g : d_handles.d_displays.keySet()) groups.add((HandleGroup) g);
			if (o.isVisible()) handleDispMgr.addToScene(groups);
			else handleDispMgr.removeFromScene(groups);
		}
	}

	@Override
	public <T> Set<T> getSelected(Class<T> type) {
		final Set<T> sel = new LinkedHashSet<>();
		for (ModelObj o : d_doc.getSelection()) {
			// Keeps the selection's order and drops objects that are not of the requested type.
			if (type.isInstance(o)) sel.add(type.cast(o));
		}
		return sel;
	}

	@Override
	public void manipChanged(ManipEvent event) {
		// Only the end of a committed drag changes the model. Every other event leaves it as it
		// was.
		if (event.getType() == ManipEvent.Type.MANIP_ENDED && event.isCommitted()) {
			// One object and its new geometry go in as one-element lists, so the change is a
			// single edit named Edit Geometry.
			d_doc.setGeoms(List.of((ModelObj) event.getSource().getCurrentManipObj()), List.of(event.getNewNode()),
					Intl.intl("Edit Geometry"));
		}
	}
}
