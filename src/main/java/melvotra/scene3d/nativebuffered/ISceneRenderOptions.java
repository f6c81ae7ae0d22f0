/*
 * Observable, cloneable property set of scene render options. Each option is declared as a typed
 * Prop that holds an integer and a default value.
 */
package melvotra.scene3d.nativebuffered;

import java.util.List;

import melvotra.util.IObservable;
import melvotra.util.IPropertySet;

public interface ISceneRenderOptions extends Cloneable, IObservable, IPropertySet {

	/**
	 * By default, lighting uses the local camera, outlines and wireframe are off, and textures,
	 * materials, depth test, selected-face outline and auto clip are on.
	 */
	public static final IPropertySet.Prop<ISceneRenderOptions$LightModel> LIGHTMODEL = 
			new IPropertySet.Prop<>(0, ISceneRenderOptions$LightModel.LOCAL_CAMERA);
	
	public static final IPropertySet.Prop<Boolean> DRAW_OUTLINES = 
			new IPropertySet.Prop<>(2, false);
	
	public static final IPropertySet.Prop<Boolean> DRAW_WIREFRAME = 
			new IPropertySet.Prop<>(3, false);
	
	public static final IPropertySet.Prop<Boolean> DRAW_TEXTURES = 
			new IPropertySet.Prop<>(4, true);
	
	public static final IPropertySet.Prop<Boolean> DRAW_MATERIALS = 
			new IPropertySet.Prop<>(5, true);	
	
	public static final IPropertySet.Prop<Boolean> DEPTHTEST_ENABLED = 
			new IPropertySet.Prop<>(6, true);

	public static final IPropertySet.Prop<Boolean> DRAW_SELECTED_FACES_OUTLINE = 
			new IPropertySet.Prop<>(7, true);
	
	public static final IPropertySet.Prop<Boolean> AUTO_CLIP = 
			new IPropertySet.Prop<>(8, true);

	/**
	 * Two-element float arrays. Solid faces default to {1, 1} and outlines to {0, 0}.
	 */
	public static final IPropertySet.Prop<float[]> SOLID_POLYGON_OFFSET = 
			new IPropertySet.Prop<>(9, new float[] {1, 1});

	public static final IPropertySet.Prop<float[]> OUTLINE_POLYGON_OFFSET = 
			new IPropertySet.Prop<>(10, new float[] {0, 0});

	public static final IPropertySet.Prop<Float> OPACITY_FACTOR = 
			new IPropertySet.Prop<>(133734975, 1f);
	
	/**
	 * This field is declared last because interface fields initialize in textual order. If it came
	 * earlier, the scan of public static props would find the Prop fields still null.
	 */
	public static final List<IPropertySet.Prop<?>> ALL_PROPS =
			IPropertySet.getAllDeclaredPublicStaticProps(ISceneRenderOptions.class);
	
	/**
	 * Returns the SceneRenderOptions instance that ModelScene.setDrawProps accepts.
	 */
	public SceneRenderOptions getNativeProps();
}
