/*
 * Keeps shared constant axis vectors, a zero vector and a 4x4 identity matrix, so callers need not
 * create their own. The final fields stop reassignment, but vecmath setters still work on them, so
 * one caller's change would reach every user.
 */
package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * Shared constant vectors and matrices. They are plain vecmath objects: callers must not modify
 * them.
 */
public final class GeomConstants
{
	public static final Vector3d VEC3D_XPOS = new Vector3d(1, 0, 0);
	public static final Vector3d VEC3D_XNEG = new Vector3d(-1, 0, 0);
	public static final Vector3d VEC3D_YPOS = new Vector3d(0, 1, 0);
	public static final Vector3d VEC3D_YNEG = new Vector3d(0, -1, 0);
	public static final Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);
	public static final Vector3d VEC3D_ZNEG = new Vector3d(0, 0, -1);
	public static final Vector3d VEC3D_ZERO = new Vector3d(0, 0, 0);

	/**
	 * Arguments run row by row, with ones on the diagonal.
	 */
	public static final Matrix4d IDENTITY4d = new Matrix4d(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);

	private GeomConstants() {}
}
