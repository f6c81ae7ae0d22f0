/*
 * SceneRenderer passes these ordinals as native selectors, so the constant order matters.
 */
package melvotra.scene3d.nativebuffered;

enum SceneRenderer$Methods {
  add,
  remove,
  clear,
  setAutoZFit,
  setCamera,
  setMode,
  setEffectEnabled,
  isEffectEnabled;
}
