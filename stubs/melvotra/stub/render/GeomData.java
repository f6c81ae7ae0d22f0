/*
 * Part of the renderer stand-in (see Renderer): reads the geometry that GeomDisplay sends (the
 * GeomWriter stream) far enough to find its vertices, for the bounds of displayed objects.
 */
package melvotra.stub.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Consumer;

final class GeomData
{
	private static final int GT_END = 0, GT_POINT = 1, GT_LINE_STRIP = 2, GT_LINESEG = 3,
		GT_TRIANGLE = 4, GT_QUAD = 5, GT_POLYGON = 6, GT_MESH = 7;

	private GeomData() {}

	static void addPoints(byte[] data, Consumer<double[]> points) {
		final ByteStream in = new ByteStream(ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()));
		final ByteBuffer b = in.buf;
		b.position(16); // the empty header
		for (int code = b.getInt(); code != GT_END; code = b.getInt()) {
			switch (code) {
				case GT_POINT:
					meta(in);
					points(b, 1, points);
					break;
				case GT_LINESEG:
					meta(in);
					points(b, 2, points);
					break;
				case GT_LINE_STRIP:
					meta(in);
					points(b, b.getInt(), points);
					break;
				case GT_TRIANGLE:
				case GT_QUAD:
				case GT_POLYGON:
					skip(b, b.getInt() * 8);       // UVs
					skip(b, b.getInt() * 12);      // normals
					skip(b, b.getInt());           // creases
					skip(b, 1);                    // orientation
					meta(in);
					if (code == GT_TRIANGLE) points(b, 3, points);
					else if (code == GT_QUAD) points(b, 4, points);
					else for (int loops = b.getInt(); loops > 0; --loops) points(b, b.getInt(), points);
					break;
				case GT_MESH:
					skip(b, 1 + 4);                // flag, primitive type
					points(b, b.getInt(), points);
					skip(b, b.getInt() * 4);       // indices
					for (int size : new int[]{8, 12, 1, 1}) {
						if (b.get() == 0) continue;
						skip(b, 4);                // mapping
						skip(b, b.getInt() * size);
						if (b.get() != 0) skip(b, b.getInt() * 4);
					}
					for (int n = b.getInt(); n > 0; --n) meta(in);
					final int prims = b.getInt();
					for (int covered = 0; covered < prims; b.getInt()) covered += b.getInt();
					break;
				default:
					throw new IllegalStateException("bad geometry code " + code);
			}
		}
	}

	private static void meta(ByteStream in) {
		skip(in.buf, 16);     // color
		in.readTagged();      // material
		skip(in.buf, 16);     // edge width, stipple, point size, options
	}

	private static void points(ByteBuffer b, int n, Consumer<double[]> points) {
		for (int i = 0; i < n; ++i) points.accept(new double[]{b.getFloat(), b.getFloat(), b.getFloat()});
	}

	private static void skip(ByteBuffer b, int n) {
		b.position(b.position() + n);
	}
}
