/*
 * Keeps a native registry of NativeImage objects keyed by filename, so each image file is sent to
 * native code once and then reused. Calls name the native operation by integer method id.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.image.IImage;
import melvotra.io.nativexfer.Native;

public class NativeImageMgr {
	private static final int method_registerResource = 0;
	private static final int method_unregisterResource1 = 1;
	private static final int method_unregisterResource2 = 2;
	private static final int method_getImage = 3;
	
	private static void registerImage(NativeImage image) {
		Native.manager.execStaticMethod(NativeImageMgr.class, 
				method_registerResource, image.getBaseImage().getFilename(), image); 
	}
	
	public static boolean isRegistered(String name) {
		return getRegisteredImage(name) != null;
	}
	
	private static NativeImage getRegisteredImage(String name) {
		// Holds the write lock across the request, the flush and the read. This keeps commands
		// from other threads from coming between the request and the reply.
		Native.manager.lockWriteBuffer();
		try {
			Native.manager.execStaticMethod(NativeImageMgr.class,
					method_getImage, name);
			Native.manager.flush();
			return (NativeImage)Native.manager.read();
		} finally {
			Native.manager.unlockWriteBuffer();
		}
	}
	
	/**
	 * getImage never returns null, so this returns true; its effect is that the image ends up
	 * registered.
	 */
	public static boolean cacheImage(IImage image) {
		return getImage(image) != null;
	}

	/**
	 * Looks the image up by filename, and builds and registers a NativeImage only when none is
	 * found.
	 */
	public static NativeImage getImage(final IImage image) {
		NativeImage key = getRegisteredImage(image.getFilename());
		
		if (key == null) {
			key = new NativeImage(image);
			registerImage(key);
		}
		
		return key;
	}
}
