/*
 * Two error tolerances steer the tessellation of curves and faces; wireframe is decided per
 * object.
 */
package melvotra.scene3d.geom;

/**
 * What display geometry is built with: the tessellation tolerances and which objects show as
 * wireframe.
 */
public interface IDisplayProps
{
	double getCurveError();
	double getFaceError();
	boolean isWireframe(Object obj);
}
