/*
 * Reflects points across a plane whose coefficients (x, y, z, w) describe the points where x·px +
 * y·py + z·pz + w = 0. The matrix is I − 2nnᵀ with translation −2w·n. A mirror is its own inverse,
 * and mirroring twice across an equal plane collapses to the identity.
 */
package melvotra.geometry.objs.transform;

import java.io.Serializable;

import javax.vecmath.Matrix4d;

import melvotra.geometry.Plane3d;

public class MirrorXform implements Serializable, ITransform {

	private static final long serialVersionUID = 1L;
	public final Plane3d plane;

	public MirrorXform(Plane3d plane) {
		this.plane = plane;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this
				|| (obj instanceof MirrorXform && ((MirrorXform) obj).plane
						.equals(plane));
	}

	@Override
	public int hashCode() {
		return 0x13BEA8F ^ plane.hashCode();
	}

	@Override
	public Matrix4d toMatrix(boolean writeable) {
		// Reflection across the plane (x, y, z, w), assuming a unit normal
		double dx = 2 * plane.x, dy = 2 * plane.y, dz = 2 * plane.z;
		// Example: plane (0, 0, 1, −2), that is z = 2, gives dz = 2, so the third row is (0, 0,
		// −1, 4) and z' = −z + 4; a point at z = 0 maps to z = 4.
		return new Matrix4d(1 - dx * plane.x, -dx * plane.y, -dx * plane.z, -dx
				* plane.w, -dy * plane.x, 1 - dy * plane.y, -dy * plane.z, -dy
				* plane.w, -dz * plane.x, -dz * plane.y, 1 - dz * plane.z, -dz
				* plane.w, 0, 0, 0, 1);
	}

	@Override
	public ITransform concatenate(ITransform other) {
		// The match relies on Plane3d equals, so the second plane needs the same coefficients.
		if (other instanceof MirrorXform
				&& ((MirrorXform) other).plane.equals(this.plane)) {
			return IdentityXform.INSTANCE;
		}
		return ITransform.super.concatenate(other);
	}

	@Override
	public ITransform invert() {
		// Reflecting twice across the same plane returns every point, so a mirror undoes itself.
		return this;
	}

	@Override
	public boolean isInvertible() {
		return true;
	}

	@Override
	public boolean isIdentity() {
		// Always false, since a reflection always moves points off the plane.
		return false;
	}

	@Override
	public String toString() {
		return String.format("Mirror: (%s, %s, %s, %s)",
				Double.toString(plane.x),
				Double.toString(plane.y),
				Double.toString(plane.z),
				Double.toString(plane.w));
	}
}
