/*
 * Native-backed 3D object used as a renderable scene that holds a camera. setCamera queues a call
 * to the native side, and getCamera reads a Camera back through execGet.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.Native;

public class Scene extends Object3D implements IRenderable
{
	private static final long serialVersionUID = -3126858297056053617L;
	
	enum Methods {setCamera, getCamera};
	
	///////////////
	
	public Scene()
	{
		
	}
	
	protected Scene(Integer csInitKey, long constructionID)
	{
		super(csInitKey, constructionID);
	}
	
	@Override
	public Class resolveNativeClass()
	{
		return Scene.class;
	}
	
	public Camera getCamera()
	{
		return Native.manager.execGet(Scene.class, this, Methods.getCamera, Camera.class);
	}
	
	public void setCamera(Camera camera)
	{
		Native.manager.execMethod(Scene.class, this, Methods.setCamera, new Object[]{camera});
	}
	
}
