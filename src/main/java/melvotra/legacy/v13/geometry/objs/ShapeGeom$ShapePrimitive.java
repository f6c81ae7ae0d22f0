/*
 * Holds the serialized fields, a shape and two 4x4 transform matrices, that subclasses read in
 * readResolve.
 */
package melvotra.legacy.v13.geometry.objs;

import java.awt.Shape;
import java.io.Serializable;

import javax.vecmath.Matrix4d;

public abstract class ShapeGeom$ShapePrimitive<T extends Shape> implements Serializable
{
    private static final long serialVersionUID = 1106115886445448015L;
    
    public T shape;
    
    public Matrix4d lwXform;
    
    public Matrix4d wlXform;
}
