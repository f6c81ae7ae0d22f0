/*
 * Declares the scene's tool, tool-guide and snap-point colour properties, each with a dotted
 * string key and a green default.
 */
package melvotra.scene3d;

import java.awt.Color;

import melvotra.util.IPropertySet;

public class SceneColors{
  /**
   * Tool color
   */
  public static IPropertySet.Prop<Color> TOOL_COLOR = new IPropertySet.Prop<>("tool", Color.GREEN);

  /**
   * Tool guides color
   */
  public static IPropertySet.Prop<Color> TOOL_GUIDES_COLOR = new IPropertySet.Prop<>("tool.guides", Color.GREEN);

  /**
   * Snap point color
   */
  public static IPropertySet.Prop<Color> SNAP_POINT_COLOR = new IPropertySet.Prop<>("snap.point", Color.GREEN);
}
