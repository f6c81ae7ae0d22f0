/*
 * Defines immutable display properties for primitives: colour, material, edge width and stipple,
 * point size and option bits. AProps supplies equality, hashing and fixed defaults for anything a
 * subclass does not store. GenericProps stores every field, while Face, Edge and Vertex keep only
 * what their primitive kind uses. Setters return a new object instead of modifying the receiver,
 * and a setter for a field the receiving class does not store falls back to a full GenericProps.
 * GenericProps.optimize converts any props into the narrow class for one primitive kind.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

import melvotra.util.theUtil;

public interface IPrimProps extends Serializable {

	/**
	 * Worked through makeStipple: factor 1 and pattern 0xFFFF give (1 << 16) | 0xFFFF = 0x1FFFF.
	 */
	public static final int DEF_STIPPLE = Edge.makeStipple(1, (short) 0xFFFF);
	/**
	 * Default props are black, with no material, edge width 1, the default stipple, point size 1
	 * and no options.
	 */
	public static final IPrimProps DEF = new GenericProps(Color.BLACK, null, 1, DEF_STIPPLE, 1, 0);
	@Deprecated
	public static final int OPT_SELECTED = (1 << 0);
	public static final int OPT_CULLFACE = (1 << 1);
	/**
	 * These are the option masks per primitive kind: faces keep only the cull bit, and edges and
	 * vertices keep none.
	 */
	public static final int FACE_OPTIONS = OPT_CULLFACE;
	public static final int EDGE_OPTIONS = 0;
	public static final int VERT_OPTIONS = 0;

	int getOptions();

	boolean testOptions(int probe);

	IPrimProps setOptions(int newOptions);

	Color getColor();

	IPrimProps setColor(Color color);

	IMaterial getMaterial();

	IPrimProps setMaterial(IMaterial mat);

	double getEdgeWidth();

	IPrimProps setEdgeWidth(double width);

	int getEdgeStipple();

	IPrimProps setEdgeStipple(int stipple);

	double getPointSize();

	IPrimProps setPointSize(double size);

	int hashCode();

	boolean equals(Object other);

	public static abstract class AProps implements IPrimProps {

		static final long serialVersionUID = 1L;
		public final Color color;
		/**
		 * Options are stored in a byte, so only the low 8 bits survive; for example, 0x102 is kept
		 * as 0x02, and a value with bit 7 set reads back negative from getOptions.
		 */
		public final byte options;

		public AProps(Color color, int options) {
			this.color = color;
			this.options = (byte) options;
		}

		@Override
		public int hashCode() {
			// The hash is built from the getters rather than the fields, so it matches equals for
			// any subclass.
			return 0x52334F + theUtil.hashCode(getOptions()) + theUtil.hashCode(getEdgeWidth()) +
				theUtil.hashCode(getPointSize()) + theUtil.hashCode(getColor()) +
				theUtil.hashCode(getMaterial()) + theUtil.hashCode(getEdgeStipple());
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			else if (!(obj instanceof IPrimProps)) {
				return false;
			}
			else {
				IPrimProps other = (IPrimProps)obj;
				return getOptions() == other.getOptions() &&
					getEdgeWidth() == other.getEdgeWidth() &&
					getEdgeStipple() == other.getEdgeStipple() &&
					getPointSize() == other.getPointSize() &&
					Objects.equals(getColor(), other.getColor()) &&
					Objects.equals(getMaterial(), other.getMaterial());
			}
		}

		@Override
		public int getOptions() {
			return options;
		}

		@Override
		public boolean testOptions(int probe) {
			// True only when every probe bit is set; a probe of 0 is always true.
			return (options & probe) == probe;
		}

		@Override
		public Color getColor() {
			return color;
		}

		/**
		 * The defaults below apply to any subclass that does not store the field.
		 */
		@Override
		public IMaterial getMaterial() {
			return null;
		}

		@Override
		public double getEdgeWidth() {
			return 1;
		}

		@Override
		public int getEdgeStipple() {
			return DEF_STIPPLE;
		}

		@Override
		public double getPointSize() {
			return 1;
		}

		/**
		 * Setters for fields AProps does not store build a GenericProps carrying all current
		 * values, so setting the edge width on a Face keeps its material but changes the class.
		 */
		@Override
		public IPrimProps setMaterial(IMaterial mat) {
			return new GenericProps(color, mat, getEdgeWidth(), getEdgeStipple(), getPointSize(), options);
		}

		@Override
		public IPrimProps setEdgeWidth(double width) {
			return new GenericProps(color, getMaterial(), width, getEdgeStipple(), getPointSize(), options);
		}

		@Override
		public IPrimProps setEdgeStipple(int stipple) {
			return new GenericProps(color, getMaterial(), getEdgeWidth(), stipple, getPointSize(), options);
		}

		@Override
		public IPrimProps setPointSize(double size) {
			return new GenericProps(color, getMaterial(), getEdgeWidth(), getEdgeStipple(), size, options);
		}

	}

	public class GenericProps extends AProps {

		static final long serialVersionUID = 1L;
		public final IMaterial material;
		public final double edgeWidth;
		public final double pointSize;
		public final int edgeStipple;

		public GenericProps(Color color, IMaterial material, double edgeWidth, int edgeStipple, double pointSize, int options) {
			super(color, options);
			// A zero stipple is rejected when assertions are enabled.
			assert edgeStipple != 0;
			this.material = material;
			this.edgeWidth = edgeWidth;
			this.edgeStipple = edgeStipple;
			this.pointSize = pointSize;
		}

		// Streams without a stipple get the default one
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			if (edgeStipple == 0) {
				try {
					theUtil.assignFinalField(this, GenericProps.class, "edgeStipple", DEF_STIPPLE);
				}
				catch (Exception ex) {
					// If the assignment fails, the trace is printed and the stipple stays 0.
					ex.printStackTrace();
				}
			}
		}

		@Override
		public IMaterial getMaterial() {
			return material;
		}

		@Override
		public double getEdgeWidth() {
			return edgeWidth;
		}

		@Override
		public int getEdgeStipple() {
			return edgeStipple;
		}

		@Override
		public double getPointSize() {
			return pointSize;
		}

		@Override
		public GenericProps setColor(Color color) {
			return new GenericProps(color, material, edgeWidth, edgeStipple, pointSize, options);
		}

		@Override
		public GenericProps setOptions(int options) {
			return new GenericProps(color, material, edgeWidth, edgeStipple, pointSize, options);
		}

		public IPrimProps optimize(int gt) {
			return optimize(this, gt);
		}

		// gt: 1 = face, 2 = edge, 4 = vertex
		public static IPrimProps optimize(IPrimProps props, int gt) {
			switch (gt) {
				case 1:
				// Props already of the target class are returned as is. Otherwise only the fields
				// that class stores are copied and the options are masked, so a cull bit survives
				// on faces but is cleared for edges.
				return props instanceof Face ? props :
					new Face(props.getColor(), props.getMaterial(), props.getOptions() & FACE_OPTIONS);
				case 2:
				return props instanceof Edge ? props :
					new Edge(props.getColor(), props.getEdgeWidth(), props.getEdgeStipple(), props.getOptions() & EDGE_OPTIONS);
				case 4:
				return props instanceof Vertex ? props :
					new Vertex(props.getColor(), props.getPointSize(), props.getOptions() & VERT_OPTIONS);
				default:
				return props;
			}
		}

	}

	public class Face extends AProps {

		static final long serialVersionUID = 1L;
		public final IMaterial material;

		public Face(Color color, IMaterial material, int options) {
			super(color, options);
			this.material = material;
		}

		@Override
		public IMaterial getMaterial() {
			return material;
		}

		@Override
		public Face setMaterial(IMaterial material) {
			return new Face(color, material, options);
		}

		@Override
		public Face setColor(Color color) {
			return new Face(color, material, options);
		}

		@Override
		public Face setOptions(int options) {
			return new Face(color, material, options);
		}

	}

	/**
	 * Edge overrides the width and stipple setters so they stay an Edge, but setMaterial still
	 * yields a GenericProps.
	 */
	public class Edge extends AProps {

		static final long serialVersionUID = 1L;

		public final double edgeWidth;
		public final int stipple;

		public Edge(Color color, double edgeWidth, int stipple, int options) {
			super(color, options);
			assert stipple != 0;
			this.stipple = stipple;
			this.edgeWidth = edgeWidth;
		}

		// Streams without a stipple get the default one
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			if (stipple == 0) {
				try {
					theUtil.assignFinalField(this, Edge.class, "stipple", DEF_STIPPLE);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Factor in the high 16 bits, pattern in the low 16 bits
		public static int makeStipple(int factor, short pattern) {
			// For example, factor 2 and pattern 0x00FF give 0x200FF; the mask keeps a negative
			// short from sign-extending over the factor bits.
			return (factor << 16) | ((int)pattern & 0xFFFF);
		}

		@Override
		public int getEdgeStipple() {
			return stipple;
		}

		@Override
		public double getEdgeWidth() {
			return edgeWidth;
		}

		@Override
		public Edge setEdgeWidth(double width) {
			return new Edge(color, width, stipple, options);
		}

		@Override
		public IPrimProps setEdgeStipple(int stipple) {
			return new Edge(color, edgeWidth, stipple, options);
		}

		@Override
		public Edge setColor(Color color) {
			return new Edge(color, edgeWidth, stipple, options);
		}

		@Override
		public Edge setOptions(int options) {
			return new Edge(color, edgeWidth, stipple, options);
		}

	}

	/**
	 * Only the point size is stored; width and stipple come from the AProps defaults, and their
	 * setters return a GenericProps.
	 */
	public class Vertex extends AProps {

		static final long serialVersionUID = 1L;
		public final double pointSize;

		public Vertex(Color color, double pointSize) {
			this(color, pointSize, 0);
		}

		public Vertex(Color color, double pointSize, int options) {
			super(color, options);
			this.pointSize = pointSize;
		}

		@Override
		public double getPointSize() {
			return pointSize;
		}

		@Override
		public Vertex setPointSize(double size) {
			return new Vertex(color, size, options);
		}

		@Override
		public Vertex setColor(Color color) {
			return new Vertex(color, pointSize, options);
		}

		@Override
		public Vertex setOptions(int options) {
			return new Vertex(color, pointSize, options);
		}

	}

}
