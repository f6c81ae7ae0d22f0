/*
 * Maps mesh primitives and their vertices to elements under one of three layouts: one entry per
 * primitive vertex, one per primitive, or one shared entry. Entries come straight from the
 * elements array, or through the indices array when it is non-empty. ElementMesh answers lookups
 * by list position, by primitive and vertex, or through per-primitive Prim views and iterators
 * that read the same arrays. optimize collapses a mesh into a uniform source, a per-primitive
 * layout or direct indexing when the data allows. Prim and subset views merge back into mesh
 * subsets when concatenated with adjacent primitives of the same mesh.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.RepeatedList;
import melvotra.util.theUtil;

/**
 * An element mapping for a mesh. This allows the association of per-primitive and
 * per-vertex elements.
 */
public class ElementMesh<ElemT> extends AbstractList<ElemT> implements Serializable, IElemSource<ElemT> {
    static final long serialVersionUID = 1L;
    /**
     * Shared empty sentinel meaning "no indirection": slot i reads elements[i]. The constructor
     * swaps any empty array for this instance, so optimize can detect changes with reference
     * comparisons.
     */
    public static final int[] DIRECT = new int[]{};

    /**
     * PER_PRIM_VERTEX keeps vertsPerPrim consecutive slots per primitive, PER_PRIM keeps one slot
     * per primitive, and ALL_SAME always reads slot 0.
     */
    public enum Mapping {
        PER_PRIM_VERTEX,
        PER_PRIM,
        ALL_SAME
    }

    public final Mapping mapping;
    public final ElemT[] elements;
    /**
     * When non-empty, slot i resolves to elements[indices[i]], and the slot count is
     * indices.length rather than elements.length.
     */
    public final int[] indices;
    public final int vertsPerPrim;

    public ElementMesh(Mapping mapping, ElemT[] elements, int vertsPerPrim) {
        this(mapping, elements, DIRECT, vertsPerPrim);
    }

    public ElementMesh(Mapping mapping, ElemT[] elements, int[] indices, int vertsPerPrim) {
        this.mapping = mapping;
        this.elements = elements;
        // Normalizing empty input to DIRECT keeps every indices.length == 0 test and reference
        // comparison consistent.
        this.indices = indices.length == 0 ? DIRECT : indices;
        this.vertsPerPrim = vertsPerPrim;
        assert dataConsistent();
    }

    /**
     * Only the per-vertex layout has a shape rule: the slot count must split into whole
     * primitives. For example, 6 indices with vertsPerPrim 3 pass, while 7 fail.
     */
    private boolean dataConsistent() {
        if (mapping != Mapping.PER_PRIM_VERTEX) {
            return true;
        }
        int numElements;
        switch (indices.length) {
            case 0:
                numElements = elements.length;
                break;
            default:
                numElements = indices.length;
                break;
        }
        return numElements % vertsPerPrim == 0;
    }

    /**
     * Identity equality replaces AbstractList's element-wise comparison, so two meshes holding
     * equal elements are still distinct sources.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    /**
     * Returns the simplest source that yields the same element for every primitive and vertex. The
     * element class is needed because generic arrays must be created reflectively.
     */
    public IElemSource<ElemT> optimize(Class<ElemT> c) {
        // all same?
        if (mapping == Mapping.ALL_SAME) {
            return new ElementUniform<>(getPrimVertElement(0, 0));
        }

        // test for identical elements
        switch (indices.length) {
            case 0: {
                final int count = theUtil.getUniformCount(elements, 0, elements.length, Objects::equals);
                if (count == (getNumPrims() * vertsPerPrim)) {
                    return new ElementUniform<>(getPrimVertElement(0, 0));
                }
            } break;
            default:
                final int count = getUniformCount(indices, 0, indices.length);
                if (count == (getNumPrims() * vertsPerPrim)) {
                    return new ElementUniform<>(getPrimVertElement(0, 0));
                }
        }

        Mapping m = mapping;
        int[] b = indices;
        ElemT[] e = elements;
        final int numPrims = getNumPrims();

        // per-primitive-vertex mapping with one element per primitive?
        if (mapping == Mapping.PER_PRIM_VERTEX) {
            boolean uniform = true;
            // The index advances only by whole primitives, so each test starts on a primitive
            // boundary.
            for (int i = 0 ; i < numPrims * vertsPerPrim ; ) {
                int count;
                switch (indices.length) {
                    case 0: {
                        count = theUtil.getUniformCount(e, i,  vertsPerPrim, Objects::equals);
                    } break;
                    default:
                        count = getUniformCount(indices, i, vertsPerPrim);
                }
                if (count == vertsPerPrim) {
                    i += count;
                    continue;
                }
                uniform = false;
                break;
            }
            if (uniform) {
                // drop elements and indices not referenced with uniform vertex mapping
                m = Mapping.PER_PRIM;
                switch (indices.length) {
                    case 0:
                        @SuppressWarnings("unchecked")
                        final ElemT[] newElems = (ElemT[])Array.newInstance(c, numPrims);
                        for (int i = 0 ; i < numPrims ; i++) {
                            newElems[i] = getPrimVertElement(i, 0);
                        }
                        e = newElems;
                    break;
                    default: {
                        // Takes the first index of each primitive's group. For example, indices
                        // [5,5,5,2,2,2] with vertsPerPrim 3 become [5,2].
                        final int[] newInds = new int[numPrims];
                        for (int i = 0 ; i < numPrims ; i++) {
                            newInds[i] = b[i * vertsPerPrim];
                        }
                        b = newInds;
                    } break;
                }
            }
        }

        // If theUtil.isSequential accepts the index array, it is replaced by DIRECT and the
        // indirection is dropped.
        if (b.length > 0) {
            // being sequential entitles direct indexing optimization
            if (theUtil.isSequential(b, 0, b.length)) {
                b = DIRECT;
            }
        }

        // Reference checks work because every step above replaces an array instead of editing it.
        // If nothing changed, this same object is returned.
        if ((b == indices) && (e == elements) && (m == mapping)) {
            return this;
        }

        return new ElementMesh<>(m, e, b, vertsPerPrim);
    }

