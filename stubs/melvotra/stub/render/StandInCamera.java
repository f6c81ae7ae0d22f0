/*
 * Part of the renderer stand-in (see Renderer): the state of a native camera and the conversions
 * between world, view (eye), camera and screen coordinates computed from it, as OpenGL does.
 * Screen coordinates have their origin at the bottom left, depth 0 at the near plane and 1 at the
 * far one. Camera coordinates are the view plane's: eye x, y for an orthographic camera, x and y
 * over the distance for a perspective one; the zoom location is given in them.
 */
package melvotra.stub.render;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import melvotra.scene3d.nativebuffered.Camera;

/**
 * Builds world-to-screen as screen × projection × view, and rebuilds each matrix from the current
 * fields on every call, so a conversion always reflects the latest setter, zoom or size; the
 * inverse conversions invert the same product. Zoom divides the view window's half extents,
 * zoomLoc shifts the window's center, and zoomTo scales zoomLoc's offset from the fixed point by
 * the old zoom over the new one. Renderer's layout walk sets width and height_px, which start at
 * 640 by 480.
 */
final class StandInCamera
{
	boolean ortho;
	Point3d pos = new Point3d(0, 0, 1), ref = new Point3d(0, 0, 0);
	Vector3d up = new Vector3d(0, 1, 0);
	double near = 0.1, far = 1000;
	/** World height seen by an orthographic camera at zoom 1. */
	double height = 2;
	/** Vertical field of view of a perspective camera, in radians. */
	double fov = Math.PI / 4;
	double zoom = 1;
	Point2d zoomLoc = new Point2d();
	Matrix4d custom = null;
	int width = 640, height_px = 480;

	StandInCamera(boolean ortho) {
		this.ortho = ortho;
	}

	void copyFrom(StandInCamera o) {
		ortho = o.ortho;
		pos = new Point3d(o.pos);
		ref = new Point3d(o.ref);
		up = new Vector3d(o.up);
		near = o.near;
		far = o.far;
		height = o.height;
		fov = o.fov;
		zoom = o.zoom;
		zoomLoc = new Point2d(o.zoomLoc);
		custom = o.custom == null ? null : new Matrix4d(o.custom);
		width = o.width;
		height_px = o.height_px;
	}

	/** World to eye: the look-at matrix after the custom transform. */
	Matrix4d view() {
		final Vector3d f = new Vector3d();
		f.sub(ref, pos);
		if (f.lengthSquared() == 0) f.set(0, 0, -1);
		f.normalize();
		final Vector3d s = new Vector3d();
		s.cross(f, up);
		if (s.lengthSquared() == 0) s.set(1, 0, 0);
		s.normalize();
		final Vector3d u = new Vector3d();
		u.cross(s, f);
		final Matrix4d m = new Matrix4d(
			s.x, s.y, s.z, -s.dot(new Vector3d(pos)),
			u.x, u.y, u.z, -u.dot(new Vector3d(pos)),
			-f.x, -f.y, -f.z, f.dot(new Vector3d(pos)),
			0, 0, 0, 1);
		if (custom != null) m.mul(custom);
		return m;
	}

	private double aspect() {
		return height_px > 0 ? (double) width / height_px : 1;
	}

	/** Half extents of the view window: eye units (ortho) or units at distance 1 (perspective). */
	private double halfH() {
		return (ortho ? height / 2 : Math.tan(fov / 2)) / zoom;
	}

	Matrix4d projection() {
		final double hh = halfH(), hw = hh * aspect();
		double l = zoomLoc.x - hw, r = zoomLoc.x + hw, b = zoomLoc.y - hh, t = zoomLoc.y + hh;
		final double n = near, f = far;
		final Matrix4d m = new Matrix4d();
		if (ortho) {
			m.setRow(0, 2 / (r - l), 0, 0, -(r + l) / (r - l));
			m.setRow(1, 0, 2 / (t - b), 0, -(t + b) / (t - b));
			m.setRow(2, 0, 0, -2 / (f - n), -(f + n) / (f - n));
			m.setRow(3, 0, 0, 0, 1);
		} else {
			l *= n; r *= n; b *= n; t *= n;
			m.setRow(0, 2 * n / (r - l), 0, (r + l) / (r - l), 0);
			m.setRow(1, 0, 2 * n / (t - b), (t + b) / (t - b), 0);
			m.setRow(2, 0, 0, -(f + n) / (f - n), -2 * f * n / (f - n));
			m.setRow(3, 0, 0, -1, 0);
		}
		return m;
	}

