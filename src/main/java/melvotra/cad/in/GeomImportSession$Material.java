/*
 * Accumulates one material's per-channel colours, texture references and scalar parameters as the
 * import source reports them, then converts them into native material attributes. The three
 * setters, keyed by import channel, fill the public fields. finish builds the textures and
 * assembles a flat property/value list into MatAttrs. It then picks a shading workflow from the
 * channels present, can remap channels for a PBR conversion, and lets the callback create the
 * final material. Textures draw on an image cache shared across the session.
 */
package melvotra.cad.in;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import melvotra.geometry.Util;
import melvotra.image.Image;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.util.IPropertySet;
import melvotra.util.TriConsumer;

/**
 * Temporary import session material class.
 */
public class GeomImportSession$Material {
	public final int id;
	public final String name;
	public final boolean twoSided;
	
	/**
	 * Also serves as the diffuse colour when no diffuse colour is set.
	 */
	public Color ambColor;
	public GeomImportSession$Material$ChnlTextureInfo ambTex;

	public Color diffColor;
	public GeomImportSession$Material$ChnlTextureInfo diffTex;

	public GeomImportSession$Material$ChnlTextureInfo normTex;
	public double normStrength;
	/**
	 * Null means the source gave no preference; only an explicit true adds the DirectX normals
	 * option, alongside the import property.
	 */
	public Boolean normDx = null;
	
	public GeomImportSession$Material$ChnlTextureInfo bumpTex;
	public double bumpIndirectBumpScale;

	public Color specColor;
	public GeomImportSession$Material$ChnlTextureInfo specTex;

	public double shininess;
	public GeomImportSession$Material$ChnlTextureInfo shininessTex;

	public Color reflColor;
	public GeomImportSession$Material$ChnlTextureInfo reflTex;
	public double reflReflectanceScale;
	public double reflReflectivity;
	
	public GeomImportSession$Material$ChnlTextureInfo refrTex;
	public double refrRefractionIndex;
	
	public Color transpColor;
	public GeomImportSession$Material$ChnlTextureInfo opacityTex;
	public double transpFactor;
	public double translucenceFactor;
	public double transmittanceScale;
	/**
	 * Defaults stay in effect unless transparency parameters supply a fourth and a fifth value.
	 */
	public IMatAttrs.Masking alphaMasking = IMatAttrs.Masking.AUTO;
	public double alphaCutoff = 0.5;
	
	public Color emissionColor;
	public GeomImportSession$Material$ChnlTextureInfo emissionTex;
	public double luminance;
	
	/**
	 * When both displacement kinds are present, this scalar one becomes the parallax channel and
	 * vectorDisplacement is ignored.
	 */
	public GeomImportSession$Material$ChnlTextureInfo displacement;
	public double displacementFactor;
	public GeomImportSession$Material$ChnlTextureInfo vectorDisplacement;
	public double vectorDisplacementFactor;
	
	public Color roughnessColor;
	public GeomImportSession$Material$ChnlTextureInfo roughnessTex;
	
	public Color glossinessColor;
	public GeomImportSession$Material$ChnlTextureInfo glossinessTex;
	
	public Color metallicColor;
	public GeomImportSession$Material$ChnlTextureInfo metallicTex;
	
	public Color aoColor;
	public GeomImportSession$Material$ChnlTextureInfo aoTex;
	public boolean aoInvert = false;
	
	/**
	 * Transparency starts as white with factor 0, which toNativeMatl turns into full opacity
	 * unless the source sets it otherwise.
	 */
	public GeomImportSession$Material(int id, String name, boolean twoSided) {
		this.id = id;
		this.name = name;
		this.twoSided = twoSided;
		transpColor = Color.WHITE;
		transpFactor = 0.0;
	}
	