    /**
     * Returns how many entries from start onward equal d[start], capped at count. For example,
     * [4,4,7] with start 0 and count 3 gives 2. A count of 0 or 1 is returned as-is without
     * reading the array.
     */
    private static <T> int getUniformCount(final int[] d, final int start, final int count) {
        if (count <= 1) {
            return count;
        }

        final int ref = d[start];
        final int end = start + count;
        for (int i = start ; i < end ; i++) {
            if (ref == d[i]) {
                continue;
            }
            return i - start;
        }
        return count;
    }

    @Override
    public ElemT getPrimVertElement(int primIndex, int vertIndex) {
        final int ix;
        switch (mapping) {
            case PER_PRIM_VERTEX:
                ix = (primIndex * vertsPerPrim) + vertIndex;
                break;
            case PER_PRIM:
                ix = primIndex;
                break;
            case ALL_SAME:
                ix = 0;
                break;
            default:
                return null;
        }
        return getElement(ix);
    }

    @Override
    public ElemT get(int index) {
        final int ix;
        switch (mapping) {
            case PER_PRIM_VERTEX:
                ix = index;
                break;
            case PER_PRIM:
                ix = index / vertsPerPrim;
                break;
            case ALL_SAME:
                ix = 0;
                break;
            default:
                return null;
        }
        return getElement(ix);
    }

    /**
     * Unlike getPrimVertElement, vertIndex here is already an absolute vertex slot across the
     * whole mesh. ElemIt relies on this by passing its running vertex counter.
     */
    final ElemT getElement(int primIndex, int vertIndex) {
        final int ix;
        switch (mapping) {
            case PER_PRIM_VERTEX:
                ix = vertIndex;
                break;
            case PER_PRIM:
                ix = primIndex;
                break;
            case ALL_SAME:
                ix = 0;
                break;
            default:
                return null;
        }
        return getElement(ix);
    }

    private ElemT getElement(int ix) {
        switch (indices.length) {
            case 0:
                return elements[ix];
            default:
                return elements[indices[ix]];
        }
    }

    @Override
    public IElemSource<ElemT> getPrimSource(int ix) {
        if (mapping == Mapping.ALL_SAME) {
            return this;
        }
        return new Prim<>(this, ix);
    }

    @Override
    public Iterator<IElemSource<ElemT>> getPrimIterator(int start) {
        return new PrimIt(start);
    }

    @Override
    public IElemSource<ElemT> subset(int offset, int count) {
        if (mapping == Mapping.ALL_SAME) {
            return this;
        }
        if ((offset != 0) || (count != getNumPrims())) {
            if (count == 1) {
                return getPrimSource(offset);
            }
            return new ElementSubList<>(this, offset, count);
        }
        return this;
    }

