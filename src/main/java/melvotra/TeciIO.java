/*
 * Adapts objects read from streams written by older format versions so that they fit the current
 * classes. The constructor records the stream's version and registers old class names in a
 * LegacyDictionary, tagged with the version from which each legacy class applies. resolveClass
 * maps a stream class descriptor to a class: first two hard-coded overrides keyed on name and
 * serial UID, then a serial UID rewrite, then the dictionary. resolveObject rewrites decoded
 * objects by version: pre-4 NGons, pre-7 Quads, pre-16 material alpha, pre-17 BIMType and pre-19
 * inverted boxes in node trees; UnitDouble units are swapped at every version.
 */
package melvotra;

import java.awt.Color;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import melvotra.geometry.objs.AABoxGeom;
import melvotra.geometry.objs.GeneralPoly;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IProxyGeom;
import melvotra.geometry.objs.NGon;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.objs.Quad;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.io.LegacyDictionary;
import melvotra.legacy.v1.util.LinkedIdentityHashMap;
import melvotra.legacy.v1.util.LinkedIdentityHashSet;
import melvotra.legacy.v1.util.ListSet;
import melvotra.legacy.v1.util.theHashMap;
import melvotra.legacy.v1.util.theHashSet;
import melvotra.legacy.v1.util.theLinkedHashMap;
import melvotra.legacy.v1.util.theLinkedHashSet;
import melvotra.legacy.v10.scene3d.geom.DefMaterial;
import melvotra.legacy.v11.scene3d.nativebuffered.CameraRecord;
import melvotra.legacy.v12.util.AcceptAllFilter;
import melvotra.legacy.v12.util.AcceptNoneFilter;
import melvotra.legacy.v12.util.Filters$CachedFilter;
import melvotra.legacy.v12.util.Filters$CompoundFilter;
import melvotra.legacy.v12.util.Filters$InvertFilter;
import melvotra.legacy.v12.util.Filters$Logic;
import melvotra.legacy.v12.util.Filters$MultiCompoundFilter;
import melvotra.legacy.v13.geometry.objs.AProxyGeom;
import melvotra.legacy.v13.geometry.objs.GeomGroup;
import melvotra.legacy.v13.geometry.objs.ShapeGeom;
import melvotra.legacy.v13.geometry.objs.SolidGeom;
import melvotra.legacy.v13.geometry.objs.TransformedGeom;
import melvotra.legacy.v13.scene3d.geom.IUVPrim;
import melvotra.legacy.v13.scene3d.geom.MatAttrs;
import melvotra.legacy.v13.scene3d.geom.UVEmpty;
import melvotra.legacy.v13.scene3d.geom.UVFlattened;
import melvotra.legacy.v13.scene3d.geom.UVGroup;
import melvotra.legacy.v13.scene3d.geom.UVMesh;
import melvotra.legacy.v13.scene3d.geom.UVPoly;
import melvotra.legacy.v13.scene3d.geom.UVUniform;
import melvotra.legacy.v16.cad.BIMType;
import melvotra.legacy.v17.geometry.nmt.Model;
import melvotra.legacy.v4.geometry.objs.Mesh;
import melvotra.legacy.v5.geometry.objs.WallGeom;
import melvotra.legacy.v7.scene3d.geom.IPrimProps;
import melvotra.legacy.v8.io.StreamSources;
import melvotra.legacy.v9.image.Image;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.TriConsumer;
import melvotra.util.theUtil;

public class TeciIO {

