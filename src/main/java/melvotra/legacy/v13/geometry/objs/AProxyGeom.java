/*
 * Holds the wrapped geometry field shared by the legacy SolidGeom and TransformedGeom, which build
 * current objects from it on read.
 */
package melvotra.legacy.v13.geometry.objs;

import java.io.Serializable;

import melvotra.geometry.objs.IGeom;

/**
 * Legacy class to support serialized objects saved in older formats: a geometry wrapping another.
 */
public abstract class AProxyGeom implements Serializable
{
    static final long serialVersionUID = 1L;

    public IGeom geom;
}
