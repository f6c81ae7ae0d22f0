/*
 * Component type choices for a SurfaceProps surface; ST_FIXED is the default there.
 */
package melvotra.scene3d.nativebuffered;

public enum SurfaceProps$SurfCompType {
  ST_COLORINDEX,
  ST_FIXED,
  ST_FLOATING;
}
