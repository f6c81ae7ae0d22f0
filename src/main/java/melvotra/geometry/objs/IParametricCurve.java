package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A parametric curve uses a parameter range [0,1] to access points along the curve.
 */
public interface IParametricCurve extends ICurve {
    
    /**
     * Returns the point at the parameter t, with t in the range 
     * [0,1]
     * @param t range [0,1]
     * @return the position
     */
    public Point3d get( double t );

    /**
     * Returns the tangent vector at t
     * @param t the position parameter
     * @param o the orientation of the tangent
     * @param normalize should the vector be normalized?
     * @return the tangent
     */
    public Vector3d getTangent( double t, Orient o, boolean normalize );
}
