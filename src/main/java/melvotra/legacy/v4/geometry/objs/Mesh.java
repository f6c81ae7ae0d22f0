/*
 * Stores an old mesh's primitive type, vertices and indices. On read it builds a current Mesh from
 * them, passing the primitive type last.
 */
package melvotra.legacy.v4.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * Legacy class to support serialized objects saved in older formats: a mesh from before its flags.
 */
public class Mesh implements Serializable {
	static final long serialVersionUID = 1L;

	public byte primtype;
	public Point3d[] vertices;
	public int[] indices;

	private Object readResolve() throws ObjectStreamException {
		return new melvotra.geometry.objs.Mesh(vertices, indices, primtype);
	}
}
