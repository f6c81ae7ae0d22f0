/*
 * Natively mirrored copy of a material's attributes. It first resolves each texture image to a
 * shared NativeImage through NativeImageMgr and keeps that mapping in d_nimageMap. It then writes
 * the material with GeomWriter, putting those native images in place of the IImages. update
 * rebuilds the mapping and marks the native copy dirty.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;
import java.util.Map;
import java.util.function.Function;

import melvotra.image.IImage;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.GeomWriter;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.util.ListMap;

public class NativeMaterial extends ANativelyMirrored {

	private static final long serialVersionUID = 6762453545199554166L;
	
	private IMatAttrs d_material;
	
	Map<IImage, NativeImage> d_nimageMap;
	
	public NativeMaterial(IMatAttrs matAttrs) {
		d_material = matAttrs;
		
		d_nimageMap = new ListMap<>();
		// Fills the image map before nativeConstructed, because writeNativeData looks images up in
		// it.
		updateNativeImages();
		
		nativeConstructed(NativeMaterial.class);
	}
	
	protected NativeMaterial(Integer key, long nativeAddress) {
		super(key, nativeAddress);
	}

	@Override
	public Class resolveNativeClass() {
		return NativeMaterial.class;
	}
	
	public IMatAttrs getObject() {
		return d_material;
	}
	
	/**
	 * Equality and hashing depend only on the wrapped material.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this ||
				(o instanceof NativeMaterial &&
						((NativeMaterial)o).d_material.equals(
								d_material));
	}
	
	@Override
	public int hashCode() {
		return 0x33f8ffa ^ d_material.hashCode();
	}
	
	@Override
	public void writeNativeData(INativeStream out) {
		try {
			GeomWriter.write(new NativeGeomWriterOutput(out) {
				@Override
				public void writeObject(Object obj) throws IOException {
					if (obj instanceof Texture)
						GeomWriter.write(this, (Texture)obj);
					else {
						if (obj instanceof IImage)
							obj = d_nimageMap.get(obj);
						
						super.writeObject(obj);
					}
				}
			}, d_material);
		} catch (IOException e) {
			// A write failure is printed and trips an assertion when assertions are enabled;
			// otherwise it is ignored.
			e.printStackTrace();
			assert false;
		}
	}

	private void updateNativeImages() {
		d_nimageMap.clear();
		
		Function<IImage, NativeImage> getImage = new Function<IImage, NativeImage>() {
			@Override
			public NativeImage apply(IImage i) {
				return NativeImageMgr.getImage(i);
			}
		};	
		
		for (MatChannel channel : MatChannel.values()) {
			Texture tex = d_material.getTexture(channel);			
			if (tex != null && tex.image != null)
				d_nimageMap.computeIfAbsent(tex.image, getImage);
		}
	}

	public void update() {
		updateNativeImages();
		markNativeDirty();
	}
}
