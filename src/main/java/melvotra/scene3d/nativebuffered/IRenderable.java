package melvotra.scene3d.nativebuffered;


/**
 * An object that a SceneRenderer draws.
 */
public interface IRenderable extends IDisplayable
{

}
