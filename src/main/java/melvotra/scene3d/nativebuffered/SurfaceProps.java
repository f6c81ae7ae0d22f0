/*
 * A mutable public holder of rendering surface settings, with the defaults a no-argument instance
 * keeps.
 */
package melvotra.scene3d.nativebuffered;

public class SurfaceProps {
  public SurfaceProps$SurfCompType compType = SurfaceProps$SurfCompType.ST_FIXED;
  public int    multisamples = 0;
  public int    nSurfs       = 2;
  /**
   * Four per-channel colour bit counts, 8 each by default.
   */
  public int[]   nColorBits   = new int[] {8,8,8,8};
  public int    nAccumBitPlanes = 0;
  /**
   * Four accumulation channel bit counts, all zero by default.
   */
  public int[]  nAccumColorBits = new int[] {0,0,0,0};
  public int    nDepthBits = 24;
  public int    nStencilBits = 8;

  public SurfaceProps() { }

  public SurfaceProps(
    SurfaceProps$SurfCompType compType,
    int multisamples,
    int nSurfs,
    int[] nColorBits,
    int nAccumBitPlanes,
    int[] nAccumColorBits,
    int nDepthBits,
    int nStencilBits)
   {
    this.compType       = compType      ;
    this.multisamples   = multisamples  ;
    this.nSurfs         = nSurfs        ;
    // Arrays are stored by reference, so later changes to the caller's array show up here.
    this.nColorBits     = nColorBits    ;
    this.nAccumBitPlanes = nAccumBitPlanes;
    this.nAccumColorBits = nAccumColorBits;
    this.nDepthBits     = nDepthBits    ;
    this.nStencilBits   = nStencilBits  ;
   }
}
