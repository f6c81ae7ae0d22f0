/*
 * Implements every IImportSession callback as a no-op: void methods have empty bodies, beginNode
 * and beginGeom return 0, and each boolean method returns true. A subclass can override just the
 * callbacks it needs, and it inherits the default findBIM helpers unchanged.
 */
package melvotra.cad.in;

import java.nio.ByteBuffer;

public class ImportSessionStub implements IImportSession {

    @Override
    public void beginMaterial(int id, String name, boolean doubleSided) { }

    @Override
    public void endMaterial() { }

    @Override
    public void setMatlChnlColor(int id, double red, double green, double blue) { }

    @Override
    public void setMatlChnlMap(
            int id, double mult, int mapMode, int uvSet,
            String dataType, String imageName, int flags) { }

    @Override
    public void setMatlChnlParams(int texId, double... vals) { }

    /**
     * Neither keeps nor reads the buffer, so its position stays unchanged.
     */
    @Override
    public void registerImageData(String fname, ByteBuffer src) { }

    /**
     * Push and pop keep no stack, so unbalanced calls have no effect here.
     */
    @Override
    public void pushModelTransform(double[] matrix) { }

    @Override
    public void popModelTransform() { }

    @Override
    public void insertReference(long nodeIndex) { }

    @Override
    public long beginGeom() { return 0; /* no id assigned yet */ }

    @Override
    public void endGeom() { }

    /**
     * Returns 0 just as beginGeom does, so callers cannot tell nodes apart by this value.
     */
    @Override
    public long beginNode(String name, NodeProps npOpt) { return 0; }

    @Override
    public void endNode() { }

    @Override
    public void endSession() { }

    /**
     * Not part of IImportSession, so it is reachable only through a reference typed as
     * ImportSessionStub or a subclass; it does nothing.
     */
    public void setEntityInfo(String name, String value) { }

    @Override
    public void setCurrentColor(int r, int g, int b, int a) { }

    @Override
    public void setCurrentMatl(int id) { }

    @Override
    public void polygonOut(double[] pts, double[] vertUVs, double[] vnorms) { }

    @Override
    public void polylineOut(double[] pts) { }

    @Override
    public void shellProc(
            int numIndices, double[] coords, int[] vIndices, double[] normals, String[] layers,
            int[] lIndices, int numCoords, double[] uvCoords, int[] uvIndices, int numUvCoords,
            double[] colors, int[] cIndices, int numColors, boolean[] edgeVisibility,
            int[] fIndices, int[] fVerts) { }

    @Override
    public void meshProc(
            int type, int n1, int n2, double[] coords, boolean[] visible) { }

    /**
     * Returns true without using any argument, as do the other boolean callbacks below.
     */
    @Override
    public boolean circleProc(
            double[] center, double radius, double[] axis, double[] coords_xyz) {
        return true;
    }

    @Override
    public boolean ellipticalArcProc(
            double[] center, double[] axis, double majorIntercept, double[] majorAxis,
            double minorIntercept, double[] minorAxis, double angle1, double angle2,
            double[] transform, int nSegs, double[] coords_xy) {
        return true;
    }

    @Override
    public void metafileProc(
            double[] matrix, double[] grayRGBA, double[] colorIndices) { }

    @Override
    public boolean circularArcProc(
            double[] center, double radius, double[] axis, double[] firstVector,
            double arcAngle, int nSegs, double[] coords_xyz) {
        return true;
    }

    @Override
    public boolean circularArcProc(
            double[] firstPt, double[] mid, double[] lastPt, int nSegs, double[] coords_xyz) {
        return true;
    }

    /**
     * True regardless of coordinates, widths or flags; nothing is written into the passed arrays.
     */
    @Override
    public boolean plineProc(
            double elevation, double[] coords_xy, double[] startWidths, double[] endWidths, int[] vFlags,
            double normalZ, double[] normals, boolean fillMode, double[] d, int mode, int dupParams) {
        return true;
    }

    /**
     * Like the other boolean callbacks, returns true and leaves its arrays untouched.
     */
    @Override
    public boolean textProc(
            double[] coords_xyz,double[] callParam, double[] normal,
            String sText, boolean isBLAutoscale, int alignment, double[] transform) {
        return true;
    }
}
