/*
 * Keeps an old geometry together with a 4x4 matrix. On read the geometry itself is transformed by
 * that matrix, so the wrapper does not survive deserialization.
 */
package melvotra.legacy.v13.geometry.objs;

import java.io.ObjectStreamException;

import javax.vecmath.Matrix4d;

import melvotra.geometry.objs.transform.TransformInfo;

/**
 * Legacy class to support serialized objects saved in older formats: a geometry and a transform,
 * which is applied to the geometry on read.
 */
public class TransformedGeom extends AProxyGeom
{
    static final long serialVersionUID = 1L;

    public Matrix4d xform;

    private Object readResolve() throws ObjectStreamException
    {
        return geom.transform(new TransformInfo(xform), 0);
    }
}
