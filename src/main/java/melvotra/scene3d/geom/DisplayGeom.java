/*
 * Pairs a geometry node with a source of per-primitive display properties, as an immutable value
 * whose transforms yield new instances. The constructors wrap a single property set in
 * UniformProps and several in FlattenedProps, and a deserialized empty value is swapped back to
 * the shared EMPTY instance.
 */
package melvotra.scene3d.geom;

import java.io.ObjectStreamException;
import java.io.Serializable;

import melvotra.geometry.objs.node.GeomNodeLeaf;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;

public class DisplayGeom implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final DisplayGeom EMPTY = new DisplayGeom(GeomNodeUtil.EMPTY_NODE, new FlattenedProps());
	public final IGeomNode node;
	public final IPropsSrc props;

	public DisplayGeom(IGeomNode node, IPropsSrc props) {
		this.node = node;
		this.props = props;
	}

	public DisplayGeom(IGeomNode node, IPrimProps props) {
		this(node, new UniformProps(props));
	}

	/**
	 * A call with exactly one IPrimProps resolves to the non-varargs constructor above, so only
	 * calls with zero or two or more arguments land here.
	 */
	public DisplayGeom(IGeomNode node, IPrimProps... props) {
		this(node, new FlattenedProps(props));
	}

	// Deserialized empty geometry collapses back to the shared EMPTY instance
	private Object readResolve() throws ObjectStreamException {
		if (node == GeomNodeLeaf.EMPTY_NODE &&
			props instanceof FlattenedProps &&
			((FlattenedProps)props).getAll().length == 0) {
			return EMPTY;
		}
		return this;
	}

	/**
	 * Returning this when the node is unchanged lets callers detect a no-op by identity; the new
	 * instance shares the same props reference.
	 */
	public DisplayGeom transform(TransformInfo ti) {
		IGeomNode newGeomRep = node.transform(ti);
		if (newGeomRep == node) {
			return this;
		}
		return new DisplayGeom(newGeomRep, props);
	}

	public DisplayGeom quickTransform(TransformInfo ti) {
		IGeomNode newGeomRep = node.quickTransform(ti);
		if (newGeomRep == node) {
			return this;
		}
		return new DisplayGeom(newGeomRep, props);
	}
}
