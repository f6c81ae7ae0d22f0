/*
 * Renderer modes, sent to native code by ordinal; RENDER is 0.
 */
package melvotra.scene3d.nativebuffered;

public enum SceneRenderer$Mode {
  RENDER,  // default mode
  Z_FIT_ONLY;
}
