/*
 * Converts a legacy serialized wall into the current WallGeom. readResolve flattens the stored
 * curve into points with getReferenceVerts, which drops any point equal in x and y to its
 * predecessor. A point list whose ends meet becomes a closed curve, and a linear curve that lost
 * points is rebuilt as a LineSeg or PolyLine. Otherwise the stored curve is kept.
 */
package melvotra.legacy.v14.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.ClosedLinearCurve;
import melvotra.geometry.objs.ICurve;
import melvotra.geometry.objs.ILinearCurve;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.WallGeom.Alignment;
import melvotra.util.Pair;

public class WallGeom implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Tolerance passed to getSegments when the curve is not an ILinearCurve.
     */
    private static final double NONLINEAR_CURVE_TOL = 1e-3;
    
    private ICurve refCurve;
    
    private Alignment alignment;
    
    private double thickness;
    
    private double height;
    
    public Object readResolve() throws ObjectStreamException
    {
        Pair<Point3d[], Boolean> refMesh = getReferenceVerts();
        if (isWrapped(refMesh.v1))
            return new melvotra.geometry.objs.WallGeom(
                    new ClosedLinearCurve(new PolyLine(refMesh.v1)), alignment, thickness, height, 0);
        
        ICurve refCurve;
        // Only an ILinearCurve can set the flag, so nonlinear and empty curves keep the stored
        // curve.
        if (!refMesh.v2) // no duplicate verts
            refCurve = this.refCurve;
        else
            refCurve = refMesh.v1.length == 2
                    ? new LineSeg(refMesh.v1[0], refMesh.v1[1])
                    : new PolyLine(refMesh.v1);
        return new melvotra.geometry.objs.WallGeom(refCurve, alignment, thickness, height, 0);
    }
    
    private static boolean isWrapped (Point3d[] refPts)
    {
        // Requires at least three points whose first and last differ by at most 1e-9 in each of x,
        // y and z, so two points never count as wrapped.
        return refPts.length >= 3 && refPts[0].epsilonEquals(refPts[refPts.length - 1], 1e-9);
    }
    
    private Pair<Point3d[], Boolean> getReferenceVerts() // boolean indicates duplicate verts
    {
        boolean coincId = false;
        List<Point3d> refPts1;
        
        // For example, verts (0,0,0),(1,0,0),(1,0,5),(2,0,0) yield (0,0,0),(1,0,0),(2,0,0) with
        // the flag set, because (1,0,5) repeats (1,0,0) in x and y and the first point of a run is
        // kept.
        if (refCurve instanceof ILinearCurve)
        {
            ILinearCurve linear = (ILinearCurve) refCurve;
            refPts1 = new ArrayList<>(linear.getNumVerts());
            Point3d prev = null;
            for (int i = 0; i < linear.getNumVerts(); ++i)
            {
                Point3d curr = linear.getVert(i);
                if (prev == null)
                    refPts1.add(curr);
                else if (!equal2d(prev, curr))
                    refPts1.add(curr);
                else
                    coincId = true; // check coincidence in 2D
                prev = curr;
            }
        }
        else
        {
            Mesh refMesh = refCurve.getSegments(NONLINEAR_CURVE_TOL);
            if (refMesh.indices.length == 0)
                return new Pair<Point3d[], Boolean>(new Point3d[0], false);
            refPts1 = new ArrayList<>(refMesh.indices.length / 2 - 1);
            Point3d prev = null;
            // Indices come in start and end pairs, one pair per segment; only each segment's start
            // is read here, and the final end is appended after the loop.
            for (int i = 0; i < refMesh.indices.length; i += 2)
            {
                Point3d curr = refMesh.vertices[refMesh.indices[i]];
                if (prev == null || !equal2d(prev, curr))
                    refPts1.add(curr);
                // do not flag coincidence for segmented non-linear curves
                prev = curr;
            }
            
            // add last vertex
            Point3d curr = refMesh.vertices[refMesh.indices[refMesh.indices.length - 1]];
            if (prev == null || !equal2d(prev, curr))
                refPts1.add(curr);
        }
        
        Point3d[] refPts = refPts1.toArray(new Point3d[refPts1.size()]);
        
        return new Pair<Point3d[], Boolean>(refPts, coincId);
    }
    
    private static boolean equal2d(Point3d a, Point3d b)
    {
        // Compares x and y exactly, with no tolerance; z is ignored.
        return a.x == b.x && a.y == b.y;
    }
}
