/*
 * Resolves a deserialized legacy shape curve into the current ShapeGeom.ShapeCurve, passing the
 * shape and both stored transform matrices through unchanged.
 */
package melvotra.legacy.v13.geometry.objs;

import java.awt.Shape;
import java.io.ObjectStreamException;

public class ShapeGeom$ShapeCurve extends ShapeGeom$ShapePrimitive<Shape>
{
    private static final long serialVersionUID = 5421416398197187057L;
    
    private Object readResolve() throws ObjectStreamException
    {
        return new melvotra.geometry.objs.ShapeGeom.ShapeCurve(shape, lwXform, wlXform);
    }
}