	/** Normalized device coordinates to screen pixels and depth. */
	Matrix4d screen() {
		final Matrix4d m = new Matrix4d();
		m.setRow(0, width / 2.0, 0, 0, width / 2.0);
		m.setRow(1, 0, height_px / 2.0, 0, height_px / 2.0);
		m.setRow(2, 0, 0, 0.5, 0.5);
		m.setRow(3, 0, 0, 0, 1);
		return m;
	}

	Matrix4d worldToScreenM() {
		final Matrix4d m = screen();
		m.mul(projection());
		m.mul(view());
		return m;
	}

	private static Point4d xf(Matrix4d m, Point4d p) {
		final Point4d r = new Point4d(p);
		m.transform(r);
		return r;
	}

	private static Matrix4d inv(Matrix4d m) {
		final Matrix4d r = new Matrix4d(m);
		r.invert();
		return r;
	}

	private static Point3d homog(Point4d p) {
		return p.w != 0 ? new Point3d(p.x / p.w, p.y / p.w, p.z / p.w) : new Point3d(p.x, p.y, p.z);
	}

	Point4d worldToView(Point4d p)  { return xf(view(), p); }
	Point4d viewToWorld(Point4d p)  { return xf(inv(view()), p); }
	Point3d worldToScreen(Point4d p) { return homog(xf(worldToScreenM(), p)); }
	Point3d screenToWorld(Point3d s) { return homog(xf(inv(worldToScreenM()), new Point4d(s.x, s.y, s.z, 1))); }

	Point3d viewToScreen(Point4d p) {
		final Matrix4d m = screen();
		m.mul(projection());
		return homog(xf(m, p));
	}

	Point3d screenToView(Point3d s) {
		final Matrix4d m = screen();
		m.mul(projection());
		return homog(xf(inv(m), new Point4d(s.x, s.y, s.z, 1)));
	}

	Point4d worldToCamera(Point4d p) {
		final Point4d e = worldToView(p);
		if (!ortho && e.z != 0) return new Point4d(e.x / -e.z, e.y / -e.z, e.z, e.w);
		return e;
	}

	Point3d screenToCamera(Point3d s) {
		final double hh = halfH(), hw = hh * aspect();
		final double nx = width > 0 ? 2 * s.x / width - 1 : 0, ny = height_px > 0 ? 2 * s.y / height_px - 1 : 0;
		return new Point3d(zoomLoc.x + nx * hw, zoomLoc.y + ny * hh, s.z);
	}

	/** Zooms to newZoom keeping the camera point p where it is on the screen. */
	void zoomTo(double newZoom, Point2d p) {
		newZoom = Math.max(newZoom, 1e-9);
		final double k = zoom / newZoom;
		zoomLoc = new Point2d(p.x + (zoomLoc.x - p.x) * k, p.y + (zoomLoc.y - p.y) * k);
		zoom = newZoom;
	}

	/** Sets the clip planes around the box's extent along the view direction. */
	void fitClipping(double[] box, double pad) {
		final Vector3d f = new Vector3d();
		f.sub(ref, pos);
		f.normalize();
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (int i = 0; i < 8; ++i) {
			final Vector3d c = new Vector3d(box[(i & 1) == 0 ? 0 : 3], box[(i & 2) == 0 ? 1 : 4], box[(i & 4) == 0 ? 2 : 5]);
			c.sub(pos);
			final double d = c.dot(f);
			lo = Math.min(lo, d);
			hi = Math.max(hi, d);
		}
		final double span = Math.max(hi - lo, 1e-6);
		lo -= span * pad;
		hi += span * pad;
		if (!ortho) lo = Math.max(lo, hi * 1e-4);
		near = lo;
		far = hi;
	}

	/** The matrix from one of Camera's CS_ coordinate systems to another. */
	Matrix4d matrix(int from, int to) {
		final Matrix4d m = fromWorld(to);
		m.mul(inv(fromWorld(from)));
		return m;
	}

	/** World to screen (CS_SCREEN), projection (CS_PROJECTION) or eye (CS_EYE); else world itself. */
	private Matrix4d fromWorld(int cs) {
		switch (cs) {
			case Camera.CS_SCREEN: return worldToScreenM();
			case Camera.CS_PROJECTION: { final Matrix4d m = projection(); m.mul(view()); return m; }
			case Camera.CS_EYE: return view();
			default: { final Matrix4d m = new Matrix4d(); m.setIdentity(); return m; }
		}
	}
}
