/*
 * Places a text string in a 3D scene by forwarding each setter to Native.manager with an integer
 * selector from the method_ constants. Enum settings travel as ordinals, and points travel as
 * separate coordinates. A colour is sent as a flag, followed by RGBA bytes when one is given.
 * getBounds hands a BoundsCalculator to the native side and returns it.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.Native;

public class StringRenderer
  extends Object3D
  implements IRenderable
{
  private static final long serialVersionUID = 2868802007167842990L;

  /**
   * These values are passed to execMethod as selectors, so renumbering them changes which native
   * method runs.
   */
  private static final int method_setRenderer = 0;
  private static final int method_setString = 1;
  private static final int method_setLocation = 2;
  private static final int method_getBounds = 3;
  private static final int method_setColor = 4;
  private static final int method_setOffset = 5;
  private static final int method_setJustification = 6;
  private static final int method_setAnchor = 7;

  /**
   * Create a empty renderer, for custom initialization.
   */
  public StringRenderer() {
  }

  //
  // implement abstract methods required by ANativeObject
  //
  protected StringRenderer(Integer hashcode, long addr) {
    super(hashcode, addr);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public Class resolveNativeClass()
  {
    return StringRenderer.class;
  }

  public AABox getBounds(boolean includeChildren) {
    // Starts from a new BoundsCalculator and unwraps its AABox.
    return getBounds(new BoundsCalculator(), includeChildren).getBounds();
  }

  public BoundsCalculator getBounds(BoundsCalculator b, boolean includeChildren) {
    Native.manager.execMethod(StringRenderer.class, this, method_getBounds, b, includeChildren);
    // Returns the same calculator it was given once the native call is done, so calls can be
    // chained.
    return b;
  }

  public void setColor(Color c) {
    if (c == null) {
      // A null colour sends only the false flag, with no channel values.
      Native.manager.execMethod(StringRenderer.class, this, method_setColor, false);
    } else {
      // Each channel is narrowed to a byte that keeps the low eight bits; for example, 200 is sent
      // as -56, which has the same bit pattern.
      Native.manager.execMethod(StringRenderer.class, this,method_setColor,
        true,
        (byte)c.getRed(),
        (byte)c.getGreen(),
        (byte)c.getBlue(),
        (byte)c.getAlpha());
    }
  }

  public void setRenderer(TextRenderer renderer) {
    Native.manager.execMethod(StringRenderer.class, this,method_setRenderer, renderer);
  }

  public void setLocation(Point3d p, Object3D positioner) {
    // Sends the three double coordinates, then the positioner, in that order.
    Native.manager.execMethod(StringRenderer.class, this,method_setLocation, p.x, p.y, p.z, positioner);
  }

  public void setOffset(StringRenderer$Offset offset) {
    // Sent as the StringRenderer$Offset ordinal (MIN 0, MAX 1, CENTER 2), so the constant order
    // matters.
    Native.manager.execMethod(StringRenderer.class, this,method_setOffset, offset.ordinal());
  }

  public void setString(String s) {
    Native.manager.execMethod(StringRenderer.class, this,method_setString, s);
  }

  public void setJustification(StringRenderer$Justification justification) {
    // Sent as an ordinal: LEFT 0, CENTER 1, RIGHT 2.
    Native.manager.execMethod(StringRenderer.class, this,method_setJustification, justification.ordinal());
  }

  public void setAnchor(Point3d p) {
    // Each double coordinate is narrowed to a float; for example, 0.1 becomes the nearest float,
    // 0.1f.
    setAnchor((float)p.x, (float)p.y, (float)p.z);
  }

  public void setAnchor(float rightPercent, float upPercent, float towardPercent) {
    Native.manager.execMethod(StringRenderer.class, this,method_setAnchor, rightPercent, upPercent, towardPercent);
  }
}
