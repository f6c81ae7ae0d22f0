/*
 * Builds and drives a native scene renderer through Native.manager. The mutators forward the
 * ordinal of a SceneRenderer$Methods constant as the selector, together with their arguments.
 * isEffectEnabled passes the constant itself and reads back a Boolean. Every public constructor
 * ends in the camera-and-collection constructor, which sets the camera, sets RENDER mode and then
 * adds each renderable in iteration order.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Arrays;
import java.util.Collection;

import melvotra.io.nativexfer.Native;

public class SceneRenderer extends ARenderComponent implements IRenderComponent {
  private static final long serialVersionUID = 4016403719635400512L;

  /**
   * Creates an empty renderer without a camera.
   */
  public SceneRenderer() {
    // The cast selects the varargs constructor, so the result has a null camera, RENDER mode and
    // no renderables.
    this((Camera)null);
  }

  public SceneRenderer(Scene scene) {
    this(scene.getCamera(), scene);
  }

  public SceneRenderer(Camera camera, Collection<? extends IRenderable> renderables) {
    setCamera(camera);
    // Mode is set explicitly to the default RENDER before any renderable is added.
    setMode(SceneRenderer$Mode.RENDER);
    for (IRenderable renderable : renderables) {
      add(renderable);
    }
  }

  public SceneRenderer(Collection<? extends Scene> scenes) {
    // Takes the camera from the first scene in iteration order, and adds every scene. An empty
    // collection throws NoSuchElementException.
    this(scenes.iterator().next().getCamera(), scenes);
  }

  public SceneRenderer(Camera context, IRenderable... renderables) {
    this(context, Arrays.asList(renderables));
  }

  // implement abstract methods required by ANativeObject
  protected SceneRenderer(Integer hashcode, long addr) {
    super(hashcode, addr);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public Class resolveNativeClass()
  {
    return SceneRenderer.class;
  }

  public void add(IRenderable ir) {
    Native.manager.execMethod(SceneRenderer.class, this, SceneRenderer$Methods.add.ordinal(), ir);
  }

  public void remove(IRenderable ir) {
    Native.manager.execMethod(SceneRenderer.class, this, SceneRenderer$Methods.remove.ordinal(), ir);
  }

  public void clear() {
    Native.manager.execMethod(SceneRenderer.class, this, SceneRenderer$Methods.clear.ordinal());
  }

  public void setAutoZFit(boolean on) {
    Native.manager.execMethod(SceneRenderer.class, this, SceneRenderer$Methods.setAutoZFit.ordinal(), on);
  }

  public void setCamera(Camera camera) {
    // The default constructor passes null here.
    Native.manager.execMethod(SceneRenderer.class, this, SceneRenderer$Methods.setCamera.ordinal(), camera);
  }

  public void setMode(SceneRenderer$Mode mode) {
    // The mode travels as its ordinal; for example, Z_FIT_ONLY sends 1.
    Native.manager.execMethod(SceneRenderer.class, this, SceneRenderer$Methods.setMode.ordinal(), mode.ordinal());
  }

  public void setEffectEnabled(SceneRenderer$EffectStage effect, boolean on ) {
    // Sends the stage ordinal, then the flag; for example, enabling SKYBOX sends 2 and true.
    Native.manager.execMethod(SceneRenderer.class, this, SceneRenderer$Methods.setEffectEnabled.ordinal(), effect.ordinal(), on);
  }

  public boolean isEffectEnabled(SceneRenderer$EffectStage effect) {
    // Unlike the mutators, this passes the Methods constant itself, and the Boolean reply is
    // unboxed on return.
    return Native.manager.execGet(SceneRenderer.class, this, SceneRenderer$Methods.isEffectEnabled, Boolean.class, effect.ordinal());
  }
}
