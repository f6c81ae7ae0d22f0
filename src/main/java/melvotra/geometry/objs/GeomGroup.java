/*
 * Treats a list of child geoms as one geometry. Most calls go to each child in list order.
 * Primitive indices are joined end to end: each child's prims are numbered after all prims of the
 * children before it, counted with getNumPrims(7). Each child's start index is computed once and
 * cached in d_primOffsets. Manifold queries, makeManifold and handle generation only act on a
 * group with at most one child, and Handle replaces that child in a working copy of the list while
 * a drag runs.
 */
package melvotra.geometry.objs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.CachedValue;
import melvotra.util.MutableInt;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * A set of geoms that are operated on simultaneously in modeling operations.
 */
public class GeomGroup implements IManipulatable, IGeom
{
    private static final long serialVersionUID = 1L;
	
    /**
     * List order sets the primitive numbering. The constructor copies the given collection, so
     * later changes to the caller's collection do not reach this list.
     */
    public final List<IGeom> children;

    /**
     * Holds each child's first group-level prim index. It is transient, so readObject must
     * recreate it after deserialization.
     */
    private transient CachedValue<int[]> d_primOffsets = new CachedValue<>();

    public GeomGroup(Collection<? extends IGeom> children)
    {
        this.children = new ArrayList<>(children);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
        s.defaultReadObject();

        // Default deserialization leaves the transient field null, and getOffsets would then fail
        // on its first call.
        this.d_primOffsets = new CachedValue<>();
    }
    
    @Override
    public GeomGroup optimize(IPointOptimizer opt)
    {
        // A child counts as changed only if optimize returns a different instance. If no child
        // changed, this same group is returned, so callers can test for no change by identity.
        int dirty = 0;
        List<IGeom> children = new ArrayList<>(this.children.size());

        for(int i = 0; i < this.children.size(); i++)
        {
            IGeom child = this.children.get(i);
            IGeom newChild = child.optimize(opt);
            children.add(newChild);
            dirty |= (child != newChild) ? 1 : 0;
        }

        return (dirty != 0) ? newGroup(children) : this;
    }

    /**
     * Returns this only when handed this group's own list instance. Any other collection, such as
     * the fresh lists built by optimize, transform and Handle, yields a new group.
     */
    public GeomGroup newGroup(Collection<? extends IGeom> children)
    {
        if(children == this.children) return this;
        return new GeomGroup(children);
    }

    @Override
    public AABox getBoundingBox(AABox result)
    {
        // Each child adds to the caller's box. The box is not reset here, so anything already in
        // result stays inside the final bounds.
        for(int i = 0; i < children.size(); i++)
        {
            children.get(i).getBoundingBox(result);
        }
        return result;
    }

    @Override
    public IDOF getDOF()
    {
        // The LinkedHashSet drops DOFs that are equal, keeping first-seen order, before IDOF.group
        // combines them. An empty group therefore ends up with IDOF.FREE.
        Set<IDOF> dofs = new LinkedHashSet<>();
        for(IGeom helper : children)
        {
            dofs.add(helper.getDOF());
        }
        return IDOF.group(dofs);
    }

    @Override
    public IDOF getRetainingDOF()
    {
        Set<IDOF> dofs = new LinkedHashSet<>();
        for(IGeom helper : children)
        {
            dofs.add(helper.getRetainingDOF());
        }
        return IDOF.group(dofs);
    }

    @Override
    public IGeom transform(final TransformInfo xform, int xopts)
    {
        // An identity transform keeps the same instance. Any other transform rebuilds every child,
        // and newGroup always makes a new group because the list is new.
        if(xform.isIdentity()) return this;

        final List<IGeom> children = new ArrayList<>(this.children.size());
        for(IGeom helper : this.children)
        {
            children.add(helper.transform(xform, xopts));
        }

        return newGroup(children);
    }

    @Override
    public boolean isManifold()
    {
        // A group with two or more children is never manifold, even if every child is.
        return this.children.size() == 1 && this.children.get(0).isManifold();
    }



    @Override
    public boolean canBeMadeManifold()
    {
        return isManifold() || this.children.size() == 1 && this.children.get(0).canBeMadeManifold();
    }

    @Override
    public Pair<IGeom, IntUnaryOperator> makeManifold()
    {
        if(!canBeMadeManifold()) return null;

        // canBeMadeManifold has confirmed exactly one child. Its prims start at group index 0, so
        // its index mapping applies to the group unchanged.
        return this.children.get(0).makeManifold();
    }

    @Override
    public boolean canExplode()
    {
        return !this.children.isEmpty();
    }

    @Override
    public int getNumPrims(int matchFlags)
    {
        int ret = 0;
        for(int i = 0; i < children.size(); i++)
        {
            ret += children.get(i).getNumPrims(matchFlags);
        }
        return ret;
    }

