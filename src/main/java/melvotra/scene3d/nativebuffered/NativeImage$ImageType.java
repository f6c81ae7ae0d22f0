/*
 * Describes one native image format: its description, its file extensions and its
 * IIO_READ/IIO_WRITE bits.
 */
package melvotra.scene3d.nativebuffered;

public class NativeImage$ImageType {
	
	public final String desc;
	public final String[] extensions;
	public final int ioOptions;
	
	public NativeImage$ImageType(String desc, String[] extensions, int ioOptions) {
		this.desc = desc;
		this.extensions = extensions;
		this.ioOptions = ioOptions;
	}
}