	/**
	 * Each of r, g and b is clamped to [0,1] before the colour is built, so 1.2 becomes 1.0.
	 * SHININESS ignores g and b and clamps r to the SHININESS range instead. Channels without a
	 * case, such as BUMP or NORMAL, are ignored.
	 */
	public void setMatlChnlColor(IImportSession.MatlChannel chnl, final double r, final double g, final double b) {
		final Supplier<Color> toColor = () -> {
			double r0 = Util.clampT(r, 0.0, 1.0);
			double g0 = Util.clampT(g, 0.0, 1.0);
			double b0 = Util.clampT(b, 0.0, 1.0);
			return new Color((float) r0, (float) g0, (float) b0);
		};
		switch (chnl) {
		case AMBIENT: ambColor = toColor.get(); break;
		case DIFFUSE: diffColor = toColor.get(); break;
		case SPECULAR: specColor = toColor.get(); break;
		case SHININESS: shininess = IMatAttrs.SHININESS.range.clampValue(r).doubleValue(); break;
		case ILLUMINATION: emissionColor = toColor.get(); break;
		case TRANSPARENCY: transpColor = toColor.get(); break;
		case REFLECTION: reflColor = toColor.get(); break;
		case ROUGHNESS: roughnessColor = toColor.get(); break;
		case GLOSSINESS: glossinessColor = toColor.get(); break;
		case METALLIC: metallicColor = toColor.get(); break;
		case AMBIENT_OCCLUSION: aoColor = toColor.get(); break;
		default: break;
		}
	}
	
	/**
	 * Replaces any earlier texture for the same channel. Channels with no case keep no texture.
	 */
	public void setMatlChnlMap(IImportSession.MatlChannel chnl, double blendFactor,
			int uTiling, int vTiling, String filename, String uvMapName, int component) {
		GeomImportSession$Material$ChnlTextureInfo texInfo = new GeomImportSession$Material$ChnlTextureInfo(filename,
				toTiling(uTiling), toTiling(vTiling), blendFactor, uvMapName, component);
		switch (chnl) {
		case AMBIENT: ambTex = texInfo; break;
		case DIFFUSE: diffTex = texInfo; break;
		case SPECULAR: specTex = texInfo; break;
		case SHININESS: shininessTex = texInfo; break;
		case ILLUMINATION: emissionTex = texInfo; break;
		case TRANSPARENCY: opacityTex = texInfo; break;
		case REFLECTION: reflTex = texInfo; break;
		case ROUGHNESS: roughnessTex = texInfo; break;
		case GLOSSINESS: glossinessTex = texInfo; break;
		case METALLIC: metallicTex = texInfo; break;
		case AMBIENT_OCCLUSION: aoTex = texInfo; break;
		case BUMP: bumpTex = texInfo; break;
		case NORMAL: normTex = texInfo; break;
		case REFRACTION: refrTex = texInfo; break;
		case DISPLACEMENT: displacement = texInfo; break;
		case VECTOR_DISPLACEMENT: vectorDisplacement = texInfo; break;
		default: break;
		}
	}
	
	/**
	 * Codes 1 to 4 select TILE, CROP, CLAMP and MIRROR; any other code, including 0, falls back to
	 * TILE.
	 */
	private static GeomImportSession$Material$Tiling toTiling(int type) {
		switch (type) {
		case 1: return GeomImportSession$Material$Tiling.TILE;
		case 2: return GeomImportSession$Material$Tiling.CROP;
		case 3: return GeomImportSession$Material$Tiling.CLAMP;
		case 4: return GeomImportSession$Material$Tiling.MIRROR;
		default: return GeomImportSession$Material$Tiling.TILE;
		}
	}
	