    //<editor-fold defaultstate="collapsed" desc="Version Number">
    public static final int VERSION_001 = 1; // original version
    public static final int VERSION_002 = 2;
    public static final int VERSION_003 = 3;
    public static final int VERSION_004 = 4; // NGons
    public static final int VERSION_005 = 5;
    public static final int VERSION_006 = 6;
    public static final int VERSION_007 = 7;
    public static final int VERSION_008 = 8; // IPrimProps[]
    public static final int VERSION_009 = 9; // SourceStream
    public static final int VERSION_010 = 10;
    public static final int VERSION_011 = 11;
    public static final int VERSION_012 = 12;
    public static final int VERSION_013 = 13;
    public static final int VERSION_014 = 14; // added TransformedGeom/IUVPrim
    public static final int VERSION_015 = 15;
    public static final int VERSION_016 = 16; // separate opaque
    public static final int VERSION_017 = 17; // BIMType
    public static final int VERSION_018 = 18;
    public static final int VERSION_019 = 19; // fixed inverted AABoxGeom
    /**
     * A stream at this version skips every version-gated conversion in resolveObject, because each
     * gate tests d_version < VERSION_019 or an earlier constant.
     */
    public static final int CURR_VERSION = VERSION_019;
    //</editor-fold>

    private final int d_version;
    /**
     * Built with the stream version and filled by the constructor with (version, old name, class)
     * entries.
     */
    private final LegacyDictionary d_legDictionary;
    /**
     * Maps an old unit to its replacement; it is consulted only for UnitDouble objects and is
     * empty when no replacements are given.
     */
    private final Map<Unit, Unit> d_unitReplacements;

    public TeciIO(int version) {
        this(version, Collections.emptyList());
    }

    public TeciIO(int version, Collection<List<Pair<Unit, Unit>>> unitReplacements) {
        this(version, toUnitMap(unitReplacements));
    }

    /**
     * Flattens all the lists of pairs into one map. A source unit listed more than once keeps the
     * last pair iterated, e.g. [(a,b)] then [(a,c)] maps a to c.
     */
    private static Map<Unit, Unit> toUnitMap(Collection<List<Pair<Unit, Unit>>> unitReplacements) {
        Map<Unit, Unit> unitMap = new HashMap<>();
        for (List<Pair<Unit, Unit>> list : unitReplacements) for (Pair<Unit, Unit> pair : list) {
            unitMap.put(pair.v1, pair.v2);
        }
        return unitMap;
    }

