/*
 * Converts vector, matrix, color, size and viewport values to and from an INativeStream, and hooks
 * these converters into ABufferedNativeStream so its generic object reads and writes can handle
 * them. Every writer has a reader that consumes the same values in the same order. The two must
 * change together, or the native peer and every later field fall out of step. registerTypes is
 * what makes the generic path know these types.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.awt.Dimension;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Tuple2d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple4d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.INativeStream;

/**
 * Native stream forms of the value types that the 3D classes send and receive: tuples as doubles,
 * a matrix as 16 doubles row by row, a color as 4 floats (RGBA, 0..1), sizes and viewports as
 * ints.
 */
public final class nb3dUtil
{
	/**
	 * Read and set only inside the synchronized registerTypes, so concurrent first calls still
	 * register once.
	 */
	private static boolean s_registered = false;

	private nb3dUtil() {}

	/** Registers the writers and readers of these types with the native stream, once. */
	public static synchronized void registerTypes() {
		if (s_registered) return;
		// Set before registering, so any later call, even one from another thread after this one,
		// returns at once.
		s_registered = true;
		ABufferedNativeStream.registerWriter(Point2d.class, nb3dUtil::write);
		ABufferedNativeStream.registerWriter(Vector2d.class, nb3dUtil::write);
		ABufferedNativeStream.registerWriter(Point3d.class, nb3dUtil::write);
		ABufferedNativeStream.registerWriter(Vector3d.class, nb3dUtil::write);
		ABufferedNativeStream.registerWriter(Point4d.class, nb3dUtil::write);
		ABufferedNativeStream.registerWriter(Matrix4d.class, nb3dUtil::write);
		ABufferedNativeStream.registerWriter(Color.class, nb3dUtil::write);
		ABufferedNativeStream.registerWriter(Dimension.class, nb3dUtil::write);
		ABufferedNativeStream.registerWriter(Viewport.class, nb3dUtil::write);
		ABufferedNativeStream.registerReader(Point2d.class, nb3dUtil::readP2d);
		// Reuses the Point2d reader and copies its two doubles into a Vector2d.
		ABufferedNativeStream.registerReader(Vector2d.class, s -> new Vector2d(readP2d(s)));
		ABufferedNativeStream.registerReader(Point3d.class, nb3dUtil::readP3d);
		ABufferedNativeStream.registerReader(Vector3d.class, nb3dUtil::readV3d);
		ABufferedNativeStream.registerReader(Point4d.class, nb3dUtil::readP4d);
		ABufferedNativeStream.registerReader(Matrix4d.class, nb3dUtil::readMatrix);
		ABufferedNativeStream.registerReader(Color.class, nb3dUtil::readColor);
		ABufferedNativeStream.registerReader(Dimension.class, nb3dUtil::readDimension);
		ABufferedNativeStream.registerReader(Viewport.class, nb3dUtil::readViewport);
	}

	public static void write(INativeStream s, Tuple2d t) {
		s.writeDouble(t.x);
		s.writeDouble(t.y);
	}

	public static void write(INativeStream s, Tuple3d t) {
		s.writeDouble(t.x);
		s.writeDouble(t.y);
		s.writeDouble(t.z);
	}

	public static void write(INativeStream s, Tuple4d t) {
		s.writeDouble(t.x);
		s.writeDouble(t.y);
		s.writeDouble(t.z);
		s.writeDouble(t.w);
	}

	/**
	 * Row-major: all of row 0, then row 1, and so on, so element (r,c) is the (4r+c)-th double.
	 * readMatrix relies on the same order through the double-array Matrix4d constructor.
	 */
	public static void write(INativeStream s, Matrix4d m) {
		for (int r = 0; r < 4; ++r)
			for (int c = 0; c < 4; ++c)
				s.writeDouble(m.getElement(r, c));
	}

	public static void write(INativeStream s, Color c) {
		// getRGBComponents(null) yields a new four-float array of red, green, blue and alpha, each
		// scaled to 0..1.
		s.writeFloats(c.getRGBComponents(null));
	}

	public static void write(INativeStream s, Dimension d) {
		s.writeInt(d.width);
		s.writeInt(d.height);
	}

	public static void write(INativeStream s, Viewport vp) {
		s.writeInt(vp.x);
		s.writeInt(vp.y);
		s.writeInt(vp.width);
		s.writeInt(vp.height);
	}

	public static Point2d readP2d(INativeStream s) {
		// Java evaluates arguments left to right, so the first double read is x and the second is
		// y; the other readers rely on this too.
		return new Point2d(s.readDouble(), s.readDouble());
	}

	public static Point3d readP3d(INativeStream s) {
		return new Point3d(s.readDouble(), s.readDouble(), s.readDouble());
	}

	public static Vector3d readV3d(INativeStream s) {
		return new Vector3d(s.readDouble(), s.readDouble(), s.readDouble());
	}

	public static Point4d readP4d(INativeStream s) {
		return new Point4d(s.readDouble(), s.readDouble(), s.readDouble(), s.readDouble());
	}

	public static Matrix4d readMatrix(INativeStream s) {
		return new Matrix4d(s.readDoubles(16));
	}

	public static Color readColor(INativeStream s) {
		// The float Color constructor takes components in 0..1, which matches what the writer
		// sends.
		return new Color(s.readFloat(), s.readFloat(), s.readFloat(), s.readFloat());
	}

	public static Dimension readDimension(INativeStream s) {
		return new Dimension(s.readInt(), s.readInt());
	}

	public static Viewport readViewport(INativeStream s) {
		return new Viewport(s.readInt(), s.readInt(), s.readInt(), s.readInt());
	}
}
