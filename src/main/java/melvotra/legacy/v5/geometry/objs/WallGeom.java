package melvotra.legacy.v5.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.WallGeom.Alignment;

public class WallGeom implements Serializable
{
  private static final long serialVersionUID = 1L;

  public Point2d a;
  public Point2d b;
  public double bottom;
  public double top;
  public double thickness;

  private Object readResolve() throws ObjectStreamException
  {
    // Both endpoints of the profile segment lie in the plane z = bottom.
    LineSeg profile = new LineSeg(new Point3d(a.x, a.y, bottom),
        new Point3d(b.x, b.y, bottom));
    // The sign picks the side and the magnitude the width: thickness -0.2 gives RIGHT with width
    // 0.2, and zero counts as LEFT.
    Alignment align = thickness >= 0 ? Alignment.LEFT : Alignment.RIGHT;
    double width = Math.abs(thickness);
    // Height is the span between the stored levels, so bottom 0 and top 2.5 give 2.5.
    double height = top - bottom;
    return new melvotra.geometry.objs.WallGeom(profile, align, width,
        height, 0);
  }
}
