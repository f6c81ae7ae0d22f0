/*
 * Lighting modes that can be chosen through the LIGHTMODEL render option.
 */
package melvotra.scene3d.nativebuffered;

public enum ISceneRenderOptions$LightModel {
	DISABLED, LOCAL_CAMERA, INFINITE_CAMERA
}