    @Override
    public ElementMesh<ElemT> transform(Class<ElemT> c, UnaryOperator<ElemT> opr) {
        // The indices and mapping are shared with the result. A new mesh is built only when
        // theUtil.lazyTransform hands back a different array.
        final ElemT[] newElems = theUtil.lazyTransform(elements, c, opr);
        return (newElems == elements) ? this
            : new ElementMesh<>(mapping, newElems, indices, vertsPerPrim);
    }

    @Override
    public int getNumPrims() {
        switch (mapping) {
            case PER_PRIM_VERTEX:
                switch (indices.length) {
                    case 0:
                        return elements.length / vertsPerPrim;
                    default:
                        return indices.length / vertsPerPrim;
                }
            case PER_PRIM:
                switch (indices.length) {
                    case 0:
                        return elements.length;
                    default:
                        return indices.length;
                }
            case ALL_SAME:
            default:
                return -1;
        }
    }

    /**
     * In the per-primitive layout each stored slot stands for vertsPerPrim vertices. For example,
     * 4 slots with vertsPerPrim 3 give 12. As with getNumPrims, the uniform layout gives -1.
     */
    public int getNumVerts() {
        switch (mapping) {
            case PER_PRIM_VERTEX:
                switch (indices.length) {
                    case 0:
                        return elements.length;
                    default:
                        return indices.length;
                }
            case PER_PRIM:
                switch (indices.length) {
                    case 0:
                        return elements.length * vertsPerPrim;
                    default:
                        return indices.length * vertsPerPrim;
                }
            case ALL_SAME:
            default:
                return -1;
        }
    }

    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> next) {
        return null;
    }

    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> prev) {
        return null;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public boolean isPropsSourceRequired() {
        return false;
    }

    /**
     * The mesh already holds data for the given primitives, so it returns itself. The assertion
     * only checks that the primitive count and vertex count match this layout.
     */
    @Override
    public ElementMesh<ElemT> generate(
        Class<ElemT> c,
        List<? extends IPolygon> triangles,
        IElemSource<Orient> orientSrc,
        IPropsSrc altPropsSrc,
        final int numVertsPerPrimitive,
        final boolean inverted)
    {
        assert canGenerate(triangles, numVertsPerPrimitive);
        return this;
    }

    @Override
    public List<ElemT> generate(
        Class<ElemT> c,
        List<? extends IPolygon> triangles,
        IElemSource<Orient> orientSrc,
        IPropsSrc altPropsSrc)
    {
        assert triangles.stream().allMatch((poly) -> (poly.getNumVerts() == vertsPerPrim));
        assert canGenerate(triangles, vertsPerPrim);
        return this;
    }

    /**
     * Checks the sizes only. The per-vertex layout must match both primitive count and vertices
     * per primitive, the per-primitive layout only the primitive count, and the uniform layout
     * accepts anything.
     */
    private boolean canGenerate(List<? extends IPrimitive> prims, int vertsPerPrimitive) {
        switch (mapping) {
            case PER_PRIM_VERTEX: {
                if (vertsPerPrimitive != this.vertsPerPrim) {
                    return false;
                }
                if (prims.size() != getNumPrims()) {
                    return false;
                }
                return true;
            }
            case PER_PRIM:
                if (prims.size() != getNumPrims()) {
                    return false;
                }
                return true;
            case ALL_SAME:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int size() {
        final int numVerts = getNumVerts();
        return (numVerts == -1) ? Integer.MAX_VALUE : numVerts;
    }

    @Override
    public Iterator<ElemT> iterator() {
        return new ElemIt(0);
    }

    @Override
    public Iterator<ElemT> getPerPrimIterator(int prim) {
        return new ElemIt(prim);
    }

    /**
     * Walks vertices in order while tracking the current primitive. This lets the same absolute
     * counter serve the per-vertex layout and the primitive counter serve the per-primitive
     * layout.
     */
    class ElemIt implements Iterator<ElemT> {
        private int primix;
        private int vix;
        /**
         * Exclusive end of the current primitive's vertex range. When the counter reaches it,
         * primix advances.
         */
        private int vend;
        private final int vend0;

        public ElemIt(int primix) {
            this.primix = primix;
            this.vix = vertsPerPrim * primix;
            this.vend = vertsPerPrim * (primix + 1);
            final int numVerts = getNumVerts();
            // Overall bound for hasNext. The uniform layout's -1 becomes Integer.MAX_VALUE, so
            // that iteration never ends by itself.
            vend0 = (numVerts == -1) ? Integer.MAX_VALUE : numVerts;
        }

        @Override
        public boolean hasNext() {
            return vix < vend0;
        }

        @Override
        public ElemT next() {
            final ElemT curr = getElement(primix, vix);
            vix++;
            // For example, with vertsPerPrim 3 starting at primitive 1, vertices 3 to 5 report
            // primitive 1. On reaching 6, primix becomes 2 and vend becomes 9.
            if (vix >= vend) {
                primix++;
                vend = vix + vertsPerPrim;
            }
            return curr;
        }

    }

    /**
     * Produces one Prim view per primitive from the starting index up to getNumPrims. Each view
     * carries its first vertex slot, so Prim does not recompute it.
     */
    class PrimIt implements Iterator<IElemSource<ElemT>> {
        private int pix;
        private int vix;
        private final int numPrims;

        public PrimIt(int pix) {
            this.pix = pix;
            this.vix = vertsPerPrim * pix;
            numPrims = getNumPrims();
        }

        @Override
        public boolean hasNext() {
            return pix < numPrims;
        }

        @Override
        public Prim<ElemT> next() {
            final Prim<ElemT> curr = new Prim<>(ElementMesh.this, pix, vix);
            pix++;
            vix += vertsPerPrim;
            return curr;
        }

    }

    /**
     * Yields exactly vertsPerPrim elements for one primitive. In the per-primitive layout it
     * returns that primitive's single element each time, and in the uniform layout it returns slot
     * 0.
     */
    static class PrimElemIt<ElemT> implements Iterator<ElemT> {
        final private ElementMesh<ElemT> mesh;
        final private int prim;
        private int vix;
        final private int vend;

        public PrimElemIt(ElementMesh<ElemT> mesh, int prim, int vix) {
            this.mesh = mesh;
            this.prim = prim;
            this.vix = vix;
            this.vend = vix + mesh.vertsPerPrim;
        }

        @Override
        public boolean hasNext() {
            return vix < vend;
        }

        @Override
        public ElemT next() {
            final int ix;
            switch (mesh.mapping) {
                case PER_PRIM_VERTEX:
                    ix = vix;
                    break;
                case PER_PRIM:
                    ix = prim;
                    break;
                case ALL_SAME:
                    ix = 0;
                    break;
                default:
                    return null;
            }
            final ElemT curr;
            switch (mesh.indices.length) {
                case 0:
                    curr = mesh.elements[ix];
                    break;
                default:
                    curr = mesh.elements[mesh.indices[ix]];
            }
            vix++;
            return curr;
        }

    }

    /**
     * Represents a single group of vertices with matching element from an
     * ElementMesh. As an IElemSource for one primitive, this contains one element for
     * each vertex in the primitive.
     */
    public static class Prim<ElemT> extends AbstractList<ElemT> implements Serializable, IElemSource<ElemT> {
        static final long serialVersionUID = 1L;
        final public ElementMesh<ElemT> mesh;
        final public int prim;
        /**
         * Slot of the primitive's first vertex in the per-vertex layout, normally prim *
         * vertsPerPrim.
         */
        final public int vbegin;

        public Prim(ElementMesh<ElemT> mesh, int prim) {
            this(mesh, prim, prim * mesh.vertsPerPrim);
        }

        public Prim(ElementMesh<ElemT> mesh, int prim, int vbegin) {
            this.mesh = mesh;
            this.prim = prim;
            this.vbegin = vbegin;
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }

        @Override
        public IElemSource<ElemT> subset(int offset, int count) {
            return this;
        }

        @Override
        public IElemSource<ElemT> getPrimSource(int ix) {
            return this;
        }

        @Override
        public boolean isPropsSourceRequired() {
            return false;
        }

        @Override
        public ElemT getPrimVertElement(int primIndex, int vertIndex) {
            return mesh.getPrimVertElement(prim, vertIndex);
        }

        @Override
        public int getNumPrims() {
            return -1;
        }

        @Override
        public IElemSource<ElemT> transform(Class<ElemT> c, UnaryOperator<ElemT> opr) {
            assert mesh.getNumPrims() == 1;
            final ElementMesh<ElemT> newMesh = mesh.transform(c, opr);
            return (newMesh == mesh)
                ? this
                : new Prim<>(newMesh, prim, vbegin);
        }

        @Override
        public ElementMesh<ElemT> generate(
            Class<ElemT> c,
            List<? extends IPolygon> triangles,
            IElemSource<Orient> orientSrc,
            IPropsSrc altPropsSrc,
            final int numVertsPerPrimitive,
            final boolean inverted)
        {
            assert numVertsPerPrimitive == mesh.vertsPerPrim;
            return generate(prim, vbegin, triangles.size());
        }

        @Override
        public List<ElemT> generate(
            Class<ElemT> c,
            List<? extends IPolygon> triangles,
            IElemSource<Orient> orientSrc,
            IPropsSrc altPropsSrc)
        {
            assert !triangles.isEmpty();
            assert triangles.stream().allMatch((poly) -> (poly.getNumVerts() == mesh.vertsPerPrim));
            // Repeats this view's element list once per polygon. A single polygon gets the view
            // itself.
            return (triangles.size() == 1) ? this
                : new RepeatedList<>(this, triangles.size());
        }

        /**
         * Creates an ElementMesh that repeats this primitive's elements
         * for the given number of primitives.
         */
        private ElementMesh<ElemT> generate(int prim, int vbegin, int numPrims) {
            // The loop's primix is the write position into the new index array, not a primitive
            // number. For example, a per-vertex primitive with vbegin 6, vertsPerPrim 3 and direct
            // indexing, repeated twice, gives [6,7,8,6,7,8].
            switch (mesh.mapping) {
                case PER_PRIM_VERTEX: {
                    final int vert = vbegin;
                    final int[] indices = new int[numPrims * mesh.vertsPerPrim];
                    for (int primix = 0 ; primix < indices.length ; ) {
                        for (int vix = 0 ; vix < mesh.vertsPerPrim ; vix++) {
                            final int vixc = vert + vix;
                            indices[primix++] = (mesh.indices.length > 0)
                                ? mesh.indices[vixc] : vixc;
                        }
                    }
                    return new ElementMesh<>(
                        Mapping.PER_PRIM_VERTEX, mesh.elements, indices, mesh.vertsPerPrim);
                }
                case PER_PRIM: {
                    // The primitive's one element index is resolved through the mesh's indices
                    // when present. It is then repeated for every new primitive and marked
                    // uniform, since all of them share it.
                    final int ix = (mesh.indices.length > 0) ? mesh.indices[prim] : prim;
                    final int[] indices = new int[numPrims];
                    Arrays.fill(indices, ix);
                    return new ElementMesh<>(
                        Mapping.ALL_SAME, mesh.elements, indices, mesh.vertsPerPrim);
                }
                case ALL_SAME:
                    return mesh;
                default:
                    assert false;
                    break;
            }
            return null;
        }

        @Override
        public Iterator<ElemT> iterator() {
            // Iteration goes through PrimElemIt, while get below computes the same slot without an
            // iterator.
            return new PrimElemIt<>(mesh, prim, vbegin);
        }

        @Override
        public ElemT get(int index) {
            final int ix;
            switch (mesh.mapping) {
                case PER_PRIM_VERTEX: {
                    // Only the per-vertex layout uses index. The per-primitive and uniform layouts
                    // return the same element for every position.
                    ix = vbegin + index;
                } break;
                case PER_PRIM:
                    ix = prim;
                    break;
                case ALL_SAME:
                    ix = 0;
                    break;
                default:
                    return null;
            }
            switch (mesh.indices.length) {
                case 0:
                    return mesh.elements[ix];
                default:
                    return mesh.elements[mesh.indices[ix]];
            }
        }

        @Override
        public int size() {
            return mesh.vertsPerPrim;
        }

        @Override
        public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> next) {
            if (next instanceof Prim) {
                @SuppressWarnings("unchecked")
                final Prim<ElemT> np = (Prim<ElemT>)next;
                return (np.mesh == mesh) && (np.prim == (prim + 1))
                    ? mesh.subset(prim, 2) : null;
            }
            if (next instanceof ElementSubList) {
                @SuppressWarnings("unchecked")
                final ElementSubList<ElemT> ns = (ElementSubList<ElemT>)next;
                return (ns.getBaseSource() == mesh) && (ns.getOffset() == (prim + 1))
                    ? mesh.subset(prim, ns.getNumPrims() + 1) : null;
            }
            return null;
        }

        @Override
        public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> prev) {
            if (prev instanceof Prim) {
                @SuppressWarnings("unchecked")
                final Prim<ElemT> pp = (Prim<ElemT>)prev;
                return (pp.mesh == mesh) && (pp.prim == (prim - 1))
                    ? mesh.subset(prim - 1, 2) : null;
            }
            if (prev instanceof ElementSubList) {
                @SuppressWarnings("unchecked")
                final ElementSubList<ElemT> ps = (ElementSubList<ElemT>) prev;
                return (ps.getBaseSource() == mesh) && (ps.getEnd() == prim)
                    ? mesh.subset(ps.getOffset(), ps.getNumPrims() + 1) : null;
            }
            return null;
        }

        @Override
        public boolean isComposite() {
            return false;
        }
    }
}
