/*
 * Names the native operations SceneRenderOptions invokes through Native.manager for its
 * properties.
 */
package melvotra.scene3d.nativebuffered;

enum SceneRenderOptions$Methods {
  setProp,
  getProp,
  removeProp,
  isDefined,
}
