/*
 * Render effect stages; SceneRenderer sends their ordinals to native code.
 */
package melvotra.scene3d.nativebuffered;

public enum SceneRenderer$EffectStage {
  BACKGROUND,
  AMBIENT_OCCLUSION,
  SKYBOX,
  ANTIALIASING,
  MOTIONBLUR;

  /**
   * The receiver is ignored: AMBIENT_OCCLUSION.first() is BACKGROUND.
   */
  public SceneRenderer$EffectStage first() { return values()[0]; }
  public SceneRenderer$EffectStage last() { return values()[values().length - 1]; }
}
