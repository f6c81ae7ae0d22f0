/*
 * Holds one material channel's texture reference as read from the import source and turns it into
 * a Texture. The image is taken from the session image cache by file name, or else resolved
 * through the callback and loaded through ImageManager. Each tiling mode then maps to a wrap mode
 * for the texture.
 */
package melvotra.cad.in;

import java.awt.Color;
import java.io.File;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import melvotra.image.IImage;
import melvotra.image.Image;
import melvotra.image.ImageManager;
import melvotra.scene3d.geom.Texture;

/**
 * Class representing a texture for a channel.
 */
public class GeomImportSession$Material$ChnlTextureInfo {
	public final String filename;
	public final GeomImportSession$Material$Tiling uTiling, vTiling;
	public final double blendFactor;
	public final String uvSet;
	/**
	 * Material forwards this as a component property only when it lies in 0 to 3.
	 */
	public final int component;
	
	public GeomImportSession$Material$ChnlTextureInfo(String filename, GeomImportSession$Material$Tiling uTiling, GeomImportSession$Material$Tiling vTiling, double blendFactor, String uvSet, int component) {
		this.filename = filename;
		this.uTiling = uTiling;
		this.vTiling = vTiling;
		this.blendFactor = blendFactor;
		this.uvSet = uvSet;
		this.component = component;
	}
	
	public Texture toNativeTex(GeomImportSession$ICallback cb, final Map<String,Image> cachedImageMap) {
		// containsKey decides a cache hit, so a key stored with a null image yields no texture and
		// the path is not resolved. Images loaded below are not added to cachedImageMap.
		final IImage img = ((Supplier<IImage>) () -> {
			if (cachedImageMap.containsKey(filename))
				return cachedImageMap.get(filename);
			
			final File f = cb.resolvePath(filename);
			if (f == null) {
				System.err.println("Could not resolve image path for " + filename);
				return null;
			}
			final IImage img0 = ImageManager.getImage(f.getAbsolutePath());
			if (null == img0)
				System.err.println("Could not get image for " + f.getAbsolutePath());
			return img0;
		}).get();
		// A missing file or an image that fails to load gives a null Texture, which callers treat
		// as an absent channel texture.
		if (null == img)
			return null;
		Function<GeomImportSession$Material$Tiling,Texture.Wrap> tilingToWrap = (t) -> {
			switch (t) {
			case TILE: return Texture.Wrap.REPEAT;
			case CROP: return Texture.Wrap.CLAMP;
			case CLAMP: return Texture.Wrap.CLAMP_TO_EDGE;
			case MIRROR: return Texture.Wrap.MIRRORED_REPEAT;
			default: assert false; return Texture.Wrap.REPEAT;
			}
		};
		final Texture.Wrap wrapU = tilingToWrap.apply(uTiling);
		final Texture.Wrap wrapV = tilingToWrap.apply(vTiling);
		// Black is used when the wrap mode of either axis reports that it needs a border colour;
		// otherwise the border colour is null.
		final Color borderCol = wrapU.requiresBorderColor || wrapV.requiresBorderColor ? Color.BLACK : null;
		return new Texture(img, Texture.Mode.MODULATE, wrapU, wrapV, borderCol, uvSet);
	}
}
