/*
 * Collects geometry reported by CAD import callbacks into display representations. Each callback
 * turns flat coordinate arrays into points mapped through the transform currently supplied by
 * d_transformSrc. It tags the result with the current face, edge, vertex or generic properties set
 * by setCurrentColor and setCurrentMatl, and feeds it to one of two DisplayGeomBuilders, one for
 * faces and one for everything else. Shells and grid meshes are split per face into triangle and
 * quad MeshBuilders, which deduplicate per-corner positions, UVs, normals and crease flags, or
 * into standalone polygons. Polylines are held back so consecutive ones sharing an endpoint join,
 * and finish() flushes that pending polyline, merges both builders and optimizes the result
 * against the point pool.
 */
package melvotra.cad.in;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import melvotra.cad.in.IImportSession.FaceOrient;
import melvotra.cad.in.IImportSession.MeshElementMapping;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.ShapeUtil;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPointOptimizer;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.objs.Quad;
import melvotra.geometry.objs.ShapeGeom;
import melvotra.geometry.objs.SolidGeom;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.ElementPoly;
import melvotra.geometry.objs.elem.ElementUniform;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.Elements.ElemProp;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.scene3d.geom.DisplayGeomBuilder;
import melvotra.scene3d.geom.DisplayGeomBuilder.Rep;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.PropsBuilder;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class GeomImportHelper {

    /**
     * Accumulates faces of the one primitive type given to the constructor, with optional
     * per-corner UV sets, normals and crease flags, and turns them into one Rep. Every attribute
     * is kept aligned with the corner list of d_verts, so a corner that had no value for an
     * attribute receives a default.
     */
    static class MeshBuilder {
        /**
         * Deduplicating index list: verts maps each distinct value to its index in order of first
         * appearance, and prims holds one index per added corner. For example adding A, B, A
         * yields verts {A=0, B=1} and prims [0, 1, 0].
         */
        static class VertBuilder<T> {
            public final Map<T,Integer> verts = new LinkedHashMap<>();
            public final List<Integer> prims = new ArrayList<>();

            @Override
            public boolean equals (Object o) {
                // Two builders are equal when they hold the same values under the same indices and
                // the same index sequence.
                return o == this ||
                        o instanceof VertBuilder &&
                        this.verts.equals(((VertBuilder)o).verts) &&
                        this.prims.equals(((VertBuilder)o).prims);
            }

            /**
             * Appends one corner, reusing the index of an equal value seen earlier.
             */
            public void add(T value) {
                final Integer index = indexOf(value);
                prims.add(index);
            }
            public void add(List<T> values)
            { values.forEach(this::add); }

            /**
             * primsPerPrim is the number of corners in the vertex list before this face. Earlier
             * corners that had no value are padded with defValue first, so this face's values land
             * at the same positions as its vertices. For example a triangle without normals
             * followed by one with normals: the second call pads three default indices, then adds
             * three normals. With empty values nothing is padded yet; a later call or finish fills
             * the gap.
             */
            public void add(List<T> values, int primsPerPrim, T defValue) {
                if (values.isEmpty())
                    return;
                matchSize(primsPerPrim, defValue);
                add(values);
            }

            /**
             * The default value is only registered in verts when padding is actually needed.
             */
            private void matchSize (int primsPerPrim, T defValue) {
                if (prims.size() < primsPerPrim) {
                    final int pix = indexOf(defValue);
                    for (int s = prims.size(); s < primsPerPrim; s++)
                        prims.add(pix);
                }
            }

            /**
             * Pads the corners of faces after the last one that had values. An attribute that
             * never received any value stays empty, which finishElem treats as absent rather than
             * as all defaults.
             */
            public void finish (int primsPerPrim, T defValue) {
                if (prims.isEmpty())
                    return;
                matchSize(primsPerPrim, defValue);
            }

            public boolean isEmpty()
            { return this.prims.isEmpty(); }

            /**
             * Indexes are assigned as verts.size() at insertion, so the key order of the
             * LinkedHashMap matches the index numbers; finalizeGeom relies on this when it turns
             * keySet into arrays.
             */
            private Integer indexOf(T value) {
                Integer index = verts.get(value);
                if (index == null) {
                    index = verts.size();
                    verts.put(value, index);
                }
                return index;
            }
        }

        /**
         * Default UV of (0,0) used to pad corners of faces that lack a given UV set.
         */
        private static final Point2d s_uv0 = new Point2d();

        /**
         * Primitive type code passed to Mesh, and used for element meshes whose indices differ
         * from the vertex indices.
         */
        private final byte d_primType;
        private final PropsBuilder d_props = new PropsBuilder();
        private final VertBuilder<Point3d> d_verts = new VertBuilder<Point3d>();
        /**
         * UV builders by set name; a set first seen on a later face is padded back to the start
         * through matchSize.
         */
        private final Map<String,VertBuilder<Point2d>> d_uvs = new ListMap<>();
        private final VertBuilder<Vector3d> d_normals = new VertBuilder<>();
        /**
         * Crease flags per corner; missing flags default to TRUE.
         */
        private final VertBuilder<Boolean> d_creases = new VertBuilder<>();

        public MeshBuilder(byte primType)
        { d_primType = primType; }

        /**
         * pix is captured before the vertices are appended, so it is the corner count of all
         * earlier faces and serves as the padding target for each attribute. Values are copied one
         * by one into the builders, so callers may clear and reuse their lists afterwards.
         */
        public void addPrim(IPrimProps props, List<Point3d> verts, Map<String,List<Point2d>> uvSets, List<Vector3d> normals, List<Boolean> creases)
        {
            final int pix = d_verts.prims.size();
            assert !verts.isEmpty();
            d_verts.add(verts);
            d_normals.add(normals, pix, GeomConstants.VEC3D_ZPOS);
            d_creases.add(creases, pix, Boolean.TRUE);
            for (Map.Entry<String,List<Point2d>> e : uvSets.entrySet()) {
                d_uvs.computeIfAbsent(e.getKey(), k -> new VertBuilder<Point2d>()).add(e.getValue(), pix, s_uv0);
            }
            d_props.add(props);
        }

        public boolean isEmpty()
        { return d_verts.isEmpty(); }

        /**
         * Attributes are first padded to the full corner count. The mesh is then built from the
         * deduplicated vertices and passed through its own fixes, and each attribute goes through
         * finishElem with a fixer that repeats those corrections on the element indices. Normals
         * are generated when none were imported and creaseAngle is positive, optionally after
         * orientations are fixed. Creases are inferred from normals when none were imported.
         */
        public Rep finalizeGeom(boolean ccw, double creaseAngle, boolean fixOrients)
        {
            /* Build verts, face indices */
            final int primsPerPrim = d_verts.prims.size();
            d_normals.finish(primsPerPrim, GeomConstants.VEC3D_ZPOS);
            d_creases.finish(primsPerPrim, Boolean.TRUE);
            for (var me : d_uvs.entrySet())
                me.getValue().finish(primsPerPrim, s_uv0);
            // Key order equals index order, so indexes point straight into this array.
            final Point3d[] verts = theUtil.toArray(d_verts.verts.keySet(), Point3d.class);
            final int[] indexes = theUtil.toIntArray(d_verts.prims);
            /* Prep Mesh */
            var m = new Mesh(verts, indexes, d_primType);
            // The fixes come from the unfixed mesh and are reused below to correct element indices
            // and props the same way as the mesh.
            final var fixes = m.getFixes();
            m = fixes.fix(m);
            /* Finish elements and props, fix if necessary */
            final Map<String,IElemSource<Point2d>> uvSets = new ListMap<>();
            for (var me : d_uvs.entrySet()) {
                var coords = me.getValue();
                uvSets.put(me.getKey(), finishElem(m, new Elements.ElemProp<>(0, "UV", Point2d.class, Elements.NO_UV), coords.verts.keySet(), coords.prims, em->fixes.fixVertElements(em)));
            }
            IElemSource<Vector3d> normals = finishElem(m, Elements.NORMAL, d_normals.verts.keySet(), d_normals.prims, em -> fixes.fixVertElements(em));
            // Creases need no index correction unless the mesh was changed and creases were
            // supplied.
            Function<ElementMesh<Boolean>,ElementMesh<Boolean>> creaseFix = em->em;
            if (fixes.needsMeshCorrection() && !d_creases.isEmpty()) {
                // Edges created by the mesh fix get a FALSE flag. FALSE is registered here, before
                // finishElem reads the keySet, so the index handed to the fixer exists in the
                // element array.
                final int intVal = d_creases.verts.computeIfAbsent(Boolean.FALSE, k->d_creases.verts.size());
                creaseFix = em -> fixes.fixEdgeElements(em, i -> intVal);
            }
            final IElemSource<Boolean> creases = finishElem(m, Elements.CREASE, d_creases.verts.keySet(), d_creases.prims, creaseFix);
            PropsBuilder p = d_props;
            // Props are rebuilt only when the fix changed primitives; otherwise the accumulated
            // builder is used as is.
            if (fixes.needsPropFix()) {
                PropsBuilder pnew = new PropsBuilder();
                fixes.fixProps(p.iterator(), pnew::add);
                p = pnew;
            }
            IPropsSrc props = p.finalizeProps();
            IElemSource orients = ccw ? Elements.CCW : Elements.CW;
            // Normals are synthesized only when none were imported; a crease angle of zero or less
            // leaves them absent.
            if (normals == Elements.NO_NORMAL && creaseAngle > 0) {
                if (fixOrients)
                    orients = Elements.fixFaceOrients(m, orients, props);
                normals = Elements.generateNormals(m, orients, creaseAngle);
            }
            IElemSource<Boolean> crs = creases;
            if (d_creases.isEmpty()) {
                // Infer creases from normals
                IElemSource<Vector3d> ns = normals;
                if (ns == Elements.NO_NORMAL) {
                    // Generate hard edged creases from face geometry
                    ns = Elements.generateNormals(m, orients, creaseAngle);
                }
                crs = Elements.generateCreasesFromNormals(m, p, ns, orients);
            }
            /* Collect elements */
            IPropertySet elements = Elements.newElements();
            elements.setIfNotDefault(Elements.UV, uvSets);
            elements.setIfNotDefault(Elements.NORMAL, normals);
            elements.setIfNotDefault(Elements.CREASE, crs);
            elements.setIfNotDefault(Elements.ORIENT, orients);
            elements = Elements.finalizeElements(elements);
            // 7: all primitive kinds
            final int numPrims = m.getNumPrims(7);
            final IGeom g;
            // A single remaining primitive is returned on its own rather than as a one-face mesh.
            if (numPrims == 0) {
                return DisplayGeomBuilder.EMPTY_REP;
            } else if (numPrims == 1) {
                g = m.getPrimitive(0);
            } else {
                g = m;
            }
            return new Rep(g, elements, props);
        }

        /**
         * The attribute is used only when it has exactly one index per mesh corner. Otherwise a
         * warning is printed if it had values, and the property's default is returned. One
         * distinct value becomes a uniform element. If the attribute's index list is identical to
         * the vertex index list, the fixed mesh indices and primitive type are reused and no fixer
         * runs. Otherwise the attribute's own indices, laid out for the unfixed mesh, go through
         * fixer.
         */
        private <ElemT> IElemSource<ElemT> finishElem(Mesh m, Elements.ElemProp<ElemT> prop, Collection<ElemT> elems, List<Integer> prims, final Function<ElementMesh<ElemT>,ElementMesh<ElemT>> fixer) {
            if (d_verts.prims.size() == prims.size()) {
                if (elems.size() == 1) {
                    // Uniform
                    return new ElementUniform<>(elems.iterator().next());
                }
                ElemT[] ecoords = theUtil.toArray(elems, prop.type);
                final int[] is;
                final byte primType;
                // For example vertex prims [0,1,2,0,2,3] and normal prims [0,1,2,0,2,3] are equal,
                // so the normals follow the already fixed vertex indices one to one.
                if (d_verts.prims.equals(prims)) {
                    /* Match vert indices */
                    is = m.indices;
                    primType = m.primtype;
                } else {
                    is = theUtil.toIntArray(prims);
                    primType = d_primType;
                }
                ElementMesh<ElemT> em = new ElementMesh<ElemT>(ElementMesh.Mapping.PER_PRIM_VERTEX, ecoords, is, Mesh.getNumVertsPerElement(primType));
                if (is != m.indices) {
                    // Apply mesh corrections
                    em = fixer.apply(em);
                }
                // With as many indices as elements, the element mesh is rebuilt without an index
                // array, keeping mapping, elements and vertsPerPrim.
                if (em.indices.length == em.elements.length) {
                    /* Is PER_PRIM - shrink down elements size */
                    em = new ElementMesh<ElemT>(em.mapping, em.elements, em.vertsPerPrim);
                }
                return em.optimize(prop.type);
            } else {
                if (!elems.isEmpty())
                    System.err.println ("GeomImportHelper.MeshBuilder missing element coordinates for some faces.");
                return prop.defVal;
            }
        }
    }

    /**
     * Hands out face props and the import material for successive faces of one shell, starting
     * from the helper's current material and face props at construction. With no material indices
     * every face gets those. With one index every face gets that material. With several, the n-th
     * call uses materials[n], and calls past the end reuse the last entry after printing a
     * warning. Each call stores the updated props for the next one.
     */
    class FacePropSrc {
        private final int[] materials;
        private int d_ix;
        private GeomImportSession$Material d_imat;
        private IPrimProps.Face d_currProps;

        public FacePropSrc(int[] materials) {
            this.materials = materials;
            d_ix = 0;
            d_imat = d_currentImportMat;
            d_currProps = d_currentFaceProps;
        }

        public Pair<IPrimProps.Face,GeomImportSession$Material> next() {
            if (materials.length == 0) {
                return new Pair<>(d_currProps,d_imat);
            } else {
                final Pair<GeomImportSession$Material,IMaterial> m;
                if (materials.length == 1)
                    m = d_matMap.apply(materials[0]);
                else {
                    assert materials.length > 1;
                    int ix = d_ix++;
                    if (materials.length <= ix) {
                        System.err.printf("[%s, %s] material index %s out of bounds -> %s%n", "GeomImportHelper.FacePropSrc.next()", System.identityHashCode(this), d_ix, "re-using last available material");
                        ix = materials.length-1;
                    }
                    m = d_matMap.apply(materials[ix]);
                }
                d_imat = m.v1;
                d_currProps = setMaterial(d_currProps, m.v2);
                return new Pair<>(d_currProps,d_imat);
            }
        }
    }

    /**
     * Every unflattened point and vector passes through getExisting of this pool, and finish
     * optimizes the combined geometry against it.
     */
    private final IPointOptimizer d_pointPool;
    /**
     * Queried anew on each callback, so a transform change between callbacks affects only later
     * geometry.
     */
    private final Supplier<ITransform> d_transformSrc;
    /**
     * When set, finish wraps the combined face geometry in a SolidGeom.
     */
    private final boolean d_solid;
    /**
     * Maps a material index to the import material and the display material; used by
     * setCurrentMatl and FacePropSrc.
     */
    final IntFunction<Pair<GeomImportSession$Material,IMaterial>> d_matMap;
    /**
     * Enables both the orientation flip by imported normals in shellProc and orientation fixing
     * before normal generation in MeshBuilder.
     */
    private final boolean d_autoCorrectInvertedNormals;
    private final boolean d_importNormals;
    private final boolean d_importCreases;
    /**
     * Crease angle in radians, converted in the constructor.
     */
    private final double d_creaseAngle;
    private final melvotra.util.IPropertySet d_importProps;

    /**
     * Only decides textProc's return value; no text geometry is created either way.
     */
    public boolean ignoreText = false;

    /**
     * Current state applied to geometry added afterwards; setCurrentColor and setCurrentMatl
     * replace these objects rather than changing them.
     */
    GeomImportSession$Material d_currentImportMat;
    IPrimProps.Face d_currentFaceProps;
    private IPrimProps.Edge d_currentEdgeProps;
    private IPrimProps.Vertex d_currentVertexProps;
    private IPrimProps.GenericProps d_currentGenericProps;

    /**
     * addGeom routes geometry with faces here and everything else to d_nonFaceBuilder; shellProc
     * adds here directly, and finish merges both.
     */
    private final DisplayGeomBuilder d_faceBuilder;
    private final DisplayGeomBuilder d_nonFaceBuilder;
    /**
     * Pending polyline, kept back so a following polyline that starts at its last point can be
     * appended; null when nothing is pending.
     */
    private Point3d[] d_lastPolyline;

    /**
     * Import options are read once here, except RENAME_ABANDONED_UV_TO, which shellProc reads per
     * face. All current props start out white, and no import material is set until setCurrentMatl.
     */
    public GeomImportHelper(Supplier<ITransform> transformSrc, IPointOptimizer pointPool, boolean solid, IntFunction<Pair<GeomImportSession$Material,IMaterial>> matMap, final melvotra.util.IPropertySet importProps) {
        d_pointPool = pointPool;
        d_transformSrc = transformSrc;
        d_solid = solid;
        d_matMap = matMap;

        d_importProps = importProps;
        d_autoCorrectInvertedNormals = importProps.get(IGeomImportSession.AUTO_CORRECT_NORMALS);
        d_importNormals = importProps.get(IGeomImportSession.IMPORT_NORMALS);
        d_importCreases = importProps.get(IGeomImportSession.IMPORT_CREASES);
        d_creaseAngle = importProps.get(IGeomImportSession.CREASE_ANGLE).get(SI.RADIAN);

        d_faceBuilder = new DisplayGeomBuilder();
        d_nonFaceBuilder = new DisplayGeomBuilder();
        d_lastPolyline = null;
        d_currentImportMat = null;
        d_currentFaceProps = new IPrimProps.Face(Color.WHITE, null, 0);
        d_currentEdgeProps = new IPrimProps.Edge(Color.WHITE, 1.0, IPrimProps.DEF_STIPPLE, 0);
        d_currentVertexProps = new IPrimProps.Vertex(Color.WHITE, 1.0);
        d_currentGenericProps = new IPrimProps.GenericProps(Color.WHITE, null, 1.0, 255, 1.0, 0);
    }

    /**
     * Applies the color to all four kinds of current props; each is replaced only if its color
     * differs.
     */
    public void setCurrentColor (Color color) {
        d_currentFaceProps = setColor(d_currentFaceProps, color);
        d_currentEdgeProps = setColor(d_currentEdgeProps, color);
        d_currentVertexProps = setColor(d_currentVertexProps, color);
        d_currentGenericProps = setColor(d_currentGenericProps, color);
    }

    /**
     * Updates the import material and the face and generic props; edge and vertex props keep their
     * material.
     */
    public void setCurrentMatl (final int index) {
        final var m = d_matMap.apply(index);
        d_currentImportMat = m.v1;
        d_currentFaceProps = setMaterial(d_currentFaceProps, m.v2);
        d_currentGenericProps = setMaterial(d_currentGenericProps, m.v2);
    }

    /**
     * Returns p itself when the color already matches, so repeated calls keep the same props
     * object.
     */
    private static <T extends IPrimProps> T setColor(T p, Color color) {
        if (!Objects.equals(p.getColor(), color))
            return (T)p.setColor(color);
        return p;
    }

    static <T extends IPrimProps> T setMaterial(T p, IMaterial material) {
        if (!Objects.equals(p.getMaterial(), material))
            return (T)p.setMaterial(material);
        return p;
    }

    /**
     * Groups coordVals into triples, creates each tuple through its no-argument constructor and
     * maps it through the transformer of inverted: a Point3d as a point, a Vector3d as a direction
     * that is then normalized. For example [1,2,3,4,5,6] gives (1,2,3) and (4,5,6) before
     * transformation, and an empty array gives an empty result.
     */
    private <T extends Tuple3d> T[] unflatten3d(TransformInfo inverted, double[] coordVals, Class<T> type) {
        final ITransform.ITransformer xform = inverted.getTransformer();
        @SuppressWarnings({"unchecked"})
        final T[] vals = (T[]) Array.newInstance(type, coordVals.length / 3);
        for (int i=0; i<coordVals.length; i+=3) {
            final int vix = i/3;
            final T tup;
            try {
                tup = type.getDeclaredConstructor().newInstance();
            } catch (Throwable e) {
                assert false;
                throw new RuntimeException(e);
            }
            tup.x = coordVals[i];
            tup.y = coordVals[i+1];
            tup.z = coordVals[i+2];
            if (tup instanceof Vector3d) {
                final Vector3d v = (Vector3d) tup;
                xform.transform(v);
                Util3D.safeNormalize (v, 0.0);  // for Vector result
            } else if (tup instanceof Point3d) {
                xform.transform((Point3d)tup);
            }
            vals[vix] = d_pointPool.getExisting(tup);
        }
        return vals;
    }

    /**
     * Pairs the whole array into 2D points; UVs are not transformed.
     */
    private Point2d[] unflatten2d(double[] coordVals) {
        return unflatten2d(coordVals, 0, coordVals.length);
    }

    /**
     * Reads len values starting at pos; for example pos 2 and len 4 over [a,b,c,d,e,f] give (c,d)
     * and (e,f).
     */
    private Point2d[] unflatten2d(double[] coordVals, int pos, int len) {
        final Point2d[] vals = new Point2d[len/2];
        for (int i=0; i<len; i+=2) {
            final int vix = i/2;
            final var v = new Point2d(coordVals[pos+i], coordVals[pos+i+1]);
            /* Optimize vals */
            vals[vix] = d_pointPool.getExisting(v);
        }
        return vals;
    }

    private static boolean isEmpty(IGeom g)
    { return GeomUtil.isEmpty(g); }

    /**
     * Adds g with no per-face elements.
     */
    protected void addGeom(IGeom g)
    { addGeom(g, p->Elements.NONE); }

    /**
     * Geometry with faces goes to the face builder with the current face props and the elements
     * propFactory makes from them. Otherwise it goes to the non-face builder with edge props when
     * all primitives are edges, vertex props when all are vertices, and generic props for a mix.
     * Empty geometry is dropped, so propFactory is never called for it.
     */
    protected void addGeom(IGeom g, final Function<IPrimProps,IPropertySet> propFactory) {
        if (isEmpty(g))
            return;
        // Primitive kinds: 1 face, 2 edge, 4 vertex, 7 all
        final int numPrims = g.getNumPrims(7);
        final int numFacePrims = g.getNumPrims(1);
        if (numFacePrims > 0) {
            assert numFacePrims == numPrims;
            d_faceBuilder.add(g, new UniformProps(d_currentFaceProps), propFactory.apply(d_currentFaceProps));
        } else {
            assert numFacePrims == 0;
            final IPrimProps.AProps p;
            if (numPrims == g.getNumPrims(2)) {
                p = d_currentEdgeProps;
            } else if (numPrims == g.getNumPrims(4)) {
                p = d_currentVertexProps;
            } else
                p = d_currentGenericProps;
            d_nonFaceBuilder.add(g, new UniformProps(p), Elements.NONE);
        }
    }

    /**
     * Fetched per call rather than cached, so each callback sees the transform in effect at that
     * moment.
     */
    private TransformInfo getTransformInfo() {
        final var xf = d_transformSrc.get();
        return xf.getInfo();
    }

    /**
     * A transform with negative scale mirrors the geometry, so vertex and UV order are both
     * reversed to keep the winding and keep each UV paired with its vertex. UVs are attached only
     * when the current face props carry a material and UVs were given, and the same per-vertex
     * element is registered under each UV set name of that material.
     */
    public void polygonOut (double[] coordVals, double[] uvValues, double[] normalVals) {
        assert (coordVals.length % 3) == 0;
        assert normalVals.length == 0 || normalVals.length == 3;
        final var inverted = getTransformInfo();
        final Point3d[] coords = unflatten3d(inverted, coordVals, Point3d.class);
        final Point2d[] uvCoords = (uvValues != null) ? unflatten2d(uvValues) : new Point2d[0];
        if (inverted.hasNegativeScale()) {
            theUtil.reverse(coords);
            theUtil.reverse(uvCoords);
        }
        
        final IPolygon p = PolyUtil.newPoly(coords);
        addGeom(p, props -> {
            IPropertySet elems = Elements.newElements();
            elems.setIfNotDefault(Elements.ORIENT, Elements.CCW);
            final IMaterial mat = props.getMaterial();
            if (mat != null && uvCoords.length > 0) {
                final ElementPoly<Point2d> elem = new ElementPoly<>(uvCoords);
                final Set<String> uvNames = mat.getAttributes().getUVSets();
                final ListMap<String,IElemSource<Point2d>> sets = new ListMap<>();
                for (String name : uvNames)
                    sets.put(name, elem);
                elems.setIfNotDefault(Elements.UV, sets);
            }
            return Elements.finalizeElements(elems);
        });
    }

    /**
     * Needs at least two xyz points. When the first new point equals the last pending point, the
     * new points are appended without repeating the shared one; otherwise the pending polyline is
     * emitted and the new points become pending. For example pending [A,B] and new [B,C,D] give
     * [A,B,C,D], length 2+3-1=4.
     */
    public void polylineOut (double[] coordVals) {
        assert 6 <= coordVals.length;
        assert 0 == (coordVals.length % 3);
        final var inverted = getTransformInfo();
        final Point3d[] coords = unflatten3d(inverted, coordVals, Point3d.class);
        if (d_lastPolyline == null || !d_lastPolyline[d_lastPolyline.length-1].equals(coords[0])) {
            if (d_lastPolyline != null)
                finishPolyline(d_lastPolyline);
            d_lastPolyline = coords;
        } else {
            assert 2 <= d_lastPolyline.length;
            final int newlen = d_lastPolyline.length+coords.length-1;
            Point3d[] newPnts = new Point3d[newlen];
            System.arraycopy(d_lastPolyline, 0, newPnts, 0, d_lastPolyline.length);
            System.arraycopy(coords, 1, newPnts, d_lastPolyline.length, coords.length-1);
            d_lastPolyline = newPnts;
        }
    }

    /**
     * Two points become a single line segment, longer runs a polyline.
     */
    private void finishPolyline(Point3d[] pnts) {
        final IGeom g = (pnts.length == 2) ? new LineSeg(pnts[0], pnts[1]) : new PolyLine(pnts);
        addGeom(g);
    }

    /**
     * Maps a face number, the position in the face index array and the running corner count to an
     * index into an attribute's value array.
     */
    static interface IElementIx {
        int apply(int faceIx, int indexIxWithinFace, int faceCornerIx);
    }

    /**
     * ALL_SAME always picks value 0. PER_FACE picks optIndices[face], or the face number itself
     * without indices. PER_INDEX picks optIndices at the position in the face index array, which
     * also counts the per-face count slots, or the running corner number without indices. Any
     * other mapping yields null, which shellProc treats as no values for the attribute.
     */
    private static IElementIx getElementIxes(IImportSession.MeshElementMapping mapping, int[] optIndices) {
        switch (mapping) {
            case ALL_SAME:
                return (fix,indexix,faceCornerIx) -> 0;
            case PER_FACE:
                if (optIndices.length > 0)
                    return (fix,indexix,faceCornerIx) -> optIndices[fix];
                else
                    return (fix,indexix,faceCornerIx) -> fix;
            case PER_INDEX:
                if (optIndices.length > 0)
                    return (fix,indexix,faceCornerIx) -> optIndices[indexix];
                else
                    return (fix,indexix,faceCornerIx) -> faceCornerIx;
            default:
                return null;
        }
    }

    /**
     * Each face in faceIndexes is a vertex count followed by that many coordinate indices, and a
     * negative count continues the same face with another loop. Per-corner UVs, normals and crease
     * flags are gathered along the way. Faces with a zero-length normal are skipped, triangles and
     * quads go to MeshBuilders, and other polygons become separate Reps. After all faces the
     * orientation may be flipped, and everything is combined into a single Rep on the face
     * builder.
     */
    public void shellProc (FaceOrient orient,
                           double[] coordVals, int[] faceIndexes,
                           double[] uvValues, String[] uvNames, int[] uvIndexes, MeshElementMapping uvMapping,
                           double[] otherVals, int[] otherIndexes, MeshElementMapping normalMapping,
                           double[] normalVals, int[] normalIndexes, MeshElementMapping creaseMapping,
                           boolean[] creaseVals, int[] creaseIndexes,
                           int[] materialIx) {
        assert (coordVals.length % 3) == 0;
        assert (uvValues.length % 2) == 0;
        assert faceIndexes != null;
        assert uvIndexes != null;
        // UV indexes hold one block per UV name, each as long as faceIndexes and aligned with it
        // position by position.
        assert uvIndexes.length == 0 || uvIndexes.length == uvNames.length*faceIndexes.length;

        // Disabled options become the NONE mapping, for which getElementIxes returns null, so
        // those values are never read.
        if (!d_importNormals)
            normalMapping = MeshElementMapping.NONE;

        if (!d_importCreases)
            creaseMapping = MeshElementMapping.NONE;

        final var inverted = getTransformInfo();
        final Point3d[] coords = unflatten3d(inverted, coordVals, Point3d.class);

        final Map<String,int[]> uvSetIndexes = new ListMap<>();
        for (int i=0; i<uvNames.length; i++) {
            // putIfAbsent keeps the first block when a UV name repeats; for example two names and
            // faceIndexes of length 5 give blocks [0,5) and [5,10).
            uvSetIndexes.putIfAbsent(uvNames[i], Arrays.copyOfRange(uvIndexes, i*faceIndexes.length, (i+1)*faceIndexes.length));
        }

        final Point2d[] uvCoords = (uvValues.length > 0) ? unflatten2d(uvValues) : null;

        // Normals get the same transform as directions; with no normal values the array is empty.
        final Vector3d[] normalVecs = unflatten3d(inverted, normalVals, Vector3d.class);
        final IElementIx normalGetter = getElementIxes(normalMapping, normalIndexes);
        final IElementIx creaseGetter = getElementIxes(creaseMapping, creaseIndexes);

        final List<Point3d> verts = new ArrayList<>();
        final List<Integer> prims = new ArrayList<>();
        final Map<String,List<Point2d>> uvs = new LinkedHashMap<>();
        for (final String k : uvSetIndexes.keySet()) {
            uvs.put(k, new ArrayList<>());
        }
        final Map<String,List<Point2d>> facesUvs = new LinkedHashMap<>();  // Pull-ups from 'uvs' that actually apply to current face
        // Caches each material's UV set names, keyed by identity, so getUVSets is asked once per
        // material per shell.
        final Map<IMaterial,Set<String>> matUVNames = new IdentityHashMap<>();

        final List<Vector3d>  normals = new ArrayList<>();
        final List<Boolean> creases = new ArrayList<>();

        MeshBuilder tri = new MeshBuilder((byte)2);
        MeshBuilder quad = new MeshBuilder((byte)3);
        final List<Rep> nonTriQuadReps = new ArrayList<>();

        final FacePropSrc mmap = new FacePropSrc(materialIx);
        // A mirroring transform reverses the apparent winding, so the declared orientation is
        // inverted.
        boolean facesCCW = (orient == FaceOrient.CCW);
        if (inverted.hasNegativeScale()) {
            facesCCW = !facesCCW;
        }

        int above180degFaces = 0;
        int importedFaces = 0;
        // fix counts finished faces, pos walks faceIndexes, and coix counts corners across all
        // faces.
        for (int fix=0, pos=0, coix=0; pos < faceIndexes.length; ) {
            /* A negative vertex count continues the current face with another loop */
            final int numFaceVerts = faceIndexes[pos++];
            assert verts.isEmpty() || numFaceVerts < 0;
            final int numVerts = Math.abs(numFaceVerts);
            // Records where this loop starts in verts, giving PolyUtil.newPoly the loop offsets
            // for faces with holes.
            prims.add(verts.size());
            for (int k=0; k<numVerts; k++) {
                int ix = pos+k;
                verts.add(coords[faceIndexes[ix]]);
                if (uvCoords != null) {
                    for (final Map.Entry<String, int[]> sub : uvSetIndexes.entrySet()) {
                        // The UV index is read at the same position as the vertex index, ix, not
                        // at the corner number.
                        final int uvix = sub.getValue()[ix];
                        uvs.get(sub.getKey()).add(uvCoords[uvix]);
                    }
                }
                if (normalGetter != null) {
                    final int nix = normalGetter.apply(fix, ix, coix);
                    normals.add(normalVecs[nix]);
                }
                if (creaseGetter != null) {
                    final int nix = creaseGetter.apply(fix, ix, coix);
                    creases.add(creaseVals[nix]);
                }
                coix++;
            }
            pos += numVerts;
            // The face ends when the array is exhausted or the next count is positive, meaning it
            // starts a new face.
            if (faceIndexes.length <= pos || 0 < faceIndexes[pos]) {
                /* Finish face */
                final IPolygon poly = PolyUtil.newPoly(theUtil.toArray(verts, Point3d.class), theUtil.toIntArray(prims));
                // The material source advances for every face, including faces dropped below, so
                // material indices stay aligned with face order.
                final var mi = mmap.next();
                final Vector3d nx = poly.getNormal(facesCCW);
                // Dropped faces still have their gathered values cleared below, and fix still
                // advances.
                if (nx.lengthSquared() > 0) {
                    importedFaces++;
                    facesUvs.clear();
                    facesUvs.putAll(uvs);
                    // Ensures every UV set name the material expects is present, substituting the
                    // first imported set for any missing one. For example with imported set "a"
                    // and material sets {"b"}, the face gets "b" holding the values of "a", and
                    // "a" is removed. When the material expects no sets and RENAME_ABANDONED_UV_TO
                    // is set, the first set is kept under that name instead.
                    if (mi.v1.material != null && !uvs.isEmpty()) {
                        /* Make sure mapping is applied - even if by substitution */
                        boolean added = false;
                        final var mainset = uvs.entrySet().iterator().next();
                        final var uvset = matUVNames.computeIfAbsent(mi.v1.material, m-> mi.v1.material.getAttributes().getUVSets());
                        for (String name : uvset) {
                            added |= (null == facesUvs.putIfAbsent(name, mainset.getValue()));
                        }
                        if (added && !uvset.contains(mainset.getKey()))
                            facesUvs.remove(mainset.getKey());  // Used main set in place of needed different set
                        if (uvset.isEmpty()) {
                            final String rename = d_importProps.get(IGeomImportSession.RENAME_ABANDONED_UV_TO);
                            if (rename != null) {
                                facesUvs.remove(mainset.getKey());
                                facesUvs.put(rename, mainset.getValue());
                            }
                        }
                    }
                    // Counts faces whose imported normals all point against the geometric normal,
                    // for the orientation check after the loop.
                    if (d_autoCorrectInvertedNormals && !normals.isEmpty()) {
                        if (normals.stream().allMatch(n -> n.dot(nx) < 0)) {
                            /* All normals flipped -> good indicator that we just read the face orientation flipped. */
                            ++above180degFaces;
                        }
                    }
                    // The builders copy the values, so the lists can be cleared for the next face.
                    if (poly instanceof Triangle) {
                        tri.addPrim(mi.v1, verts, facesUvs, normals, creases);
                    } else if (poly instanceof Quad) {
                        quad.addPrim(mi.v1, verts, facesUvs, normals, creases);
                    } else {
                        // Other polygons get their own elements, marked CCW here and switched to
                        // CW after the loop if the final orientation calls for it.
                        IPropertySet elems = Elements.newElements();
                        elems.setIfNotDefault(Elements.NORMAL, finalizePolyElems(Elements.NORMAL, normals));
                        elems.setIfNotDefault(Elements.CREASE, finalizePolyElems(Elements.CREASE, creases));
                        elems.setIfNotDefault(Elements.ORIENT, Elements.CCW);
                        final Map<String,IElemSource<Point2d>> uvSetEnum = new ListMap<>();
                        for (final var uvSet: facesUvs.entrySet()) {
                            uvSetEnum.put(uvSet.getKey(), finalizePolyElems(Point2d.class, Elements.NO_UV, uvSet.getValue()));
                        }
                        elems.setIfNotDefault(Elements.UV, uvSetEnum);
                        elems = Elements.finalizeElements(elems);
                        final IGeom g = poly;
                        final IPrimProps props = mi.v1;
                        nonTriQuadReps.add(new Rep(g, elems, new UniformProps(props)));
                    }
                }
                verts.clear();
                prims.clear();
                for (final var e : uvs.values())
                    e.clear();
                normals.clear();
                creases.clear();
                fix++;
            }
        }
        if (above180degFaces == importedFaces) {
            /* All faces were flipped over at >= 180 degree orientation... assume correct orientation. */
            facesCCW = !facesCCW;
        }
        final DisplayGeomBuilder nonTriQuads = new DisplayGeomBuilder();
        for (final Rep rep : nonTriQuadReps) {
            // The final orientation is known only now, so the ORIENT element of standalone
            // polygons is replaced on a mutable copy.
            if (!facesCCW) {
                IPropertySet nel = Elements.makeMutable(rep.elements);
                nel.setIfNotDefault(Elements.ORIENT, Elements.CW);
                nel = Elements.finalizeElements(nel);
                Rep nuRep = new Rep(rep.geom, nel, rep.props);
                nonTriQuads.add(nuRep);
            } else
                nonTriQuads.add(rep);
        }
        // MeshBuilders receive the final orientation at finalization, so their output needs no
        // rewrite.
        if (!tri.isEmpty())
            nonTriQuads.add(tri.finalizeGeom(facesCCW, d_creaseAngle, d_autoCorrectInvertedNormals));
        if (!quad.isEmpty())
            nonTriQuads.add(quad.finalizeGeom(facesCCW, d_creaseAngle, d_autoCorrectInvertedNormals));
        // All parts of the shell are merged into one Rep before it joins the helper's face
        // geometry.
        Rep rep = nonTriQuads.finish();
        d_faceBuilder.add(rep);
    }

    private <ElemT> IElemSource<ElemT> finalizePolyElems(ElemProp<ElemT> prop, List<ElemT> elems) {
        return finalizePolyElems(prop.type, prop.defVal, elems);
    }

    /**
     * Empty gives the default, all-equal values a uniform element, and anything else a per-corner
     * element in list order.
     */
    private <ElemT> IElemSource<ElemT> finalizePolyElems(Class<ElemT> type, IElemSource<ElemT> defVal, List<ElemT> elems) {
        if (elems.isEmpty())
            return defVal;
        if (elems.size() == 1)
            return new ElementUniform<>(elems.get(0));
        if (isUniform(elems))
            return new ElementUniform<>(elems.get(0));
        return new ElementPoly<>(theUtil.toArray(elems, type));
    }

    private static <T> boolean isUniform(List<T> vals) {
        if (vals.isEmpty())
            return true;
        final T val = vals.get(0);
        final int len = vals.size();
        for (int i=1; i<len; i++) {
            if (!Objects.equals(val, vals.get(i)))
                return false;
        }
        return true;
    }

    /**
     * Imports an mSize by nSize grid of vertices stored row by row (vertex m*nSize+n) as one quad
     * per cell, in shellProc's face index format. Each quad lists top-left, the vertex below,
     * below-right, then the one to the right. For mSize 2 and nSize 3 there are two cells, and the
     * first is 4, 0, 3, 4, 1.
     */
    public void meshProc (FaceOrient orient,
                          int mSize, int nSize,
                          double[] coordVals, boolean[] creases) {
        final int[] faceIndexes = new int[(mSize-1)*(nSize-1)*5];
        for (int i=0, m=0; m<mSize-1; ++m) {
            for (int n=0; n<nSize-1; ++n) {
                final int tl = m*nSize + n;
                faceIndexes[i++] = 4;
                faceIndexes[i++] = tl;
                faceIndexes[i++] = tl+nSize;
                faceIndexes[i++] = tl+nSize+1;
                faceIndexes[i++] = tl+1;
            }
        }
        MeshElementMapping creaseMapping = MeshElementMapping.NONE;
        boolean[] creaseVals = new boolean[0];
        int[] creaseIndexes = new int[0];
        // creases lists first the (nSize-1)*mSize edges along the rows, then the (mSize-1)*nSize
        // edges along the columns. Each corner gets the flag of the edge leaving it in the quad's
        // corner order. The slot holding 4 matches the count slot of faceIndexes and is never
        // looked up, since only vertex positions serve as indexes.
        if (creases.length > 0) {
            /* Crease indexes select from the values { false, true } */
            creaseVals = new boolean[] { false, true };
            creaseMapping = MeshElementMapping.PER_INDEX;
            creaseIndexes = new int[faceIndexes.length];
            for (int i=0, m=0; m<mSize-1; ++m) {
                for (int n=0; n<nSize-1; ++n) {
                    final int ix = m*(nSize-1) + n;
                    final int eix = (nSize-1)*mSize + n*(mSize-1) + m;
                    creaseIndexes[i++] = 4;
                    creaseIndexes[i++] = creases[eix] ? 1 : 0;
                    creaseIndexes[i++] = creases[ix+(nSize-1)] ? 1 : 0;
                    creaseIndexes[i++] = creases[eix+(mSize-1)] ? 1 : 0;
                    creaseIndexes[i++] = creases[ix] ? 1 : 0;
                }
            }
        }
        // Only coordinates and creases are passed; there are no UVs, normals or materials.
        shellProc(orient, coordVals, faceIndexes,
                new double[0], new String[0], new int[0], IImportSession.MeshElementMapping.NONE,
                new double[0], new int[0], IImportSession.MeshElementMapping.NONE,
                new double[0], new int[0], creaseMapping,
                creaseVals, creaseIndexes, new int[0]);
    }

    /**
     * The circle is centred at location in the plane through the origin with the given normal;
     * location is applied as a translation after the plane's local-to-world mapping. Returns false
     * without adding anything when the extrusion is non-zero.
     */
    public boolean circleProc(double[] location, double radius, double[] normal, double[] extrusionVector) {
        if (!isNullExtrusion(extrusionVector))
            return false;
        final Plane3d pl = new Plane3d(normal[0], normal[1], normal[2], 0);
        final var p2World = getLWXform(location, null, pl);
        final var shape = ShapeUtil.newCircle(radius);
        final var g = new ShapeGeom(shape, p2World);
        addGeom(g);
        return true;
    }

    /**
     * Returns false, adding nothing, for any width, empty points, or non-zero vAddType or wlType.
     * The shape lies in the plane built from the normal with -elevation as its last coefficient.
     * It is mapped by that plane's local-to-world matrix, then xformMatrix if given, then the
     * current transform.
     */
    public boolean plineProc (double elevation, double[] points,
                              double[] bulges, double[] startWidth, int[] vFlags,
                              double constantWidth, double[] normalVector,
                              boolean doEnclosed, double[] xformMatrix,
                              int vAddType, int wlType) {
        if (constantWidth != 0)
            return false;
        if (points.length == 0)
            return false;
        if (vAddType != 0)
            return false;
        if (wlType != 0)
            return false;
        for (double v : startWidth) {
            if (v != 0)
                return false;
        }
        assert bulges.length == points.length/2;
        assert startWidth.length == 0 || startWidth.length/2 == points.length/2;
        assert vFlags.length == points.length/2;
        final Point2d[] pnts = new Point2d[points.length/2];
        for (int i=0; i<pnts.length; i++) {
            final double x = points[i*2];
            final double y = points[i*2+1];
            pnts[i] = new Point2d(x,y);
        }

        final ShapeUtil.PolyLineBuilder b = new ShapeUtil.PolyLineBuilder();
        for (int i=0; i<pnts.length; i++) {
            final var cur = pnts[i];
            if (i==0)
                b.moveTo(cur);
            final var next = pnts[(i+1) % pnts.length];
            // The last point connects back to the first only when doEnclosed is set and the two
            // points differ.
            if (i == pnts.length-1 && (!doEnclosed || cur.equals(next)))
                continue;
            // Flag 0 draws a straight segment and 1 a bulge with this vertex's bulge value; other
            // flags emit no segment from this vertex.
            switch (vFlags[i]) {
                case 0:
                    b.lineTo(next);
                    break;
                case 1:
                    b.bulgeTo(next, bulges[i]);
                    break;
                default:
                    break;
            }
        }
        final Path2D.Double shape = b.getPath();
        final Plane3d pl = new Plane3d(normalVector[0], normalVector[1], normalVector[2], -elevation);

        /* Build local to world */
        Matrix4d m = d_transformSrc.get().toMatrix(true);
        if (xformMatrix != null)
            m.mul(new Matrix4d(xformMatrix));
        final Matrix4d l2w = CadImporterUtil.getLocalToWorldXform(pl);
        m.mul(l2w);
        final var g = new ShapeGeom(shape, m);
        addGeom(g);
        return true;
    }

    /**
     * An empty vector also counts as no extrusion.
     */
    private static boolean isNullExtrusion(double[] extrusionVector) {
        for (double v : extrusionVector) {
            if (v != 0)
                return false;
        }
        return true;
    }

    /**
     * Only prints the insertion data; nothing is added to the geometry.
     */
    public void metafileProc (double[] insertLocation, double[] unitizedScale, double[] unitizedRotation) {
        System.out.printf("Origin: %s%n", Arrays.toString(insertLocation));
        System.out.printf("U: %s%n", Arrays.toString(unitizedScale));
        System.out.printf("V: %s%n", Arrays.toString(unitizedRotation));
    }

    private Matrix4d getLWXform(double[] location, double[] xformMatrix, Plane3d pl) {
        final var l2w = CadImporterUtil.getLocalToWorldXform(pl);
        return getLWXform(location, xformMatrix, l2w);
    }

    /**
     * Composes current transform, translation to location, xformMatrix and l2w in that order;
     * either optional part is skipped when null.
     */
    private Matrix4d getLWXform(double[] location, double[] xformMatrix, Matrix4d l2w) {
        /* Build local to world */
        Matrix4d m = d_transformSrc.get().toMatrix(true);
        if (location != null)
            m.mul(Util.translateMat(location[0], location[1], location[2]));
        if (xformMatrix != null)
            m.mul(new Matrix4d(xformMatrix));
        m.mul(l2w);
        return m;
    }

    /**
     * Handles entity type 0 with no extrusion, otherwise returns false. The start angle is
     * measured about the plane normal, from the plane's local x axis as mapped by l2w to
     * unitizedRotation. The arc spans deltaRotation from there, centred at the local origin and
     * placed at centerLocation by getLWXform.
     */
    public boolean circularArcProc (double[] centerLocation, double radius,
                                    double[] normalVector, double[] unitizedRotation,
                                    double deltaRotation, int entityType,
                                    double[] extrusionVector) {
        if (entityType != 0)
            return  false;
        if (!isNullExtrusion(extrusionVector))
            return false;
        final Plane3d pl = new Plane3d(normalVector[0], normalVector[1], normalVector[2], 0);
        final var l2w = CadImporterUtil.getLocalToWorldXform(pl);
        final var p2world = getLWXform(centerLocation, null, l2w);
        final var xform = new Vector3d(unitizedRotation);
        final double angleOffset = Util3D.angle0To2PI(Util3D.xform(l2w, GeomConstants.VEC3D_XPOS), xform, pl.getNormal());
        final var shape = ShapeUtil.newCircularArc(0, 0, radius, angleOffset, angleOffset+deltaRotation, true);
        final var g = new ShapeGeom(shape, p2world);
        addGeom(g);
        return true;
    }

    /**
     * Axis-based arcs are not converted; this always returns false after printing a message.
     */
    public boolean circularArcProc (double[] centerLocation, double[] axisStart, double[] axisEnd,
                                    int entityType,
                                    double[] extrusionVector) {
        System.out.println("circularArcProc() - simplifying");
        return false;
    }

    /**
     * Handles arc type 0 with no extrusion and no projection vector, otherwise returns false. The
     * matrix columns map the local x, y and z axes to unitizedMinor, unitizedMajor and
     * unitizedNormal, and the frame is placed at centerLocation. Both radii are doubled for
     * ShapeUtil.newArc.
     */
    public boolean ellipticalArcProc (double[] centerLocation, double[] unitizedMinor, double majorRadius,
                                      double[] unitizedMajor, double minorRadius,
                                      double[] unitizedNormal,
                                      double deltaRotation, double startRotation,
                                      double[] projectionVector, int arcType, double[] extrusionVector) {
        if (arcType != 0 || !isNullExtrusion(extrusionVector))
            return  false;
        if (projectionVector.length > 0)
            return false;
        final var l2w = getLWXform(centerLocation, null, new Matrix4d(
                unitizedMinor[0], unitizedMajor[0], unitizedNormal[0], 0,
                unitizedMinor[1], unitizedMajor[1], unitizedNormal[1], 0,
                unitizedMinor[2], unitizedMajor[2], unitizedNormal[2], 0,
                0, 0, 0, 1));
        final var shape = ShapeUtil.newArc(0, 0, majorRadius * 2, minorRadius * 2, deltaRotation, startRotation, true);
        final var g = new ShapeGeom(shape, l2w);
        addGeom(g);
        return true;
    }

    /**
     * Never creates text geometry. It returns ignoreText, so the result is true only when text is
     * set to be ignored, after printing the label.
     */
    public boolean textProc (double[] argLocation, double[] unitizedRotation,
                             double[] normalVector,
                             String label, boolean fakeBoldness,
                             int justification,
                             double[] scaleVector) {
        if (ignoreText) {
            System.out.println("textProc() - ignoring: " + label);
        }
        return ignoreText;
    }

    /**
     * Emits any pending polyline, wraps non-empty face geometry in SolidGeom when d_solid is set,
     * merges face and non-face Reps, and optimizes the merged geometry with the point pool.
     * Returns EMPTY_REP when no primitives remain, and the merged Rep itself when optimization
     * returned the same geometry object.
     */
    public Rep finish() {
        if (d_lastPolyline != null)
            finishPolyline(d_lastPolyline);
        Rep fr = d_faceBuilder.finish();
        if (d_solid && fr != DisplayGeomBuilder.EMPTY_REP)
            fr = new Rep(new SolidGeom(fr.geom), fr.elements, fr.props);
        Rep nfr = d_nonFaceBuilder.finish();
        Rep r = DisplayGeomBuilder.merge(Arrays.asList(fr,nfr));
        IGeom g = r.geom.optimize(d_pointPool);
        if (g.getNumPrims(7) == 0)
            return DisplayGeomBuilder.EMPTY_REP;
        if (g == r.geom)
            return r;
        return new Rep(g, r.elements, r.props);
    }
}
