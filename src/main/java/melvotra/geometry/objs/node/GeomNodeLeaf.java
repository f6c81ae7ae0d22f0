/*
 * Childless node. getChildren is always empty, and newNode asserts that no children are passed
 * before it builds another leaf.
 */
package melvotra.geometry.objs.node;

import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Collections;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.util.IPropertySet;

public class GeomNodeLeaf extends AGeomNode
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared empty node with an identity transform, the empty geometry instance and no elements.
	 */
	public static final IGeomNode EMPTY_NODE = new GeomNodeLeaf(TransformUtil.IDENTITY, EmptyGeom.INSTANCE, Elements.NONE);

	public GeomNodeLeaf(ITransform xform, IGeom geom, IPropertySet elems)
	{
		super(xform, geom, elems);
	}

	@Override
	public Collection<? extends IGeomNode> getChildren()
	{
		return Collections.emptyList();
	}

	@Override
	public boolean isLeaf()
	{
		return true;
	}

	@Override
	public IGeomNode newNode(ITransform xform, IGeom geom, IPropertySet list, Collection<? extends IGeomNode> children)
	{
		assert children.isEmpty();
		return new GeomNodeLeaf(xform, geom, list);
	}

	private Object readResolve() throws ObjectStreamException
	{
		// On deserialisation, a leaf with the empty geometry instance and an identity transform
		// resolves to GeomNodeUtil.EMPTY_NODE instead of a fresh copy; its elements are not
		// compared.
		if ((getLocalGeom() == EmptyGeom.INSTANCE) && getLocalTransform().isIdentity()) return GeomNodeUtil.EMPTY_NODE;
		else return this;
	}
}
