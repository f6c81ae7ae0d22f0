/*
 * Node with a fixed collection of children, stored as given. newNode builds another group, so a
 * transform or edit that rebuilds this node keeps it a group with the children that were passed
 * in.
 */
package melvotra.geometry.objs.node;

import java.util.Collection;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.IPropertySet;

public class GeomNodeGroup extends AGeomNode
{
	private static final long serialVersionUID = 1L;

	public final Collection<? extends IGeomNode> children;

	public GeomNodeGroup( ITransform xform, IGeom geom, IPropertySet elems, Collection<? extends IGeomNode> children)
	{
		super(xform, geom, elems);
		this.children = children;
	}

	@Override
	public IGeomNode newNode(ITransform xform, IGeom geom, IPropertySet elems, Collection<? extends IGeomNode> children)
	{
		return new GeomNodeGroup(xform, geom, elems, children);
	}

	@Override
	public Collection<? extends IGeomNode> getChildren()
	{
		return children;
	}
}
