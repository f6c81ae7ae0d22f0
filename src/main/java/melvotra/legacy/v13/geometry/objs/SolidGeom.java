/*
 * On read, puts a current SolidGeom wrapped around the same stored geometry in place of the old
 * solid wrapper.
 */
package melvotra.legacy.v13.geometry.objs;

import java.io.ObjectStreamException;

/**
 * Legacy class to support serialized objects saved in older formats.
 */
public class SolidGeom extends AProxyGeom
{
    static final long serialVersionUID = 1L;

    private Object readResolve() throws ObjectStreamException
    {
        return new melvotra.geometry.objs.SolidGeom(geom);
    }
}
