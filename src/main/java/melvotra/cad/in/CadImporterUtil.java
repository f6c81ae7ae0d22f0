/*
 * Turns a plane into a local-to-world matrix, so that points given in the plane's own coordinates
 * can be placed in world space.
 */
package melvotra.cad.in;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Plane3d;

/**
 * Helpers for geometry that CAD files give in a plane's own coordinate system.
 */
public class CadImporterUtil {

    /**
     * The transform from the plane's local coordinates to world coordinates: local z runs along
     * the plane normal, local x and y follow CAD's arbitrary axis rule (x = world Y cross normal
     * when the normal is within 1/64 of world Z, else world Z cross normal; y = normal cross x),
     * and the local origin is the plane's point nearest the world origin.
     */
    public static Matrix4d getLocalToWorldXform(Plane3d pl) {
        // (x, y, z) is the plane's normal and may have any length; the plane is x·X + y·Y + z·Z +
        // w = 0.
        final Vector3d n = new Vector3d(pl.x, pl.y, pl.z);
        final double len2 = n.lengthSquared();
        final Vector3d o = new Vector3d(n);
        // Scaling by the squared length before normalizing keeps the result right for any normal
        // length. Example: (0, 0, 2, -4) gives len2 4 and an origin of (0, 0, 2), which is on the
        // plane z = 2.
        o.scale(-pl.w / len2);
        n.normalize();
        final Vector3d ax = new Vector3d();
        // The 1/64 test keeps the cross product away from a near-zero vector when the normal is
        // close to world Z.
        if (Math.abs(n.x) < 1.0 / 64 && Math.abs(n.y) < 1.0 / 64) {
            ax.cross(new Vector3d(0, 1, 0), n);
        } else {
            ax.cross(new Vector3d(0, 0, 1), n);
        }
        ax.normalize();
        final Vector3d ay = new Vector3d();
        ay.cross(n, ax);
        // The columns are the local x, y and z axes and the local origin, so local (0, 0, 0) maps
        // to o.
        return new Matrix4d(
                ax.x, ay.x, n.x, o.x,
                ax.y, ay.y, n.y, o.y,
                ax.z, ay.z, n.z, o.z,
                0, 0, 0, 1);
    }
}
