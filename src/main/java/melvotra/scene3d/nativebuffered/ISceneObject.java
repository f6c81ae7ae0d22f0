/*
 * Base proxy for native objects that ModelScene sends through its scene-object lists.
 */
package melvotra.scene3d.nativebuffered;

public class ISceneObject extends Object3D implements IDisplayable {
	private static final long serialVersionUID = -6252098570267372798L;

	public ISceneObject() {		
	}
	
	protected ISceneObject(Integer key, long nativeAddress) {
		super(key, nativeAddress);
	}
}