	/**
	 * params must hold every value the channel reads unconditionally: three for TRANSPARENCY, two
	 * for REFLECTION, one for the other handled channels. Fewer values throw
	 * ArrayIndexOutOfBoundsException, and an empty array throws for every handled channel.
	 */
	public void setMatlChnlParams(IImportSession.MatlChannel chnl, double ... params) {
		switch (chnl) {
		case ILLUMINATION:
			luminance = params[0];
			break;
		case TRANSPARENCY:
			transpFactor = params[0];
			translucenceFactor = params[1];
			transmittanceScale = params[2];
			if (params.length > 3)
				alphaMasking = IMatAttrs.Masking.values()[(int) params[3]];
			if (params.length > 4)
				alphaCutoff = params[4];
			break;
		case REFLECTION:
			reflReflectanceScale = params[0];
			reflReflectivity = params[1];
			break;
		case AMBIENT_OCCLUSION:
			// Any non-zero value enables inverted ambient occlusion.
			aoInvert = params[0] != 0.0;
			break;
		case BUMP:
			// Clamped to the BUMP_SCALE range; the displacement factors below are clamped to the
			// PARALLAX_SCALE range in the same way.
			bumpIndirectBumpScale = IMatAttrs.BUMP_SCALE.range.clampValue(params[0]).doubleValue();
			break;
		case NORMAL:
			normStrength = params[0];
			if (params.length > 1)
				normDx = params[1] != 0.0;
			break;
		case REFRACTION:
			refrRefractionIndex = params[0];
			break;
		case DISPLACEMENT:
			displacementFactor = IMatAttrs.PARALLAX_SCALE.range.clampValue(params[0]).doubleValue();
			break;
		case VECTOR_DISPLACEMENT:
			vectorDisplacementFactor = IMatAttrs.PARALLAX_SCALE.range.clampValue(params[0]).doubleValue();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null attribute set yields a null material, which endMaterial does not register.
	 */
	public IMaterial finish(GeomImportSession$ICallback cb, IPropertySet importProps, final Map<String,Image> cachedImageMap) {
		final IMatAttrs matl = toNativeMatl(cb, importProps, cachedImageMap);
		if (null == matl)
			return null;
		return cb.createMaterial(this, matl);
	}
	
	private IMatAttrs toNativeMatl(GeomImportSession$ICallback cb, IPropertySet importProps, final Map<String,Image> cachedImageMap) {
		// Diffuse colour falls back to ambient, then to the DIFFUSE_COLOR default.
		Color diffColor0 = null;
		if (diffColor != null)
			diffColor0 = diffColor;
		else if (ambColor != null)
			diffColor0 = ambColor;
		final Texture diffTex0 = toNativeTex(cb, cachedImageMap, diffTex);
		if (null == diffColor0) {
			diffColor0 = IMatAttrs.DIFFUSE_COLOR.defVal;
		}
		Color opacityColor0;
		// With the transparency colour honoured, it is scaled by transpFactor and inverted per
		// component: white with factor 0.25 gives 0.25 each and an opacity colour of 0.75 grey.
		// When it is ignored, only the factor counts, and factor 0.25 likewise gives 0.75 grey.
		if (!importProps.get(IGeomImportSession.IGNORE_TRANSPARENCY_COLOR)) {
			float[] colorVals = new float[3];
			float tfactor = (float) transpFactor;
			transpColor.getColorComponents(colorVals);
			colorVals[0] *= tfactor;
			colorVals[1] *= tfactor;
			colorVals[2] *= tfactor;
			float intens = colorVals[0] * 0.3f + colorVals[1] * 0.59f + colorVals[2] * 0.11f;
			intens = 1f - intens;
			opacityColor0 = new Color(1f - colorVals[0], 1f - colorVals[1], 1f - colorVals[2]);
		} else {
			float intens = 1f - (float) transpFactor;
			opacityColor0 = new Color(intens, intens, intens);
		}
		
		// Each call may resolve and load an image, and returns null when the channel has no
		// texture info or its image cannot be obtained.
		Texture specTex0 = toNativeTex(cb, cachedImageMap, specTex);
		Texture shinTex0 = toNativeTex(cb, cachedImageMap, shininessTex);
		Texture ambTex0 = toNativeTex(cb, cachedImageMap, ambTex);
		Texture bumpTex0 = toNativeTex(cb, cachedImageMap, bumpTex);
		Texture normTex0 = toNativeTex(cb, cachedImageMap, normTex);
		Texture opacityTex0 = toNativeTex(cb, cachedImageMap, opacityTex);
		Texture emissionTex0 = toNativeTex(cb, cachedImageMap, emissionTex);
		Texture reflTex0 = toNativeTex(cb, cachedImageMap, reflTex);
		Texture displTex = toNativeTex(cb, cachedImageMap, displacement);
		Texture vectorDisplTex = toNativeTex(cb, cachedImageMap, vectorDisplacement);
		Texture roughTex = toNativeTex(cb, cachedImageMap, roughnessTex);
		Texture glossTex = toNativeTex(cb, cachedImageMap, glossinessTex);
		Texture metalTex = toNativeTex(cb, cachedImageMap, metallicTex);
		Texture aoTex0 = toNativeTex(cb, cachedImageMap, aoTex);
		
		// drop the opacity texture when it reuses the diffuse or ambient image
		BiPredicate<Texture,Texture> areSameTex = (t21, t22) -> {
			// Besides identity, two textures built from the same image instance count as one,
			// since ChnlTextureInfo reuses cached images by file name.
			return t21 == t22 || t21 != null && t22 != null && (t21.image == t22.image);
		};
		if (opacityTex0 != null && (areSameTex.test(opacityTex0, diffTex0) || areSameTex.test(opacityTex0, ambTex0))) {
			opacityTex0 = null;
		}
		
		// set options flags
		int options = 0;
		// OPT_ONESIDED is set unless the source declared the material two-sided.
		if (!twoSided)
			options |= IMatAttrs.OPT_ONESIDED;
		
		// The list alternates property and value. addParam skips null values, so unset colours and
		// textures are not written.
		final List<Object> namedParams = new ArrayList<>();
		// Adds nothing when the channel has no texture info. If the info exists but its texture
		// failed to load, the null texture is skipped, yet the component property is still added
		// when component is 0 to 3 and the channel defines one.
		TriConsumer<MatChannel, GeomImportSession$Material$ChnlTextureInfo, Texture> addTexture = (chnl, texInfo, tex) ->  {
			if (texInfo == null)
				return;
			addParam(namedParams, IMatAttrs.getTextureProp(chnl), tex);
			if (texInfo.component >= 0 && texInfo.component <= 3 && IMatAttrs.getCompProp(chnl) != null) {
				addParam(namedParams, IMatAttrs.getCompProp(chnl), IMatAttrs.Component.values()[texInfo.component]);
			}
		};
		
		addParam(namedParams, MatAttrs.AMBIENT_COLOR, ambColor);
		addTexture.accept(MatChannel.AMBIENT, ambTex, ambTex0);
		
		addTexture.accept(MatChannel.BUMP, bumpTex, bumpTex0);
		// Boxed primitive doubles are never null, so bump scale, shininess and parallax scale are
		// written even when they are zero.
		addParam(namedParams, MatAttrs.BUMP_SCALE, bumpIndirectBumpScale);
		
		addParam(namedParams, MatAttrs.DIFFUSE_COLOR, diffColor0);
		addTexture.accept(MatChannel.DIFFUSE, diffTex, diffTex0);
		
		addParam(namedParams, MatAttrs.EMISSIVE_COLOR, emissionColor);
		addTexture.accept(MatChannel.EMISSIVE, emissionTex, emissionTex0);
		
		addTexture.accept(MatChannel.NORMAL, normTex, normTex0);
		addParam(namedParams, MatAttrs.OPACITY_COLOR, opacityColor0);
		addTexture.accept(MatChannel.OPACITY, opacityTex, opacityTex0);
		
		addParam(namedParams, MatAttrs.MASKING, alphaMasking);
		addParam(namedParams, MatAttrs.REFLECTION_COLOR, reflColor);
		addTexture.accept(MatChannel.REFLECTION, reflTex, reflTex0);
		
		addParam(namedParams, MatAttrs.SPECULAR_COLOR, specColor);
		addTexture.accept(MatChannel.SPECULAR, specTex, specTex0);
		
		addParam(namedParams, MatAttrs.SHININESS, shininess);
		addTexture.accept(MatChannel.SHININESS, shininessTex, shinTex0);
		
		// The scalar displacement wins when its texture loaded. Otherwise the vector
		// displacement's info, texture and factor are used, even if the scalar displacement info
		// was present but its image failed.
		final Texture displTex0 = displTex != null ? displTex : vectorDisplTex;
		addTexture.accept(MatChannel.PARALLAX, displTex != null ? displacement : vectorDisplacement, displTex0);
		addParam(namedParams, MatAttrs.PARALLAX_SCALE, displTex != null ? displacementFactor : vectorDisplacementFactor);
		
		addParam(namedParams, MatAttrs.ROUGHNESS_COLOR, roughnessColor);
		addTexture.accept(MatChannel.ROUGHNESS, roughnessTex, roughTex);
		
		addParam(namedParams, MatAttrs.GLOSSINESS_COLOR, glossinessColor);
		addTexture.accept(MatChannel.GLOSSINESS, glossinessTex, glossTex);
		
		addParam(namedParams, MatAttrs.METALLIC_COLOR, metallicColor);
		addTexture.accept(MatChannel.METALLIC, metallicTex, metalTex);
		
		addParam(namedParams, MatAttrs.AMBIENT_OCCLUSION_COLOR, aoColor);
		addTexture.accept(MatChannel.AMBIENT_OCCLUSION, aoTex, aoTex0);
		// Inverted AO is an option bit, not a parameter. Just below, the glossiness option is set
		// only when no roughness colour or texture exists, so roughness data takes precedence.
		if (aoInvert)
			options |= IMatAttrs.OPT_INVERT_AO;

		// add converted material options
		if (roughnessColor == null && roughTex == null && (glossinessColor != null || glossTex != null))
			options |= IMatAttrs.OPT_USE_GLOSSINESS;
		// Bump mapping is enabled only when no normal texture loaded, so a loaded normal map takes
		// precedence over a bump map.
		if (normTex0 == null && bumpTex0 != null)
			options |= IMatAttrs.OPT_USE_BUMP;
		// && binds tighter than ||, so either the import property or an explicit true from the
		// source enables DirectX normals.
		if (importProps.get(IGeomImportSession.DIRECTX_NORMALS) || normDx != null && normDx)
			options |= IMatAttrs.OPT_USE_DX_NORMALS;
		
		// determine the target material workflow
		IMatAttrs.Workflow workflow = IMatAttrs.Workflow.SPECULAR;
		// Any metallic data gives METALLIC. Roughness or glossiness data with specular data gives
		// SPECULAR_PBR, and without it METALLIC. Otherwise the workflow stays SPECULAR. For
		// example, a roughness texture plus a specular colour gives SPECULAR_PBR.
		boolean hasRoughness = roughnessColor != null || roughTex != null;
		boolean hasGlossiness = glossinessColor != null || glossTex != null;
		boolean hasMetallic = metallicColor != null || metalTex != null;
		boolean hasSpecular = specColor != null || specTex0 != null;
		if (hasMetallic) {
			workflow = IMatAttrs.Workflow.METALLIC;
		} else if (hasRoughness  || hasGlossiness) {
			if (hasSpecular) {
				workflow = IMatAttrs.Workflow.SPECULAR_PBR;
			} else {
				workflow = IMatAttrs.Workflow.METALLIC;
			}
		}

		// apply PBR conversion if requested
		MaterialPbrConversion pbrConversion = importProps.get(IGeomImportSession.PBR_CONVERSION);
		// Conversion applies only to materials left in the classic SPECULAR workflow, and only
		// when the configured conversion targets another workflow.
		boolean usePbrConversion = workflow == IMatAttrs.Workflow.SPECULAR && pbrConversion.workflow != IMatAttrs.Workflow.SPECULAR;
		if (usePbrConversion) {
			workflow = pbrConversion.workflow;
		}
		addParam(namedParams, MatAttrs.WORKFLOW, workflow);
		addParam(namedParams, MatAttrs.OPTIONS, options);
		MatAttrs mat = new MatAttrs(namedParams);
		
		if (usePbrConversion) {
			// & binds tighter than |, so option bits in SETTABLE_OPTIONS are replaced by the
			// conversion's options while the others, such as one-sided, keep their values.
			final int pbrOptions = mat.getOptions() & ~MaterialPbrConversion.SETTABLE_OPTIONS | pbrConversion.matOptions;
			mat = mat.apply(MatAttrs.OPTIONS, pbrOptions);
			boolean useGlossiness = (pbrOptions & IMatAttrs.OPT_USE_GLOSSINESS) != 0;

			final Set<MatChannel> sourcedChannels = EnumSet.noneOf(MatChannel.class);
			// Each PBR channel is filled either from a constant or by copying another channel's
			// texture, fade and value. Channels the chosen workflow or roughness/glossiness choice
			// leaves unused are skipped.
			for (final MatChannel pbrChnl : MaterialPbrConversion.PBR_CHANNELS) {
				// don't convert nops
				if (workflow == IMatAttrs.Workflow.METALLIC && pbrChnl == MatChannel.SPECULAR ||
						workflow == IMatAttrs.Workflow.SPECULAR_PBR && pbrChnl == MatChannel.METALLIC ||
						useGlossiness && pbrChnl == MatChannel.ROUGHNESS ||
						!useGlossiness && pbrChnl == MatChannel.GLOSSINESS) {
					continue;
				}
				
				final MaterialPbrConversion.SrcInfo srcInfo = pbrConversion.getSrcInfo(pbrChnl);
				switch (srcInfo.type) {
				case CONSTANT:
					if (IMatAttrs.isSingleCompChannel(pbrChnl)) {
						// Single-component channels take only x of the constant; colour channels
						// use x, y and z as RGB.
						mat = mat.applyValue(pbrChnl, srcInfo.cVal.x);
					} else {
						mat = mat.applyColor(pbrChnl, new Color((float) srcInfo.cVal.x, (float) srcInfo.cVal.y, (float) srcInfo.cVal.z));
					}
					break;
				case CHANNEL:
					// A channel sourced from itself is left unchanged and is not recorded as a
					// source.
					if (srcInfo.chnl != pbrChnl) {
						mat = mat
								.applyTexture(pbrChnl, mat.getTexture(srcInfo.chnl))
								.applyFade(pbrChnl, mat.getFade(srcInfo.chnl))
								.applyFadeSrc(pbrChnl, mat.getFadeSource(srcInfo.chnl));
						if (IMatAttrs.isSingleCompChannel(pbrChnl)) {
							mat = mat.applyTexComp(pbrChnl, srcInfo.chnlComp);
							if (IMatAttrs.isSingleCompChannel(srcInfo.chnl)) {
								mat = mat.applyValue(pbrChnl, mat.getValue(srcInfo.chnl));
							} else {
								Color c = mat.getColor(srcInfo.chnl);
								if (c != null) {
									float[] comps = new float[4];
									c.getComponents(comps);
									// One RGBA component of the source colour, chosen by the
									// ordinal of chnlComp, becomes the value. A null colour leaves
									// the value unchanged.
									mat = mat.applyValue(pbrChnl, comps[srcInfo.chnlComp.ordinal()]);
								}
							}
						}
						// Source channels are only recorded here and reset after the loop;
						// resetting them at once would hand later targets that copy from the same
						// channel the defaults.
						sourcedChannels.add(srcInfo.chnl);
					}
					break;
				}
			}
			
			// reset the channels used as conversion sources to their defaults
			final MatAttrs defAttrs = new MatAttrs();
			for (final MatChannel chnl : sourcedChannels) {
				mat = mat
						.applyTexture(chnl, defAttrs.getTexture(chnl))
						.applyTexComp(chnl, defAttrs.getTexComp(chnl))
						.applyFade(chnl, defAttrs.getFade(chnl))
						.applyFadeSrc(chnl, defAttrs.getFadeSource(chnl))
						.applyColor(chnl, defAttrs.getColor(chnl))
						.applyValue(chnl, defAttrs.getValue(chnl));
			}
		}
		
		return mat;
	}

	/**
	 * Skipping nulls keeps the list in property/value pairs and leaves absent settings at their
	 * defaults.
	 */
	private static <T> void addParam(List<Object> namedParams, IPropertySet.Prop<T> prop, T val) {
		if (null == val) return;
		namedParams.add(prop);
		namedParams.add(val);
	}
	
	/**
	 * Returns null for a channel without texture info.
	 */
	private Texture toNativeTex(GeomImportSession$ICallback cb, final Map<String,Image> cachedImageMap, GeomImportSession$Material$ChnlTextureInfo feature) {
		if (null == feature) return null;
		return feature.toNativeTex(cb, cachedImageMap);
	}
}
