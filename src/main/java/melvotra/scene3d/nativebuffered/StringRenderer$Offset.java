package melvotra.scene3d.nativebuffered;

/**
 * How to offset the point location to respect the top, middle or bottom of our text.
 */
public enum StringRenderer$Offset {
  /**
   * Sent to native code as its ordinal, so constant order matters.
   */
  MIN,
  MAX,
  CENTER;
}
