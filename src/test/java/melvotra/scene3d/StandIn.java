/*
 * Loads the nb3d native library once, when the class is first used, and builds display sources for
 * a single red triangle. Tests call load early so the library is in place before any renderer
 * class needs it.
 */
package melvotra.scene3d;

import java.awt.Color;
import java.util.function.Supplier;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IPrimProps;

/**
 * Test helper: loads the renderer stand-in library as the program does, and gives a triangle's
 * display geometry.
 */
public final class StandIn
{
	static {
		// System.loadLibrary looks the name up on java.library.path and throws
		// UnsatisfiedLinkError if the library is not there.
		System.loadLibrary("nb3d");
	}

	private StandIn() {}

	/**
	 * Calling this does nothing except force the class to initialize, which runs the static block.
	 */
	public static void load() {
		// loading happens in the static initializer
	}

	public static IDisplayableGeomSrc triangle(Point3d a, Point3d b, Point3d c) {
		// The supplier builds a new DisplayGeom at each call, so callers never share one.
		final Supplier<DisplayGeom> geom = () -> new DisplayGeom(GeomNodeUtil.newNode(new Triangle(a, b, c)),
			new IPrimProps.GenericProps(Color.RED, null, 1, -1, 1, 0));
		return new IDisplayableGeomSrc() {
			@Override public DisplayGeom getDisplayGeom(IDisplayProps props) { return geom.get(); }
			@Override public AABox getBounds() { return new AABox(a, b, c); }
			@Override public boolean isVisible() { return true; }
			// Visibility is fixed: setVisible is ignored and isVisible always answers true.
			@Override public void setVisible(boolean visible) { }
		};
	}
}
