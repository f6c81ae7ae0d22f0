/*
 * Java handle for a native renderable that is filled with points, lines, triangles and quads. Each
 * add call sends the RGBA color, then, for faces, a unit normal computed here, then the
 * coordinates. resetData clears the flag that isEmpty reports, and any add sets it again.
 * Visibility and the default colors used by the shorter add overloads are kept only on the Java
 * side.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.io.nativexfer.Native;

public class GenericActor extends Object3D implements IRenderable {
	private static final long serialVersionUID = 7453931330806395265L;

	/**
	 * Integer method keys sent to the native manager with each call; every value from 0 to 18 is
	 * distinct.
	 */
	private static final int
		  resetData              =  0
		, finalizeData           =  1
		, setSelectionKey        =  2
		, setVisible             =  3
		, setTexture             =  4
		, setLineStipplePattern  =  5
		, setPolygonStipplePattern=  6
		, addPoint               =  7
		, addLine                =  8
		, addQuad                =  9
		, addTriangle            = 10
		, addTexturedQuad        = 11
		, setTransform           = 12
		, setCullFrontFace       = 13
		, setWireframe           = 14
		, setLineWidth           = 15
		, setOpacity             = 16
		, setColor               = 17
		, setPointSize           = 18;
	
	/**
	 * Defaults for the overloads that take no color: green lines, mid-grey faces, red points, all
	 * opaque.
	 */
	private final static Color
		  DEF_LINE_COLOR  = new Color(0f, 1f,   0f, 1f)
		, DEF_POLY_COLOR  = new Color(0.5f, 0.5f, 0.5f, 1)
		, DEF_POINT_COLOR = new Color(1f, 0f,   0f, 1f);
	
	public GenericActor() {}
	
	protected GenericActor(Integer nativeId, long nativePtr) {
	    super(nativeId, nativePtr);
    }
	
	@Override
	public Class resolveNativeClass() { return GenericActor.class; }
	
	public void resetData() {
		Native.manager.execMethod(GenericActor.class, this, resetData);
		// The flag is cleared only by a reset; later adds set it again.
		d_empty = true;
	}
	
	public void finalizeData() {
		Native.manager.execMethod(GenericActor.class, this, finalizeData);
	}
	
	private Color d_lineColor  = DEF_LINE_COLOR;
	private Color d_polyColor  = DEF_POLY_COLOR;
	private Color d_pointColor = DEF_POINT_COLOR;
	
	private boolean d_visible = true;
	
	public Object getData() { return null; }
	
	private boolean d_empty = true;
	
	/**
	 * Whether no primitive was added since construction or the last reset.
	 */
	public boolean isEmpty() { return d_empty; }
	
	private int d_selectionKey;
	
	public void setSelectionKey(int selectionKey) {
		this.d_selectionKey = selectionKey;
	}
	
	public int getSelectionKey() { return d_selectionKey; }

	@Override
	public void setVisible(boolean newVal) {
		// An unchanged value sends nothing, so d_visible must match the native state for this
		// check to be right.
		if(newVal == d_visible) return;
		d_visible = newVal;
		Native.manager.execMethod(GenericActor.class, this, setVisible, newVal);
	}
	
	@Override
	public boolean isVisible() { return d_visible; }

	public void setLineStipplePattern(int factor, short pattern) {
	    Native.manager.execMethod(GenericActor.class, this, setLineStipplePattern, factor, pattern);
	}
	public void setPolygonStipplePattern(byte[] mask) {
		// The length goes first so the native side knows how many mask bytes follow.
		Native.manager.execMethod(GenericActor.class, this, setPolygonStipplePattern, mask.length, mask);
	}
	
	/**
	 * Gives red, green, blue and alpha in 0..1; every add and setColor sends these four floats.
	 */
	private float[] getComps(Color c) {
		float[] f = new float[4];
		c.getComponents(f);
		return f;
	}
	
	/**
	 * These only change the defaults for later adds without a color: nothing is sent, and
	 * primitives already added keep their colors.
	 */
	public void setFaceColor (Color c) { d_polyColor  = c; }
	public void setEdgeColor (Color c) { d_lineColor  = c; }
	public void setVertexColor(Color c) { d_pointColor = c; }
	/**
	 * Unlike the three setters above, this one is sent to the native side at once.
	 */
	public void setColor (Color c) {
		Native.manager.execMethod(GenericActor.class, this, setColor, getComps(c));
	}
	
	public void addPoint (Point3d p) { addPoint (p, d_pointColor); }
	public void addPoint (Point3d p, Color color) {
		Native.manager.execMethod(GenericActor.class, this, addPoint, getComps(color)
				, p.x, p.y, p.z);
	     d_empty = false;
	}
	
	public void addLine  (Point3d a, Point3d b) { addLine  (a, b, d_lineColor); }
	public void addLine  (Point3d a, Point3d b, Color color) {
	    Native.manager.execMethod(GenericActor.class, this, addLine, getComps(color)
	    		, a.x, a.y, a.z, b.x, b.y, b.z);
	    
	     d_empty = false;
	}

	public void addTriangle(Point3d a, Point3d b, Point3d c) { addTriangle(a, b, c, d_polyColor); }
	public void addTriangle(Point3d a, Point3d b, Point3d c, Color color) {
		// The normal follows the order a, b, c: a=(0,0,0), b=(1,0,0), c=(0,1,0) gives (0,0,1);
		// reversing the order flips it.
		Vector3d nrm = calcNormal(a, b, c);
		Native.manager.execMethod(GenericActor.class, this, addTriangle, getComps(color), nrm.x, nrm.y, nrm.z
				, a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z);
	     d_empty = false;
	}
	
	public void addQuad(Point3d a, Point3d b, Point3d c, Point3d d) { addQuad(a, b, c, d, d_polyColor); }
	public void addQuad(Point3d a, Point3d b, Point3d c, Point3d d, Color color) {
		// The quad's normal uses only a, b and c, so d is assumed to lie in their plane.
		Vector3d nrm = calcNormal(a, b, c);
		Native.manager.execMethod(GenericActor.class, this, addQuad, getComps(color), nrm.x, nrm.y, nrm.z
				, a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z, d.x, d.y, d.z);
	     d_empty = false;
	}
	
	public void addTexturedQuad(Point3d a, Point3d b, Point3d c, Point3d d
			                , Point2D  ta, Point2D  tb, Point2D  tc, Point2D  td)
	{
	}
	
	/**
	 * If the three points coincide or lie on one line, the cross product is zero and normalizing
	 * it gives NaN components.
	 */
	private static Vector3d calcNormal(Point3d a, Point3d b, Point3d c) {
        Vector3d ab = new Vector3d(); ab.sub(b, a);
        Vector3d ac = new Vector3d(); ac.sub(c, a);
        Vector3d r  = new Vector3d(); r.cross(ab, ac); r.normalize(); return r;
	}
	
	public void addTriangleStrip(Point3d[] points, Color color) {
	}
	
	public void setTransform(Matrix4d m) {
	}
	
	public void setCullFrontFace(boolean cullFrontFace) {
	    // Sent straight to the native side; no copy is kept here.
	    Native.manager.execMethod(GenericActor.class, this, setCullFrontFace, cullFrontFace);
	}
	
	/**
	 * Set the primitive wireframe rendering style.
	 * 
	 * @param wireframe   whether to use wireframe rendering.
	 */
	public void setWireframe(boolean wireframe) {
	    Native.manager.execMethod(GenericActor.class, this, setWireframe, wireframe);
	}
	
	public void setPointSize(double size) {
		Native.manager.execMethod(GenericActor.class, this, setPointSize, size);
	}
	
	/**
	 * Set the line width.
	 * 
	 * @param width new width to set.
	 */
	public void setLineWidth(double width) {
		Native.manager.execMethod(GenericActor.class, this, setLineWidth, width);
	}
	
	/**
	 * Set the opacity.
	 * 
	 * @param opacity new opacity to set.
	 */
	public void setOpacity(double opacity) {
		Native.manager.execMethod(GenericActor.class, this, setOpacity, opacity);
	}
}
