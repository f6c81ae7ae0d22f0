package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;

/**
 * An object that a SceneRenderer draws.
 */
public interface IRenderable extends INativeObject
{

}
