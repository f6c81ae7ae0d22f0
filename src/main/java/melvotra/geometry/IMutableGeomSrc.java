/*
 * Lets a caller read and replace an object's geometry node, and copy the object through a public
 * clone.
 */
package melvotra.geometry;

import melvotra.geometry.objs.node.IGeomNode;

/**
 * A scene object whose geometry can be replaced, as the manipulation handles do.
 */
public interface IMutableGeomSrc extends Cloneable
{
	IGeomNode getGeom();

	void setGeom(IGeomNode geom);

	Object clone();
}
