/*
 * Stores an old group as an array of children. On read it becomes a current GeomGroup built from a
 * fixed-size list view of that array, in stored order.
 */
package melvotra.legacy.v13.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;

import melvotra.geometry.objs.IGeom;

/**
 * Legacy class to support serialized objects saved in older formats.
 */
public class GeomGroup implements Serializable
{
    static final long serialVersionUID = 1L;

    public IGeom[] children;

    private Object readResolve() throws ObjectStreamException
    {
        return new melvotra.geometry.objs.GeomGroup(Arrays.asList(children));
    }
}