    @Override
    public Iterator<Byte> iteratePrimTypes(int firstIx)
    {
        // An empty group yields nothing, and a single child needs no offset arithmetic.
        if(this.children.isEmpty()) return Collections.emptyIterator();
        if(this.children.size() == 1) return this.children.get(0).iteratePrimTypes(firstIx);

        int child;
        final int[] offsets = getOffsets();
        if(firstIx == 0)
            child = 0;
        else
        {
            // A miss returns -(insertion point) - 1. Stepping back one slot picks the child whose
            // range holds firstIx. With offsets [0,3,3] (child sizes 3, 0, 4), firstIx=5 gives
            // insertion point 3, so child 2 at local index 2. firstIx=1 gives insertion point 1,
            // so child 0 at local index 1.
            child = Arrays.binarySearch(offsets, firstIx);
            if(child < 0)
            {
                child = -child - 1;
                if(child > 0) child--;
            }
        }

        assert child < offsets.length;
        int lastIx = offsets.length - 1;
        // Moves past children with no prims, which share their offset with the next child. An
        // exact hit on 3 in [0,3,3] may land on empty child 1, and this moves it to child 2.
        while(child < lastIx && offsets[child] == offsets[child + 1])
        {
            child++;
        }

        // The chosen child iterates from its local index. The list iterator then supplies the
        // later children, each from prim 0.
        return new FlattenIterator<Byte>(
                theUtil.map(children, h -> h.iteratePrimTypes(0)).listIterator(child + 1),
                children.get(child).iteratePrimTypes(firstIx - offsets[child]));
    }


    private int[] getOffsets()
    {
        // Computed on first use. Sizes 3, 0, 4 give [0,3,3]. An empty group gives an empty array.
        return this.d_primOffsets.get(() -> {
            final int[] offsets = new int[children.size()];
            if(children.isEmpty()) return offsets;
            
            int offset = 0;
            for(int i = 0; i < children.size(); i++)
            {
                offsets[i] = offset;
                offset += children.get(i).getNumPrims(7);
            }
            return offsets;
        });
    }


    @Override
    public boolean isEmpty(boolean countPrims)
    {
        // An empty list, or a list where every child reports empty under the same flag, counts as
        // empty.
        return this.children.isEmpty() || children.stream().allMatch(h -> h.isEmpty(countPrims));
    }

    @Override
    public Collection<IGeom> explode(Collection<IGeom> result)
    {
        result.addAll(this.children);
        return result;
    }

    @Override
    public boolean isAxisAlignedBlock(TransformInfo xform)
    {
       return false;
    }

    @Override
    public boolean isShell()
    {
        // An empty group counts as a shell. Otherwise one shell child is enough.
        if (children.isEmpty()) return true;
        
        for(int i = 0; i < children.size(); i++)
        {
            if(children.get(i).isShell()) return true;
        }
        return false;
    }


    @Override
    public void pickBox(Object owner, IElemSource<Boolean> isSelected, IIsectFilter filter, 
            ConvexHull planes, IBoxCollector collector) throws CancelObjectPicking
    {
        int curPrim = 0;
        // One collector is reused, with its offset moved before each child so child-local prim
        // indices come out in group numbering. isSelected.subset gives each child only its own
        // slice of the selection.
        OffsetBoxCollector mapper = new OffsetBoxCollector(collector, 0);

        for(IGeom child : this.children)
        {
            mapper.setPrimOffset(curPrim);
            int childNumPrims = child.getNumPrims(7);
            child.pickBox(owner, isSelected.subset(curPrim, childNumPrims), filter, planes, mapper);
            curPrim += childNumPrims;
        }


    }

    @Override
    public void pickPoints(final IIsectCollector collector, IIsectFilter filter, Object owner, IElemSource<Boolean> isSelected, 
            Point3d linePt, Vector3d lineDir,
            double dist, ITest<AABox> boxMask)
    {
        int curPrim = 0;
        AABox tmpBox = new AABox();

        for(IGeom child : this.children)
        {
            // Checked before each child so a cancelled pick can stop between children. It is also
            // reachable through the wrapper.
            collector.validate();
            
            
            final int childOffset = curPrim;
            IIsectCollector wrapper = new IIsectCollector()
            {
                @Override
                public void addNonFace(Object owner, Point3d pt, GeomType type, int subPrim, IPrimElements elems)
                {
                    // A subPrim of -1 is passed on as -1 rather than offset, so it never becomes
                    // an index into another child.
                    collector.addNonFace(owner, pt, type, subPrim == -1 ? -1 : childOffset + subPrim, elems);
                }

                @Override
                public void addFace(Object owner, Point3d pt, int subPrim, Supplier<IFace> face, Supplier<Vector3d> normal, IPrimElements elems)
                {
                    collector.addFace(owner, pt, childOffset + subPrim, face, normal, elems);
                }

                @Override
                public void addInfinite(Object owner, Point3d pt, GeomType type, IPrimitive prim)
                {
                    // Infinite hits carry a primitive object, not an index, so nothing is shifted.
                    collector.addInfinite(owner, pt, type, prim);
                }

                @Override
                public void validate() throws CancellationException
                {
                    collector.validate();
                }
            };

            int childNumPrims = child.getNumPrims(7);
            // Reset is needed because getBoundingBox only extends the box. Without it, earlier
            // children's bounds would leak into this child's mask test.
            tmpBox.reset();
            child.getBoundingBox(tmpBox);
            if(boxMask.test(tmpBox).positive)
            {
                child.pickPoints(wrapper, filter, owner, isSelected.subset(curPrim, childNumPrims), 
                        linePt, lineDir, dist, boxMask);
            }
            // Advances even when the mask skipped the child, so later children keep their correct
            // offsets.
            curPrim += childNumPrims;
        }
    }

