/*
 * Native-side image built from an IImage. Native code either receives a file path or gets the
 * bytes loaded into a buffer. The constructor flushes pending commands, binds the data on the
 * native side through invokeAndWait, then queues the filename. Static helpers query and cache the
 * image formats that native code supports, and can filter them by read and write capability.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import melvotra.image.IImage;
import melvotra.io.FileSystem;
import melvotra.io.IOUtil;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;
import melvotra.io.streamsrc.DecryptStreamSrc;
import melvotra.io.streamsrc.IFileSrc;
import melvotra.io.streamsrc.IStreamSrc;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class NativeImage extends ANativeObject {
	static final long serialVersionUID = 1L;
	
	private final IImage d_baseImage;
	
	/**
	 * Filled once, on the first call, under the class lock; after that it is shared by all
	 * callers.
	 */
	private static List<NativeImage$ImageType> CACHED_TYPES = null;	
	
	public static Collection<NativeImage$ImageType> getImageTypes() {
		synchronized (NativeImage.class) {
			if (CACHED_TYPES == null) {
				// Reply layout: a count, then for each type a description, an options int, an
				// extension count and that many extension strings.
				CACHED_TYPES = Native.manager.execStatic(NativeImage.class,
						NativeImage$SMethods.getImageTypes, manager -> {
					
					int count = manager.readInt();
					List<NativeImage$ImageType> types = new ArrayList<>(count);						
					
					for (int i = 0; i < count; i++) {
						String desc = manager.readString();
						int options = manager.readInt();
						
						int s = manager.readInt();
						String[] extensions = new String[s];			
						for (int j = 0; j < s; j++)
							extensions[j] = manager.readString();
						
						types.add(new NativeImage$ImageType(desc, extensions, options));
					}			
					
					return types;
				});
				
			}
			
			return CACHED_TYPES;
		}
	}
	
	public static final int IIO_READ = 1;
	public static final int IIO_WRITE = 2;
	
	/**
	 * Keeps only types that have every requested bit. Asking for IIO_READ | IIO_WRITE (3) drops a
	 * type whose options are 1, since 1 & 3 is 1. Asking for 0 keeps all types.
	 */
	public static Collection<NativeImage$ImageType> getImageTypes(int ioOptions) {
		return theUtil.filter(getImageTypes(), it -> (it.ioOptions & ioOptions) == ioOptions); 
	} 
	
	protected NativeImage(final IImage baseImage) {		
		d_baseImage = baseImage;
		// Sends queued commands before the blocking setData, so they reach native code first.
		Native.manager.flush();
		Native.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				setData(baseImage);
			}
		});
		
		NativeManager mgr = Native.manager;		
		mgr.execMethod(NativeImage.class, this, NativeImage$Methods.setFilename, baseImage.getFilename());
	}

	/**
	 * Wraps an existing native key and address; no base image is known for it.
	 */
	protected NativeImage(Integer key, long nativeAddress) {
		super(key, nativeAddress);
		d_baseImage = null;
	}

	@Override
	public Class<NativeImage> resolveNativeClass() {
		return NativeImage.class;
	}

	public IImage getBaseImage() {
		return d_baseImage;
	}
	
	/**
	 * Unwraps one DecryptStreamSrc layer and passes true for the decrypt flag. Files on a
	 * FileSystem are passed by name, and any other source is read into memory.
	 */
	protected void setData(IImage baseImage) {
		IStreamSrc src = baseImage.getSource();
		boolean decrypted = false;
		
		if (src instanceof DecryptStreamSrc) {
			decrypted = true;
			src = ((DecryptStreamSrc)src).getBaseSource();
		}
		
		if ((src instanceof IFileSrc) &&
				((IFileSrc)src).getFileSystem() instanceof FileSystem) {
			IFileSrc fsrc = (IFileSrc)src;
			
			associateFilename(getKey(),
					fsrc.getFilename(), decrypted);
		}
		else {
			Pair<ByteBuffer, Boolean> data = null;
			
			try {
				// Loads the unwrapped source in native byte order. If loading fails, nothing is
				// associated.
				data = IOUtil.loadData(src, 0, true, ByteOrder.nativeOrder());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (data != null)
				associateBuffer(getKey(), data.v1, decrypted, data.v2);
		}
	}
	
	private native void associateFilename(int key, String filename, boolean decrypt);
	private native void associateBuffer(int key, ByteBuffer data, boolean decrypt, boolean direct);
}
