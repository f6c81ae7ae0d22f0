/*
 * Names of the model-scene operations that ModelScene dispatches through Native.manager.
 */
package melvotra.scene3d.nativebuffered;

enum ModelScene$Methods {
	addRenderableObjects, removeRenderableObjects, addSceneObjects, removeSceneObjects, 
	removeAllObjects, forceImmediate, addCullBox, removeCullBox,
	removeAllCullBoxes, setRenderProps, getRenderProps,
	setTransform, getTransform
}
