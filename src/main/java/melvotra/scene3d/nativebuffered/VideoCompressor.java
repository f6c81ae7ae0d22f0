/*
 * Wraps a native video compressor object so Java code can query and change its settings and open
 * its dialogs. Each public method sends one VideoCompressorMethods constant, this object and its
 * arguments to the shared Native.manager, then decodes the reply with a reader function when a
 * value comes back. The data-rate and quality properties cross the boundary as plain numbers and
 * are turned into or out of UnitDouble values here. Every other property is read by its declared
 * type and passed through unchanged.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Component;
import java.util.function.Function;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;
import melvotra.units.UnitDouble;
import melvotra.util.RProp;
import melvotra.util.RWProp;
import melvotra.util.Win32Native;
import melvotra.video.IVideoCompressor;

public class VideoCompressor
		extends
			ANativeObject
		implements
			IVideoCompressor
{
	private static final long serialVersionUID = 7270925980309138776L;

	protected VideoCompressor( Integer id, long p_cookie)
	{
		super(id, p_cookie);
	}

	@Override
	public Class resolveNativeClass()
	{
		return VideoCompressor.class;
	}

	/**
	 * Runs a native call that returns a value: p_function reads the reply and its result is
	 * returned as T.
	 */
	private <T> T exec(VideoCompressorMethods p_threadedMethod, Function<NativeManager,T> p_function, Object...p_args)
	{
		return Native.manager.exec(VideoCompressor.class, this, p_threadedMethod, p_function, p_args);
	}

	/**
	 * Runs a native call that returns nothing; only the arguments are sent.
	 */
	private void exec(VideoCompressorMethods p_threadedMethod, Object...p_args)
	{
		Native.manager.execMethod(VideoCompressor.class, this, p_threadedMethod, p_args);
	}

	@Override
	public boolean hasPropsDlg(Component p_parent)
	{
		// The dialog calls need a native window handle for the parent; a handle of 0 makes this
		// method return false without any native call.
		long hwnd = Win32Native.findHwnd(p_parent);
		if (hwnd == 0)
		{
			return false;
		}
		return exec(VideoCompressorMethods.hasPropsDlg, ABufferedNativeStream::readBoolean, hwnd);
	}

	@Override
	public void showPropsDlg(Component p_parent)
	{
		// With no window handle found, the dialog is not shown and no native call is made.
		long hwnd = Win32Native.findHwnd(p_parent);
		if (hwnd == 0)
		{
			return;
		}
		exec(VideoCompressorMethods.showPropsDlg, hwnd);
	}

	@Override
	public boolean hasAboutDlg(Component p_parent)
	{
		long hwnd = Win32Native.findHwnd(p_parent);
		if (hwnd == 0)
		{
			return false;
		}
		return exec(VideoCompressorMethods.hasAboutDlg, ABufferedNativeStream::readBoolean, hwnd);
	}

	@Override
	public void showAboutDlg(Component p_parent)
	{
		long hwnd = Win32Native.findHwnd(p_parent);
		if (hwnd == 0)
		{
			return;
		}
		exec(VideoCompressorMethods.showAboutDlg, hwnd);
	}

	/**
	 * Units attached to the raw numbers: data rate in bits per second, quality as a dimensionless
	 * value.
	 */
	private static final Unit<?> DATARATE_UNIT;
	private static final Unit<?> QUALITY_UNIT;

	static
	{
		DATARATE_UNIT = SI.BIT.divide(SI.SECOND);
		QUALITY_UNIT = Unit.ONE;
	}

	@Override
	public <T> T get(RProp<T> p_prop)
	{
		// Data rate comes back as an int and is wrapped with bits per second, e.g. 1500 becomes
		// UnitDouble(1500.0, bit/s).
		if (p_prop == DATARATE)
		{
			Integer val = exec(VideoCompressorMethods.get, ABufferedNativeStream::readInt, (Integer)p_prop.key);
			return (T)new UnitDouble((double)val.intValue(), DATARATE_UNIT);
		}
		if (p_prop == QUALITY)
		{
			// Quality comes back as a double and is wrapped as a dimensionless UnitDouble.
			Double val = exec(VideoCompressorMethods.get, ABufferedNativeStream::readDouble, (Integer)p_prop.key);
			return (T)new UnitDouble((double)val, QUALITY_UNIT);
		}
		// Any other property is decoded with the reader for its declared type, so that type must
		// match what the native side writes.
		Object out = exec(VideoCompressorMethods.get, p_stream -> p_stream.read(p_prop.type), (Integer)p_prop.key);
		return (T)out;
	}

	@Override
	public <T> void set(RWProp<T> p_prop, T p_value)
	{
		Object value;
		if (p_prop == DATARATE)
		{
			// The value is converted to bits per second and cast to int, which drops the fraction:
			// 1.5007 kbit/s gives 1500.7, sent as 1500.
			value = (int)((UnitDouble)p_value).get(DATARATE_UNIT);
		}
		else if (p_prop == QUALITY)
		{
			value = ((UnitDouble)p_value).get(QUALITY_UNIT);
		}
		else
		{
			value = p_value;
		}
		// The property key is sent as an Integer first, then the converted value.
		exec(VideoCompressorMethods.set, (Integer)p_prop.key, value);
	}

	@Override
	public <T> T getDefault(RWProp<T> p_prop)
	{
		if (p_prop == DATARATE)
		{
			// Decoded the same way as in get, but through the getDefault call.
			Integer val = exec(VideoCompressorMethods.getDefault, ABufferedNativeStream::readInt, (Integer)p_prop.key);
			return (T)new UnitDouble((double)val.intValue(), DATARATE_UNIT);
		}
		if (p_prop == QUALITY)
		{
			Double val = exec(VideoCompressorMethods.getDefault, ABufferedNativeStream::readDouble, (Integer)p_prop.key);
			return (T)new UnitDouble((double)val, QUALITY_UNIT);
		}
		Object out = exec(VideoCompressorMethods.getDefault, p_stream -> p_stream.read(p_prop.type), (Integer)p_prop.key);
		return (T)out;
	}

	@Override
	public <T> boolean isSupported(RWProp<T> p_prop)
	{
		return exec(VideoCompressorMethods.isSupported, ABufferedNativeStream::readBoolean, (Integer)p_prop.key);
	}
}
