/*
 * Holds legacy primitive property classes, each of which replaces itself on deserialization with
 * the matching current IPrimProps type. The shared color lives in AProps, and each subclass adds
 * its own fields. Each readResolve maps these fields onto the current constructor, turning the
 * cullFace boolean into a bit in an int flag word.
 */
package melvotra.legacy.v7.scene3d.geom;

import java.awt.Color;
import java.io.ObjectStreamException;
import java.io.Serializable;

import melvotra.scene3d.geom.IMaterial;

public interface IPrimProps extends Serializable
{
  public abstract class AProps implements IPrimProps
  {
    static final long serialVersionUID = 1L;
    public Color color;
  }

  public class GenericProps extends AProps
  {
    static final long serialVersionUID = 1L;
    public double pointSize;
    public double edgeWidth;
    public IMaterial material;
    public boolean cullFace;

    private Object readResolve() throws ObjectStreamException
    {
      // Flags start empty, so a false cullFace yields 0 and only the one bit below can ever be set
      // here.
      int flags = 0;
      if (cullFace)
        flags |= 2; // cull face flag
      return new melvotra.scene3d.geom.IPrimProps.GenericProps(color,
          material, edgeWidth, 255, pointSize, flags);
    }
  }

  public class Vertex extends AProps
  {
    static final long serialVersionUID = 1L;
    public double pointSize;

    private Object readResolve() throws ObjectStreamException
    {
      // Only color and point size carry over to the current vertex properties.
      return new melvotra.scene3d.geom.IPrimProps.Vertex(color, pointSize);
    }
  }

  public class Edge extends AProps
  {
    static final long serialVersionUID = 1L;
    public double edgeWidth;

    private Object readResolve() throws ObjectStreamException
    {
      // This form has no stipple field, so DEF_STIPPLE fills that argument.
      return new melvotra.scene3d.geom.IPrimProps.Edge(color, edgeWidth,
          melvotra.scene3d.geom.IPrimProps.DEF_STIPPLE, 0);
    }
  }

  public class Face extends AProps
  {
    static final long serialVersionUID = 1L;
    public IMaterial material;
    public boolean cullFace;

    private Object readResolve() throws ObjectStreamException
    {
      // Same mapping as GenericProps: flags becomes 2 when cullFace is set and 0 otherwise.
      int flags = 0;
      if (cullFace)
        flags |= 2; // cull face flag
      return new melvotra.scene3d.geom.IPrimProps.Face(color, material,
          flags);
    }
  }
}
