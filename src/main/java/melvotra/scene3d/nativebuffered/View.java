/*
 * Links a render surface to a camera and converts points and distances between window, screen,
 * view, camera and world coordinates. Almost every conversion first calls updateLayout on the
 * surface and then hands the work to the camera it gets from the supplier. Helpers on top of these
 * build selection volumes. They map the corners of a screen rectangle at two screen depths into
 * world space. They also convert between window pixels, whose y grows downward, and scaled view
 * pixels, whose y grows upward.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.search.ITest;

public class View
{
	/**
	 * The camera is fetched on each call rather than stored, so a different camera returned later
	 * is used at once.
	 */
	private final Supplier<Camera>d_scene;
	private final IRenderSurface d_surface;

	public View(IRenderSurface p_surface, Scene p_scene)
	{
		// Looks up the scene's camera on every call, not just once at construction.
		this(p_surface, () -> p_scene.getCamera());
	}

	public View(IRenderSurface p_surface, Supplier<Camera> p_scene)
	{
		d_scene = p_scene;
		d_surface = p_surface;
	}

	public Camera getCamera()
	{
		return d_scene.get();
	}

	public IRenderSurface getSurface()
	{
		return d_surface;
	}

	public void zoomAboutPoint(double p_delta, Point2d p_screenLocation)
	{
		// The screen point is moved into camera space at depth 0, and only its x and y are used as
		// the zoom centre.
		Point3d pos3d = screenToCamera(new Point3d(p_screenLocation.x, p_screenLocation.y, 0));
		Point2d pos = new Point2d(pos3d.x, pos3d.y);
		updateLayout();
		getCamera().zoomAboutPoint(p_delta, pos);
	}

	public void zoom(double p_delta, Point2d p_screenLocation)
	{
		Point3d pos3d = screenToCamera(new Point3d(p_screenLocation.x, p_screenLocation.y, 0));
		Point2d pos = new Point2d(pos3d.x, pos3d.y);
		updateLayout();
		getCamera().zoom(p_delta, pos);
	}

	public void zoom(double p_delta)
	{
		updateLayout();
		// Zooms about the camera-space origin.
		getCamera().zoom(p_delta, new Point2d(0, 0));
	}

	public double calcScreenZValue(double p_z)
	{
		updateLayout();
		return d_scene.get().calcScreenZValue(p_z);
	}

	public Point3d constrainPointToView(Point3d p_world, Point3d p_referenceZ)
	{
		updateLayout();
		return d_scene.get().constrainPointToView(p_world, p_referenceZ);
	}

	public Point3d worldToView(Point3d p_world)
	{
		updateLayout();
		return d_scene.get().worldToView(p_world);
	}

	public Point4d worldToView(Point4d p_world)
	{
		updateLayout();
		return d_scene.get().worldToView(p_world);
	}

	public Point3d viewToWorld(Point3d p_world)
	{
		updateLayout();
		return d_scene.get().viewToWorld(p_world);
	}

	public Point4d viewToWorld(Point4d p_world)
	{
		updateLayout();
		return d_scene.get().viewToWorld(p_world);
	}

	public Point3d worldToLocal(Point3d p_world)
	{
		updateLayout();
		return d_scene.get().worldToLocal(p_world);
	}

	public Point3d worldToScreen(Point3d p_world)
	{
		updateLayout();
		return d_scene.get().worldToScreen(p_world);
	}

	public Point3d worldToScreen(Point4d p_world)
	{
		updateLayout();
		return d_scene.get().worldToScreen(p_world);
	}

	public Point3d screenToWorld(Point3d p_world)
	{
		updateLayout();
		return d_scene.get().screenToWorld(p_world);
	}

	public Point3d screenToWorld(Point2d p_world, double p_distFromZPlane)
	{
		return screenToWorld(new Point3d(p_world.x, p_world.y, p_distFromZPlane));
	}

	public double screenToWorld(double p_distance, Point3d p_distFromZPlane)
	{
		updateLayout();
		return d_scene.get().screenToWorld(p_distance, p_distFromZPlane);
	}

	public Point3d viewToScreen(Point4d p_world)
	{
		updateLayout();
		return d_scene.get().viewToScreen(p_world);
	}

	public Point3d viewToScreen(Point3d p_world)
	{
		updateLayout();
		return d_scene.get().viewToScreen(p_world);
	}

	public Point3d screenToView(Point3d p_screenPos)
	{
		updateLayout();
		return d_scene.get().screenToView(p_screenPos);
	}

	public double screenToView(double p_screenPos)
	{
		updateLayout();
		return d_scene.get().screenToView(p_screenPos);
	}

	public Point3d screenToWorld(Point2d p_screen)
	{
		double z = 0;
		if (d_surface instanceof IConcreteRenderSurface)
		{
			// A concrete surface supplies the depth at that pixel; any other surface uses depth 0.
			z = ((IConcreteRenderSurface)d_surface).getZValue((int)p_screen.x, (int)p_screen.y);
		}
		return screenToWorld(new Point3d(p_screen.x, p_screen.y, z));
	}

	public double screenToWorld(double p_screen)
	{
		return screenToWorld(p_screen, 0);
	}

	/**
	 * Converts a screen length to a world length by measuring the world distance between the
	 * images of (p_screen, 0) and (0, 0) at screen depth p_from.
	 */
	public double screenToWorld(double p_screen, double p_from)
	{
		double offset = screenToWorld(new Point3d(p_screen, 0, p_from)).distance(screenToWorld(new Point3d(0, 0, p_from)));
		return offset;
	}

	public Point3d screenToCamera(Point3d p_screen)
	{
		updateLayout();
		return d_scene.get().screenToCamera(p_screen);
	}

	public Point2d windowScreenToViewScreen(Point p_screen)
	{
		return windowScreenToViewScreen(new Point2d(p_screen.x, p_screen.y));
	}

	public Point2d windowScreenToViewScreen(Point2d p_screen)
	{
		double x = p_screen.x;
		// Flips y against the surface height and then applies the UI scale. With height 600 and
		// scale 2, window (10, 0) gives y = 599 and result (20, 1198).
		double y = (d_surface.getHeight() - p_screen.y - 1);
		AffineTransform transform = d_surface.getUiScaleTransform();
		return new Point2d(x * transform.getScaleX(), y * transform.getScaleY());
	}

	public Point2d viewScreenToWindowScreen(Point2d p_screen)
	{
		double x = p_screen.x;
		AffineTransform transform = d_surface.getUiScaleTransform();
		// Reverses windowScreenToViewScreen by unscaling y before the flip: (20, 1198) at scale 2
		// gives y = 600 - 599 - 1 = 0 and x = 10.
		double y = (d_surface.getHeight() - p_screen.y / transform.getScaleY() - 1);
		return new Point2d(x / transform.getScaleX(), y);
	}

	public Box3d toFrustum(Point2d p_center, double p_radius)
	{
		return (Box3d)toFrustum(p_center, p_radius, p_radius, false);
	}

	public ConvexHull toInfiniteFrustum(Point2d p_center, double p_radius)
	{
		return (ConvexHull)toFrustum(p_center, p_radius, p_radius, true);
	}

	public Box3d toFrustum(Point2d p_corner1, Point2d p_corner2)
	{
		// Turns the corners into a centre and half-extents: (0,0) and (10,4) give centre (5,2)
		// with radii 5 and 2.
		Point2d center = new Point2d((p_corner1.x + p_corner2.x) * 0.5, (p_corner1.y + p_corner2.y) * 0.5);
		return (Box3d)toFrustum(center, Math.abs(center.x - p_corner1.x), Math.abs(center.y - p_corner1.y), false);
	}

	public ConvexHull toInfiniteFrustum(Point2d p_corner1, Point2d p_corner2)
	{
		Point2d center = new Point2d((p_corner1.x + p_corner2.x) * 0.5, (p_corner1.y + p_corner2.y) * 0.5);
		return (ConvexHull)toFrustum(center, Math.abs(center.x - p_corner1.x), Math.abs(center.y - p_corner1.y), true);
	}

	/**
	 * Maps the four rectangle corners at screen depth 0 and at depth 1 into world space. With
	 * p_explicitOnly false, all eight points form a Box3d. With true, only the four side planes
	 * are kept, so the hull has no near or far bound.
	 */
	private ITest<AABox>toFrustum(Point2d p_center, double p_xRadius, double p_yRadius, boolean p_explicitOnly)
	{
		Point3d min = new Point3d(p_center.x - p_xRadius, p_center.y - p_yRadius, 0);
		Point3d xmax = new Point3d(p_center.x + p_xRadius, p_center.y - p_yRadius, 0);
		Point3d max = new Point3d(p_center.x + p_xRadius, p_center.y + p_yRadius, 0);
		Point3d ymax = new Point3d(p_center.x - p_xRadius, p_center.y + p_yRadius, 0);

		Point3d min2 = new Point3d(min.x, min.y, 1);
		Point3d xmax2 = new Point3d(xmax.x, xmax.y, 1);
		Point3d max2 = new Point3d(max.x, max.y, 1);
		Point3d ymax2 = new Point3d(ymax.x, ymax.y, 1);

		Point3d imin = screenToWorld(min);
		Point3d ixmax = screenToWorld(xmax);
		Point3d imax = screenToWorld(max);
		Point3d iymax = screenToWorld(ymax);

		Point3d imin2 = screenToWorld(min2);
		Point3d ixmax2 = screenToWorld(xmax2);
		Point3d imax2 = screenToWorld(max2);
		Point3d iymax2 = screenToWorld(ymax2);
		if (p_explicitOnly == false)
		{
			return new Box3d(imin, ixmax, imax, iymax, imin2, ixmax2, imax2, iymax2);
		}
		return new ConvexHull(
				new Plane3d(true, imin, imin2, ixmax2, ixmax),
				new Plane3d(true, ixmax, ixmax2, imax2, imax),
				new Plane3d(true, iymax, imax, imax2, iymax2),
				new Plane3d(true, iymax, iymax2, imin2, imin)
		);
	}

	public Box3d getFrustum()
	{
		int width = getSurface().getWidth();
		int height = getSurface().getHeight();
		AffineTransform transform = d_surface.getUiScaleTransform();
		// Covers the whole surface in scaled pixels, from (0,0) to width and height times the UI
		// scale.
		return toFrustum(new Point2d(0, 0), new Point2d(width * transform.getScaleX(), height * transform.getScaleY()));
	}

	/**
	 * Each conversion calls this first so the surface layout is refreshed before the camera is
	 * asked.
	 */
	public void updateLayout()
	{
		d_surface.updateLayout();
	}

	public Matrix4d getTransform(int from, int to)
	{
		updateLayout();
		return getCamera().getTransform(from, to);
	}
}
