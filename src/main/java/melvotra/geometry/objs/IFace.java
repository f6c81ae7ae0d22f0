/*
 * Contract for face primitives. transform and optimize are narrowed to return faces. A face can be
 * triangulated, give its boundary curves, project points, classify a point against itself within
 * eps and flip its orientation. The one-argument triangulate asks for a quality mesh and keeps
 * only the mesh.
 */
package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

/**
 * A face primitive
 * @reqCap {@link #getBoundary(List)}
 */
public interface IFace extends IPrimitive
{
    public static enum PointClassify
    {
        INSIDE(true),
        ON_BOUNDARY(true),
        OUTSIDE(false);
        
        /**
         * True for INSIDE and ON_BOUNDARY, so a point on the boundary counts as positive.
         */
        public final boolean positive;
        
        private PointClassify(boolean positive)
        {
            this.positive = positive;
        }
        
    };

    @Override
    public abstract IFace transform(TransformInfo xform, int xopts);

    @Override
    public abstract IFace optimize(IPointOptimizer optimizer);

    public abstract Pair<Mesh, Boolean> triangulate(double tessFactor, boolean qualityMesh);
    
    public default Mesh triangulate(double tessFactor)
    {
        // Asks for a quality mesh and drops the Boolean returned with it.
        return triangulate(tessFactor, true).v1;
    }

    public abstract void getBoundary(List<ICurve> result);

    public abstract Point3d project(Point3d pt);

    public abstract PointClassify classify(Point3d p, double eps);

    public abstract IFace flipOrient();
}
