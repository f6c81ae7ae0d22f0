/*
 * Holds one model object's id, parent id, name, layer, visibility and display geometry, and
 * exposes them through the writer, display and mutable-geometry interfaces. A null display
 * geometry marks a group, which getType, getGeom, setGeom and getBounds each treat as having no
 * shape. The two setters fire change events on the owning document under ModelDoc.GEOMETRY or
 * ModelDoc.VISIBILITY, which a view observing the document can react to.
 */
package melvotra.app;

import java.util.Collection;
import java.util.Collections;

import melvotra.cad.out.TeciGeomWriter$IObject;
import melvotra.cad.out.TeciGeomWriter$Type;
import melvotra.geometry.AABox;
import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.gui.ADomainObject;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;

/**
 * An object of the model: a named node of an imported tree, with its geometry in model
 * coordinates (none for a group) and the layer it came from.
 */
public class ModelObj extends ADomainObject<ModelDoc> implements TeciGeomWriter$IObject, IDisplayableGeomSrc, IMutableGeomSrc {
	final long d_id;
	final long d_parentId;
	String d_name;
	/**
	 * Null for a group; setGeom replaces it as a whole rather than changing it in place.
	 */
	DisplayGeom d_geom;
	final String d_layer;
	boolean d_visible = true;

	public ModelObj(long id, long parentId, String name, DisplayGeom geom, String layer) {
		d_id = id;
		d_parentId = parentId;
		d_name = name;
		d_geom = geom;
		d_layer = layer;
	}

	@Override
	public TeciGeomWriter$Type getType() {
		return d_geom == null ? TeciGeomWriter$Type.GROUP : TeciGeomWriter$Type.GENERIC;
	}

	@Override
	public String getName() {
		return d_name;
	}

	@Override
	public long getId() {
		return d_id;
	}

	@Override
	public long getParentId() {
		return d_parentId;
	}

	@Override
	public DisplayGeom getDisplay() {
		return d_geom;
	}

	@Override
	public Collection<Integer> getFDSRepIds() {
		// No representation ids for any object; the result is an empty list, not null.
		return Collections.emptyList();
	}

	/** The geometry; an empty node for a group */
	@Override
	public IGeomNode getGeom() {
		return d_geom != null ? d_geom.node : GeomNodeUtil.EMPTY_NODE;
	}

	@Override
	public void setGeom(IGeomNode geom) {
		if (d_geom == null) return; // a group has no display geometry
		// Keeps the old display properties and swaps only the node, so the props survive a
		// geometry edit.
		d_geom = new DisplayGeom(geom, d_geom.props);
		// Fired only when the geometry was replaced; a group returns before this.
		changedEvt(ModelDoc.GEOMETRY);
	}

	public String getLayer() {
		return d_layer;
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		// The props argument is ignored, so every caller gets the same stored geometry.
		return d_geom;
	}

	@Override
	public AABox getBounds() {
		AABox b = new AABox();
		// A group leaves the new box as constructed.
		if (d_geom != null) d_geom.node.getBoundingBox(b);
		return b;
	}

	@Override
	public boolean isVisible() {
		return d_visible;
	}

	@Override
	public void setVisible(boolean visible) {
		d_visible = visible;
		// Fired even when the value does not change.
		changedEvt(ModelDoc.VISIBILITY);
	}

	@Override
	public String toString() {
		return d_name;
	}
}
