/*
 * Legacy material whose stored diffuse, specular and normal data is read through IMatAttrs
 * property lookups, while every write or removal does nothing. It acts as its own attribute set,
 * and toMatAttrs builds a current MatAttrs from part of its fields.
 */
package melvotra.legacy.v10.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.function.Function;

import melvotra.image.IImage;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.Texture;
import melvotra.util.IPropertySet;

/**
 * Kept for backwards compatibility; read-only, setters and removal are ignored.
 */
@Deprecated
public class DefMaterial implements Serializable, IMatAttrs, IMaterial {
	static final long serialVersionUID = 1L;
	
	//diffuse color, texture and fade
	private Color d_diffuseColor;
	private Texture d_diffuseTex;
	/**
	 * Fades are primitive doubles, so an unset stream value reads back as 0.0 rather than null.
	 */
	private double d_diffuseFade;
	
	//specular color, texture and fade
	private Color d_specularColor;
	private Texture d_specularTex;
	private double d_specularFade;
	
	private Texture d_normal;
	
	@Override
	public IMatAttrs getAttributes() {
		return this;
	}

	/**
	 * Only the diffuse fields and normal carry over; the specular color, texture and fade are
	 * dropped.
	 */
	public MatAttrs toMatAttrs() {
		return new MatAttrs(d_diffuseColor, d_diffuseTex, d_diffuseFade, d_normal).applyColorToDiffuseAndOpacity(d_diffuseColor);
	}
	
	@Override
	public <T> void set(IPropertySet.Prop<T> ch, T val) {
		
	}

	/**
	 * Reports every property as defined, even when get would return null for it.
	 */
	@Override
	public <T> boolean isDefined(IPropertySet.Prop<T> ch) {
		return true;
	}

	@Override
	public <T> void remove(IPropertySet.Prop<T> ch) {
		
	}

	/**
	 * Returns this without passing any texture to saveImageFunction.
	 */
	@Override
	public IMatAttrs saveImagesTo(Function<IImage, IImage> saveImageFunction) {
		return this;
	}

	/**
	 * Keys are matched by reference against the IMatAttrs constants; double fields are boxed
	 * through Object before the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(IPropertySet.Prop<T> ch) {
		if(ch==IMatAttrs.DIFFUSE_COLOR)
			return (T)d_diffuseColor;
		if(ch==IMatAttrs.DIFFUSE_TEXTURE)
			return (T)d_diffuseTex;
		if(ch==IMatAttrs.DIFFUSE_FADE)
			return (T)(Object)d_diffuseFade;
		
		if(ch==IMatAttrs.SPECULAR_COLOR)
			return (T)d_specularColor;
		if(ch==IMatAttrs.SPECULAR_TEXTURE)
			return (T)d_specularTex;
		if(ch==IMatAttrs.SPECULAR_FADE)
			return (T)(Object)d_specularFade;
		
		if(ch==IMatAttrs.NORMAL)
			return (T)d_normal;
		// OPTIONS has no stored field and always reads as Integer 0.
		if(ch==IMatAttrs.OPTIONS)
			return (T)(Object)0;
		
		// Any key outside the listed constants yields null.
		return null;
	}
}