    @Override
    public void find(ITest<AABox> bb, IResult<? super FoundPrimitive> result)
    {
        final MutableInt nextPrimOffset = new MutableInt(0);
        for(IGeom child : this.children)
        {
            // The lambda reads nextPrimOffset.val each time it is called. Marks made while
            // child.find runs therefore get this child's offset, which is advanced only after the
            // call returns.
            child.find(bb, (p, c) -> result.mark(new FoundPrimitive(p.primIx + nextPrimOffset.val, p.prim), c));
            nextPrimOffset.val += child.getNumPrims(7);
        }
    }

    @Override
    public void getAll(IResult<? super IPrimitive> result)
    {
        for(IGeom child : this.children)
        {
            // Passes primitives without indices, so no offset is needed.
            child.getAll(result);
        }
    }


    @Override
    public void generateManipHandles(Consumer<? super IHandle> receiver)
    {
        // Groups with more than one child give no handles, because Handle edits through a single
        // child index.
        if(this.children.size() > 1) 
        {
            return;
        }

        for(int i = 0; i < this.children.size(); i++)
        {
            generateManipHandles(i, receiver);
        }
    }


    /**
     * Each child handle is wrapped with the child's index so edits can be written back into the
     * group.
     */
    protected void generateManipHandles(int i, Consumer<? super IHandle> receiver)
    {
        IGeom child = children.get(i);
        if(child instanceof IManipulatable)
        {
            ((IManipulatable)child).generateManipHandles(h -> receiver.accept(new Handle(this, i, h)));
        }
    }

    /** 
     * Note: relies on the fact that this geometry is only backed by one child to do its modifications
     */
    public static class Handle implements IHandle
    {
        /**
         * Replaced by each modify or end result, so the returned group always reflects the latest
         * step.
         */
        private GeomGroup d_geom;
        private final int d_ix;
        private final IHandle d_handle;
        
        /**
         * A working copy of the children, made in begin and cleared in end. modify and end must
         * follow begin, or the set call hits a null list.
         */
        private List<IGeom> t_children;

        public Handle(GeomGroup geom, int ix, IHandle handle)
        {
            this.d_geom = geom;
            this.d_ix = ix;
            this.d_handle = handle;
        }

        @Override
        public boolean equals(Object o)
        {
            // Equality depends on the child index and the wrapped handle, not on which group
            // instance is held.
            return o == this || (o instanceof Handle) && ((Handle)o).d_ix == d_ix && ((Handle)o).d_handle.equals(d_handle);
        }
        
        @Override
        public IGeomNode getGeom()
        {
            return d_handle.getGeom();
        }

        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter()
        {
            return d_handle.getPickFilter();
        }

        @Override
        public ISnapConstraint getConstraint(Point3d first)
        {
            return d_handle.getConstraint(first);
        }

        @Override
        public void begin(Point3d first, ISnapConstraint pickInfo)
        {
            // Copying keeps the original group's list untouched. Every drag step writes into this
            // copy.
            t_children = new ArrayList<>(d_geom.children);
            d_handle.begin(first, pickInfo);
        }

        @Override
        public Object modify(Point3d next) throws ManipException
        {
            this.d_geom = modify(d_handle.modify(next));
            return this.d_geom;
        }

        @Override
        public Object end()
        {
            this.d_geom = modify(d_handle.end());
            t_children = null;
            return this.d_geom;
        }

        private GeomGroup modify(final Object modified)
        {
            if(modified instanceof IGeom)
            {
                // The GeomGroup constructor copies t_children, so each returned group owns its own
                // list while t_children stays the working copy.
                t_children.set(d_ix, (IGeom)modified);
                return d_geom.newGroup(t_children);
            }
            else
            {
                // A result that is not a geom leaves the current group as it is.
                return d_geom;
            }
        }
    }




}
