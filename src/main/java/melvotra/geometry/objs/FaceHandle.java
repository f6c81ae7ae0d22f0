/*
 * Drags one face of a box along its axis. The face slot is turned into a face name through the
 * box's swizzle, and the plane normal is the positive axis for that name. modify shifts that
 * coordinate by the given distance via SettableBox, which keeps it from crossing the opposite
 * face.
 */
package melvotra.geometry.objs;

import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.manip.APlaneHandle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;

class FaceHandle extends APlaneHandle<AABoxGeom>
{
	private final int d_faceIx;

	public FaceHandle(AABoxGeom box, int faceIx)
	{
		super(box);
		d_faceIx = faceIx;
	}

	@Override

	public boolean equals(Object o)
	{
		// Equality compares only the face slot, not the box.
		return (o == this) || (o instanceof FaceHandle && ((FaceHandle)o).d_faceIx == d_faceIx);
	}

	@Override
	protected Vector3d getPlaneNormal(AABoxGeom box)
	{
		int[] map = box.getIndexToNameFaceOrder();
		switch(map[d_faceIx])
		{
		case AABoxGeom.MIN_X:
		case AABoxGeom.MAX_X: return GeomConstants.VEC3D_XPOS;
		case AABoxGeom.MIN_Y:
		case AABoxGeom.MAX_Y: return GeomConstants.VEC3D_YPOS;
		case AABoxGeom.MIN_Z:
		case AABoxGeom.MAX_Z: return GeomConstants.VEC3D_ZPOS;
		default: return null;
		}
	}

	@Override
	protected AABoxGeom modify(AABoxGeom box, double d)
	{
		SettableBox sbox = new SettableBox(box);
		int[] map = box.getIndexToNameFaceOrder();
		int loc = map[d_faceIx];
		sbox.set(loc, sbox.get(loc) + d);
		return sbox.toBox();
	}

	@Override

	public IGeomNode getGeom()
	{
		return GeomNodeUtil.newNode(getManipGeom().toMesh(null).getPrimitive(d_faceIx));
	}
}
