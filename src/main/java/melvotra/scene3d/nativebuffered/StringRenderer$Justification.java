package melvotra.scene3d.nativebuffered;

/**
 * Where to anchor horizontal justification
 */
public enum StringRenderer$Justification {
  /**
   * Sent to native code as its ordinal, so constant order matters.
   */
  LEFT, // Left or Top
  CENTER,
  RIGHT; // Right or Bottom
}
