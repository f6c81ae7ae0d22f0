/*
 * Base node that stores a transform, a geometry and element properties, and leaves children and
 * node construction to subclasses through getChildren and newNode. Its own logic builds a pickable
 * copy. generatePickable adds creases computed from normals, both here and in every child.
 * getPickable keeps that result in a soft cache.
 */
package melvotra.geometry.objs.node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.IPropertySet;
import melvotra.util.SoftCachedValue;

public abstract class AGeomNode implements Serializable, IGeomNode
{
	private static final long serialVersionUID = 1L;

	public final ITransform xform;
	public final IGeom geom;
	public final IPropertySet elements;

	/**
	 * Transient, so readObject has to recreate it; without that it would be null after
	 * deserialisation.
	 */
	private transient SoftCachedValue<IGeomNode> d_pickableGeom = new SoftCachedValue<>();

	public AGeomNode(ITransform xform, IGeom geom, IPropertySet elements)
	{
		this.geom = geom;
		this.elements = elements;
		this.xform = xform;
	}

	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException
	{
		d_pickableGeom = new SoftCachedValue<>();
		s.defaultReadObject();
	}

	@Override
	public IPropertySet getLocalElements()
	{
		return elements;
	}

	@Override
	public IGeom getLocalGeom()
	{
		return geom;
	}

	@Override
	public ITransform getLocalTransform()
	{
		return xform;
	}

	@Override
	public IGeomNode getPickable(Runnable warnUser, boolean enforcePickable)
	{
		if (enforcePickable) return this;
		return d_pickableGeom.get(() -> {
			// The cached copy is built with an unused props source, so it is valid only when no
			// normal elements need a props source.
			assert !isPropsSourceRequired(Elements.NORMAL);
			return generatePickable(warnUser, IElemSource.UNUSED_PROPS, false);
		});
	}

	@Override
	public IGeomNode generatePickable(Runnable warnUser, IPropsSrc props0, boolean enforcePickable)
	{
		if (enforcePickable) return this;

		// offset walks the prims in flat order, this node's own first and then each child's, so
		// each part gets its own slice of props0. For example, 3 own prims and children with 2 and
		// 4 prims give slices starting at 0, 3 and 5.
		int offset = 0;
		// Creases for this node's own primitives, then pickables for the children
		IPropertySet elems;
		{
			int n = geom.getNumPrims(7);
			IPropsSrc props = props0.subset(offset, n);
			offset += n;
			elems = generatePickCreases(warnUser, props);
		}
		boolean modified = elems != this.elements;

		List<IGeomNode> children = new ArrayList<>(getChildren().size());

		for (IGeomNode child : getChildren())
		{
			int n = child.getNumPrims(7);
			IGeomNode g = child.generatePickable(warnUser, props0.subset(offset, n), enforcePickable);
			offset += n;
			children.add(g);
			modified |= g != child;
		}

		// If no new elements were made and no child was replaced, this same node is returned.
		if (!modified) return this;

		return newNode(xform, geom, elems, children);
	}

	private IPropertySet generatePickCreases(Runnable warnUser, IPropsSrc props)
	{
		// Creases are derived unless the crease source is uniformly true; a non-uniform source
		// counts as not true.
		if (!Elements.getUniformVal(elements.get(Elements.CREASE)).orElse(false))
		{
			IElemSource creases = Elements.generateCreasesFromNormals(warnUser, geom, props,
					elements.get(Elements.NORMAL), elements.get(Elements.ORIENT));
			if (creases != elements.get(Elements.CREASE))
			{
				IPropertySet newElems = Elements.copyOf(elements);
				newElems.set(Elements.CREASE, creases);
				newElems = Elements.finalizeElements(newElems);
				return newElems;
			}
		}
		return elements;
	}
}