    public TeciIO(int version, Map<Unit, Unit> unitReplacements) {
        d_version = version;
        // The map is kept as given, not copied.
        d_unitReplacements = unitReplacements;
        d_legDictionary = new LegacyDictionary(version);

        // Each entry links an old fully qualified name to the class that now reads it. One name
        // can appear under several versions (WallGeom at 006 and 015), and one class under several
        // names (Image at 003 and 010).
        map(VERSION_002, "melvotra.util.LinkedIdentityHashMap", LinkedIdentityHashMap.class);
        map(VERSION_002, "melvotra.util.LinkedIdentityHashSet", LinkedIdentityHashSet.class);
        map(VERSION_002, "melvotra.util.ListSet", ListSet.class);
        map(VERSION_002, "melvotra.util.theHashMap", theHashMap.class);
        map(VERSION_002, "melvotra.util.theHashSet", theHashSet.class);
        map(VERSION_002, "melvotra.util.theLinkedHashMap", theLinkedHashMap.class);
        map(VERSION_002, "melvotra.util.theLinkedHashSet", theLinkedHashSet.class);
        map(VERSION_003, "melvotra.scene3d.nativebuffered.Image", Image.class);
        map(VERSION_005, "melvotra.geometry.objs.Mesh", Mesh.class);
        map(VERSION_006, "melvotra.geometry.objs.WallGeom", WallGeom.class);
        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$AProps", IPrimProps.AProps.class);
        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$GenericProps", IPrimProps.GenericProps.class);
        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$Face", IPrimProps.Face.class);
        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$Edge", IPrimProps.Edge.class);
        map(VERSION_008, "melvotra.scene3d.geom.IPrimProps$Vertex", IPrimProps.Vertex.class);
        map(VERSION_009, "melvotra.io.StreamSources$FileSrc", StreamSources.FileSrc.class);
        map(VERSION_009, "melvotra.io.StreamSources$ByteArraySrc", StreamSources.ByteArraySrc.class);
        map(VERSION_009, "melvotra.io.StreamSources$ByteBufferSrc", StreamSources.ByteBufferSrc.class);
        map(VERSION_009, "melvotra.io.StreamSources$DecryptSrc", StreamSources.DecryptSrc.class);
        map(VERSION_010, "melvotra.image.Image", Image.class);
        map(VERSION_011, "melvotra.scene3d.geom.DefMaterial", DefMaterial.class);
        map(VERSION_012, "melvotra.scene3d.nativebuffered.CameraRecord", CameraRecord.class);
        map(VERSION_013, "melvotra.util.Filters$Logic", Filters$Logic.class);
        map(VERSION_013, "melvotra.util.Filters$InvertFilter", Filters$InvertFilter.class);
        map(VERSION_013, "melvotra.util.Filters$CompoundFilter", Filters$CompoundFilter.class);
        map(VERSION_013, "melvotra.util.Filters$MultiCompoundFilter", Filters$MultiCompoundFilter.class);
        map(VERSION_013, "melvotra.util.Filters$CachedFilter", Filters$CachedFilter.class);
        map(VERSION_013, "melvotra.util.AcceptAllFilter", AcceptAllFilter.class);
        map(VERSION_013, "melvotra.util.AcceptNoneFilter", AcceptNoneFilter.class);
        map(VERSION_014, "melvotra.scene3d.geom.IUVPrim", IUVPrim.class);
        map(VERSION_014, "melvotra.scene3d.geom.MatAttrs", MatAttrs.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVEmpty", UVEmpty.class);
        // The anonymous class of UV_OBJ has no name to write in source, so its runtime class is
        // registered.
        map(VERSION_014, "melvotra.scene3d.geom.UVEmpty$1", UVEmpty.UV_OBJ.getClass());
        map(VERSION_014, "melvotra.scene3d.geom.UVFlattened", UVFlattened.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVGroup", UVGroup.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVGroup$Entry", melvotra.legacy.v13.scene3d.geom.UVGroup$Entry.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVMesh", UVMesh.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVMesh$Prim", melvotra.legacy.v13.scene3d.geom.UVMesh$Prim.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVPoly", UVPoly.class);
        map(VERSION_014, "melvotra.scene3d.geom.UVUniform", UVUniform.class);
        map(VERSION_014, "melvotra.geometry.objs.AProxyGeom", AProxyGeom.class);
        map(VERSION_014, "melvotra.geometry.objs.GeomGroup", GeomGroup.class);
        map(VERSION_014, "melvotra.geometry.objs.SolidGeom", SolidGeom.class);
        map(VERSION_014, "melvotra.geometry.objs.TransformedGeom", TransformedGeom.class);
        // The current WallGeom is imported as the v5 legacy class, so this v14 legacy class is
        // fully qualified.
        map(VERSION_015, "melvotra.geometry.objs.WallGeom", melvotra.legacy.v14.geometry.objs.WallGeom.class);
        map(VERSION_017, "melvotra.cad.BIMType", BIMType.class);
        map(VERSION_018, "melvotra.geometry.nmt.Model", Model.class);
    }

    private void map(int version, String forName, Class load) {
        d_legDictionary.addLegClass(version, forName, load);
    }

    /**
     * Only the descriptor's name reaches the dictionary; the serial UID matters only for the
     * overrides and the UID rewrite here.
     */
    public Class resolveClass(ObjectStreamClass v) {
        String name = v.getName();

        // independent explicit overrides
        if (name.equals("melvotra.geometry.objs.ShapeGeom$ShapePrimitive") && v.getSerialVersionUID() == 1106115886445448015L) {
            return melvotra.legacy.v13.geometry.objs.ShapeGeom$ShapePrimitive.class;
        }
        if (name.equals("melvotra.geometry.objs.ShapeGeom$ShapeCurve") && v.getSerialVersionUID() == 5421416398197187057L) {
            return melvotra.legacy.v13.geometry.objs.ShapeGeom$ShapeCurve.class;
        }

        // serial UID replacement
        ((TriConsumer<String, Long, Long>) (forName, forUID, setUID) -> {
            if (name.equals(forName) && v.getSerialVersionUID() == forUID) try {
                theUtil.assignFinalField(v, ObjectStreamClass.class, "suid", setUID);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }).accept("melvotra.geometry.objs.ClosedLinearCurve", 8783959934722819851L, 4032153402700153011L);

        return d_legDictionary.resolveClass(name);
    }

    /**
     * The checks run in order and the first match returns, so an object converted by one check
     * never reaches a later one; an object matching no check is returned unchanged.
     */
    public Object resolveObject(Object object) {
        // Quad/Poly Refactor
        if (d_version < VERSION_004 && object instanceof NGon) {
            // Splits an NGon whose point list holds several closed loops into a GeneralPoly.
            return resolvePre4NGon((NGon) object);
        }
        if (d_version < VERSION_007 && object instanceof Quad) {
            Quad q = (Quad) object;
            // The four corners, in p1 to p4 order, become one polygon built by PolyUtil.
            return PolyUtil.newPoly(new Point3d[]{q.p1, q.p2, q.p3, q.p4});
        }
        // below replaced w/param'd diffuse/opacity
        if (d_version < VERSION_016 && object instanceof melvotra.scene3d.geom.MatAttrs) {
            return resolvePre16MatAttrs((melvotra.scene3d.geom.MatAttrs) object);
        }
        if (d_version < VERSION_017 && object instanceof BIMType) {
            return ((BIMType)object).convert();
        }
        if(d_version < VERSION_019 && object instanceof IGeomNode){
            // The whole node tree is walked, and the node is returned as it is when nothing
            // changes.
            return resolvePre19InvertedAABoxGeom((IGeomNode) object);
        }

        // UnitReference replacement map for unit-defined constant parsing updates
        if (object instanceof UnitDouble) {
            UnitDouble u = (UnitDouble) object;
            // With no replacement the original object is returned. Otherwise a new UnitDouble
            // keeps the raw value and only swaps the unit, e.g. 2.5 in unit A with A→B becomes 2.5
            // in B, with no numeric conversion.
            Unit unit = d_unitReplacements.get(u.getUnit());
            if (unit != null) {
                u = new UnitDouble(u.getRawValue(), unit);
            }
            return u;
        }

        return object;
    }

    //<editor-fold defaultstate="collapsed" desc="Pre Version Types">
    private static IPolygon resolvePre4NGon(NGon ngon) {
        Point3d[] pts = ngon.points;
        List<Integer> indices = new ArrayList();
        for (int i = 0; i < pts.length;) {
            Point3d p = pts[i];
            indices.add(i++);
            while (i < pts.length && !p.equals(pts[i++]));
        }
        // Zero or one loop start means nothing to split, including an empty point array, so the
        // NGon is returned unchanged.
        if (indices.size() <= 1) {
            return ngon;
        }
        return new GeneralPoly(pts, theUtil.toIntArray(indices));
    }

    /**
     * Moves the alpha of the diffuse colour into a greyscale opacity colour. For example, diffuse
     * (200,100,50,128) becomes (200,100,50,255) with opacity (128,128,128). A fully opaque diffuse
     * returns the same instance.
     */
    public static melvotra.scene3d.geom.MatAttrs resolvePre16MatAttrs(melvotra.scene3d.geom.MatAttrs a) {
        Color diffuse = a.get(IMatAttrs.DIFFUSE_COLOR);
        if (diffuse.getAlpha() < 255) {
            // force to 100% opaque, convert to opacity alpha in greyscale, and apply
            int alpha = diffuse.getAlpha();
            diffuse = new Color(diffuse.getRed(), diffuse.getGreen(), diffuse.getBlue(), 255);
            Color opacity = new Color(alpha, alpha, alpha);
            a = a.apply(IMatAttrs.DIFFUSE_COLOR, diffuse, IMatAttrs.OPACITY_COLOR, opacity);
        }
        return a;
    }

    /**
     * Fixes the node's own geometry against its local elements, then recurses into each child.
     * Returning the same instance when nothing changed lets the parent detect a change by
     * identity. If only the local geometry changed, applyLocalGeom is used; if any child changed,
     * the node is rebuilt with its original transform and elements and the new child list.
     */
    private static IGeomNode resolvePre19InvertedAABoxGeom(IGeomNode o) {

        IGeom cg = o.getLocalGeom();
        IGeom corrected = resolvePre19InvertedAABoxGeom(cg, o.getLocalElements());
        boolean mod = false;
        // The immutable empty list is safe to use because the loop below never adds to it when
        // there are no children.
        List<IGeomNode> kids = o.getChildren().isEmpty() ? Collections.emptyList() : new ArrayList<>(o.getChildren().size());
        for (IGeomNode kid : o.getChildren()) {
            IGeomNode corr = resolvePre19InvertedAABoxGeom(kid);
            mod |= kid != corr;
            kids.add(corr);
        }

        if (corrected == cg && !mod) {
            return o;
        }

        if (!mod) {
            return o.applyLocalGeom(corrected);
        }
        return o.newNode(o.getLocalTransform(), corrected, o.getLocalElements(), kids);
    }

    /**
     * A box counts as inverted when every one of the first cnt per-prim orientation entries is CW.
     * allMatch stops at the first entry that is not CW, and with a count of zero an empty stream
     * matches, so the box is modified. The rebuilt box keeps min, max and swizzle and sets the
     * flag to true.
     */
    private static IGeom resolvePre19InvertedAABoxGeom(IGeom geom, IPropertySet elements) {
        if (geom instanceof AABoxGeom) {
            AABoxGeom box = (AABoxGeom) geom;
            // iterate over sides orientation
            IElemSource orient = elements.get(Elements.ORIENT);
            int cnt = box.getNumPrims(6 + 1);
            Iterator it = orient.getPerPrimIterator();
            if (Stream.generate(() -> (Elements.Orient) it.next()).limit(cnt).allMatch(a -> a == Elements.Orient.CW)) {
                // build new modified AABox with flipped matching flag
                return box.modify(box.min, box.max, box.swizzle, true);
            }
            return geom;
        }
        // A proxy passes the same elements on to its base and is rebuilt only when the base comes
        // back as a new instance.
        if (geom instanceof IProxyGeom) {
            IProxyGeom p = (IProxyGeom) geom;
            IGeom base = resolvePre19InvertedAABoxGeom(p.getBase(), elements);
            if (base != p.getBase()) {
                return p.modify(base);
            }
            return geom;
        }
        // Each child gets the slice of elements that starts at the running offset and spans its
        // own prim count, e.g. children with 6 and 4 prims get (0,6) and (6,4). The group is
        // rebuilt only if some child changed; otherwise the original geometry is returned below.
        if (geom instanceof melvotra.geometry.objs.GeomGroup) {
            melvotra.geometry.objs.GeomGroup g = (melvotra.geometry.objs.GeomGroup) geom;
            int i = 0;
            List<IGeom> mods = new ArrayList<>(g.children.size());
            boolean mod = false;
            for (IGeom kid : g.children) {
                int cnt = kid.getNumPrims(6 + 1);
                IGeom newKid = resolvePre19InvertedAABoxGeom(kid, Elements.subset(elements, i, cnt));
                mods.add(newKid);
                mod |= newKid != kid;
                i += cnt;
            }
            if (mod) {
                return g.newGroup(mods);
            }
        }
        return geom;
    }
    //</editor-fold>
}
