/*
 * Fetches the native list of video compressors of a given type as VideoCompressor proxies. A
 * single getCompressors call sends the type, and its reply is decoded into a list.
 */
package melvotra.scene3d.nativebuffered;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;
import melvotra.video.IVideoCompressor;
import melvotra.video.IVideoCompressors;
import melvotra.video.IVideoCompressors.Type;

public class VideoCompressors
		extends
			ANativeObject
		implements
			IVideoCompressors
{
	private static final long serialVersionUID = -2329468400974425775L;

	@Override
	public Class resolveNativeClass()
	{
		return VideoCompressors.class;
	}

	private <T> T exec(VideoCompressorsMethods p_threadedMethod, Function<NativeManager,T> p_function, Object...p_args)
	{
		return Native.manager.exec(VideoCompressors.class, this, p_threadedMethod, p_function, p_args);
	}

	@Override
	public List<IVideoCompressor> getCompressors(Type p_type)
	{
		// The reply holds a count followed by that many compressor objects, read as an array and
		// wrapped with Arrays.asList, so the list has a fixed size.
		return exec(VideoCompressorsMethods.getCompressors, p_stream ->
			{
				int count = p_stream.readInt();
				return Arrays.asList(p_stream.readArray(VideoCompressor[].class, count));
			}, p_type.ordinal());
	}
}
