package melvotra.legacy.v13.geometry.objs;

/**
 * 3D geometries based on Java's {@link java.awt.Shape} representation; legacy
 * class to support serialized objects saved in older formats.
 */
public class ShapeGeom
{
}
