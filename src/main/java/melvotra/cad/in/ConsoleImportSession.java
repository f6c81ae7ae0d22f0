/*
 * Implements IImportSession by printing one trace line to standard output for each callback,
 * indented by nesting depth, and otherwise doing nothing. beginGeom and beginNode print and then
 * indent by three spaces, while endGeom and endNode only remove that indent, so they must be
 * called in balanced pairs to keep lines aligned. Each line starts with the calling method's name
 * taken from the stack, followed by the arguments passed to trace. The returned ids are 0, and
 * every callback returning a boolean returns false.
 */
package melvotra.cad.in;

import java.nio.ByteBuffer;
import java.util.Arrays;

@SuppressWarnings("serial")
public class ConsoleImportSession implements IImportSession {

	/**
	 * Indent in spaces, raised by 3 per push and lowered by 3 per pop; a negative value simply
	 * prints no spaces.
	 */
	private int d_indent = 0;

	public ConsoleImportSession() {
	}

	public ConsoleImportSession push() {
		d_indent += 3;
		return this;
	}

	public ConsoleImportSession pop() {
		d_indent -= 3;
		return this;
	}


	/**
	 * Prints the indent, the name of trace's caller (frame 1 of a fresh stack trace), then the
	 * messages in Arrays.toString form; e.g. beginMaterial(3, "steel", true) prints
	 * beginMaterial[id=3, name=steel, twoSided=true], and no messages prints just the name.
	 */
	private ConsoleImportSession trace(String... messages) {
		for (int i = 0; i < d_indent; ++i) {
			System.out.print(" ");
		}

		StackTraceElement[] stes = new Throwable().getStackTrace();
		System.out.print(stes[1].getMethodName());
		String msgs = (0 < messages.length) ? Arrays.toString(messages) : "";
		System.out.println(msgs);
		return this;
	}



	@Override
	public long beginGeom() {
		// Prints before pushing, so the begin line sits at the outer level and everything up to
		// endGeom is indented under it.
		trace("beginGeom").push();
		return 0;
	}

	@Override
	public void endGeom() {
		pop();
	}


	// db-level items
	@Override
	public void beginMaterial(int id, String name, boolean twoSided) {
		trace("id=" + id, "name=" + name, "twoSided=" + twoSided);
	}

	@Override
	public void endMaterial() {
		trace();
	}

	@Override
	public void setMatlChnlColor(int mapChannel, double r, double g, double b) {
		// Channel values are truncated to int and printed as hex in fields of width 2.
		trace("chnl=" + mapChannel, String.format("rgb=%2x,%2x,%2x", (int) r, (int) g, (int) b));
	}

	@Override
	public void setMatlChnlMap(int mapChannel, double blend, int uTile, int vTile, String imagePath, String altText, int type) {
		trace("chnl=" + mapChannel, "blendFactor=" + blend, "uTiling=" + uTile, "vTiling=" + vTile, "component=" + type, "filename=" + imagePath);
	}

	@Override
	public void registerImageData(String name, ByteBuffer imageData) {
		// Only remaining() is read, which leaves the buffer's position unchanged.
		trace("key=" + name, "imageData=" + imageData.remaining());
	}

	@Override
	public void setMatlChnlParams(int mapChannel, double... params) {
		trace("chnl=" + mapChannel, "num_params=" + params.length);
	}

	@Override
	public void pushModelTransform(double[] xform) {
		trace();
	}

	@Override
	public void popModelTransform() {
		trace();
	}

	@Override
	public long beginNode(String type, IImportSession.NodeProps props) {
		trace("type=" + type, "solid=" + props.solid).push();
		return 0;
	}

	@Override
	public void endNode() {
		pop();
	}

	@Override
	public void endSession() {
		// Printed directly, so this line gets neither indent nor method name.
		System.out.println("*****");
	}


	public void setEntityInfo(String layerName, String name) {
		trace("layer=" + layerName, "name=" + name);
	}

	@Override
	public void setCurrentColor(int r, int g, int b, int a) {
		trace("r=" + r, "g=" + g, "b=" + b, "a=" + a);
	}

	@Override
	public void setCurrentMatl(int matID) {
		trace("id=" + matID);
	}

	@Override
	public void insertReference(long refID) {
		trace("insertReference=" + refID);
	}

	@Override
	public void polygonOut(double[] xform, double[] norgs, double[] points) {
		trace();
	}

	@Override
	public void polylineOut(double[] points) {
		trace();
	}


	@Override
	public void shellProc(int faceCount,
		double[] points, int[] pointIndices,
		double[] normals, String[] materials, int[] materialIndices, int numMaterials,
		double[] uvs, int[] uvIndices, int numUVs,
		double[] scalars, int[] scalarIndices, int numScalars,
		boolean[] flags, int[] faceIndices, int[] flagIndices) {
		trace();
	}

	@Override
	public void meshProc(int rows, int columns, int xform, double[] points, boolean[] flags) {
		trace();
	}




	// return true if you handled it
	@Override
	public boolean circleProc(double[] center, double radius, double[] xform, double[] norgs) {
		trace();
		// Always reports the circle as not handled.
		return false;
	}

	@Override
	public void metafileProc(double[] xform, double[] norgs, double[] points) {
		trace();
	}

	@Override
	public boolean circularArcProc(double[] xform, double radius, double[] norgs, double[] center, double sweepAngle, int type, double[] points) {
		trace();
		return false;
	}

	@Override
	public boolean circularArcProc(double[] xform, double[] norgs, double[] center, int type, double[] points) {
		trace();
		return false;
	}

	@Override
	public boolean ellipticalArcProc(double[] xform, double[] xProps, double developX, double[] yProps, double developY, double[] norgs, double a, double b, double[] points, int type, double[] points2) {
		trace();
		return false;
	}

	@Override
	public boolean plineProc(double constWidth, double[] points, double[] widths, double[] norgs, int[] flags, double factor, double[] scalars, boolean bool8, double[] points2, int numPoints, int linetypeGen) {
		trace();
		return false;
	}

	@Override
	public boolean textProc(double[] xform, double[] norgs, double[] points, String text, boolean bool16, int type, double[] points2) {
		trace();
		return false;
	}
}
