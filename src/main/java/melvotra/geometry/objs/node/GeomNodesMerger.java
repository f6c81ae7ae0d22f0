/*
 * Collects nodes in order and merges each run of consecutive childless nodes that share an equal
 * transform into one node. That node's geometry is the group of their geometries, and its elements
 * are built from theirs at the given levels. A node with children ends the current run and is kept
 * as is. finish returns a lone result directly or wraps several results in a new node.
 */
package melvotra.geometry.objs.node;

import java.util.ArrayList;
import java.util.List;

import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.elem.ElementsBuilder;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.IPropertySet;

public class GeomNodesMerger
{
	private final ArrayList<IGeomNode> nodes = new ArrayList<>();

	private NodeBuilder builder = null;

	public void add( IGeomNode node, int level)
	{
		if (!node.getChildren().isEmpty())
		{
			if (builder != null) nodes.add(builder.finish());
			builder = null;
			nodes.add(node);
		} else
		{
			// Transforms are compared with equals, not identity, so equal transforms held in
			// different objects still merge.
			if ((builder != null) && !builder.xform.equals(node.getLocalTransform()))
			{
				nodes.add(builder.finish());
				builder = null;
			}

			if (builder == null)
			{
				builder = new NodeBuilder(node.getLocalTransform());
			}

			builder.add(node.getLocalGeom(), level, node.getLocalElements());
		}
	}

	public IGeomNode finish()
	{
		if (builder != null) nodes.add(builder.finish());
		if (nodes.size() == 1) return nodes.get(0);
		else
		{
			nodes.trimToSize();
			return GeomNodeUtil.newNode(nodes);
		}
	}

	static class NodeBuilder {

		ITransform xform = null;
		ElementsBuilder elems = null;
		List<IGeom> geoms = null;

		public NodeBuilder(ITransform xform)
		{
			this.xform = xform;
			elems = new ElementsBuilder();
			geoms = new ArrayList<>();
		}

		public void add( IGeom geom, int level, IPropertySet elems0)
		{
			geoms.add( geom);
			elems.add( elems0, level);
		}

		public IGeomNode finish()
		{
			return GeomNodeUtil.newNode(xform, GeomUtil.group(geoms), elems.finish());
		}
	}
}
