/*
 * Classifies a collection of imported node trees as a 2D floorplan or a 3D model when constructed,
 * then writes matching default import options into a property set. Detection first checks
 * primitive masks across all trees: no primitive of mask 6 anywhere gives MODEL, and otherwise no
 * primitive of mask 1 gives FLOORPLAN. When both kinds are present, each tree is walked with its
 * accumulated transform, and the result is MODEL if any node's faces span a contiguous Z extent of
 * at least 0.01. getConvertOptions reads only the stored detectedType and DEF_OFFSET.
 */
package melvotra.cad.in;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.util.IPropertySet;
import melvotra.util.theUtil;

class CadImportUI$Analysis {

    public final Collection<IGeomImportSession$Node> importedNodes;
    public final CadImportUI$Analysis$Type detectedType;

    public CadImportUI$Analysis(Collection<IGeomImportSession$Node> importedNodes) {
        this.importedNodes = importedNodes;
        this.detectedType = detectType(importedNodes);
    }

    private static CadImportUI$Analysis$Type detectType(Collection<IGeomImportSession$Node> importedNodes) {
        // An empty collection also takes this branch, because noneMatch is true on an empty
        // stream, so no nodes yields MODEL.
        if (importedNodes.stream().noneMatch(x -> hasPrimTypes(x, 6))) {
            return CadImportUI$Analysis$Type.MODEL;
        }

        if (importedNodes.stream().noneMatch(x -> hasPrimTypes(x, 1))) {
            return CadImportUI$Analysis$Type.FLOORPLAN;
        }

        // Both masks are present, so geometry decides: the first tree with a tall enough merged Z
        // span makes the result MODEL.
        for (IGeomImportSession$Node n : importedNodes) {
            if (isModel(TransformUtil.IDENTITY_INFO, n)) {
                return CadImportUI$Analysis$Type.MODEL;
            }
        }

        return CadImportUI$Analysis$Type.FLOORPLAN;
    }

    /**
     * True as soon as this node or any descendant reports at least one primitive matching
     * primMask; the search stops at the first hit.
     */
    private static boolean hasPrimTypes(IGeomImportSession$Node n, int primMask) {
        if (n.dg.node.getNumPrims(primMask) > 0) {
            return true;
        }

        return n.children.stream().anyMatch(x -> hasPrimTypes(x, primMask));
    }

    /**
     * The node's own transform is concatenated onto the parent's before testing, so every node is
     * measured in the root's frame and children inherit the accumulated transform.
     */
    private static boolean isModel(TransformInfo parent, IGeomImportSession$Node n) {
        final TransformInfo current = parent.concatenate(n.transform);

        if (isModel(current, n.dg.node)) {
            return true;
        }

        for (IGeomImportSession$Node child : n.children) {
            if (isModel(current, child)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects the [minZ, maxZ] span of every non-flat face, merges overlapping spans and tests
     * the tallest merged span against 0.01. For example, spans [0,1], [0.5,2] and [3,3.005] merge
     * into [0,2] and [3,3.005], and the tallest, 2, makes this a model.
     */
    private static boolean isModel(TransformInfo parent, IGeomNode n) {
        AABox bounds = new AABox();
        List<double[]> zSpans = new ArrayList<>();

        for (GeomNodeUtil.QuickFlatten qf : n.quickTransform(parent).quickFlatten()) {
            for (IFace f : GeomUtil.explode(qf.geom.transform(qf.ti, 0), IFace.class)) {
                // The box is reused for each face, so it must be cleared first or spans would
                // accumulate across faces.
                bounds.reset();
                f.getBoundingBox(bounds);

                // Faces whose height is zero within 1e-9 add nothing to any Z extent, so they are
                // skipped.
                if (theUtil.eq0(bounds.getHeight(), 1e-09)) {
                    continue;
                }

                zSpans.add(new double[]{bounds.getMinZ(), bounds.getMaxZ()});
            }
        }

        // With no non-flat faces there is no vertical extent, so the node is not a model.
        if (zSpans.isEmpty()) {
            return false;
        }

        // Sorting by minimum Z is what lets a single pass merge overlapping spans.
        Collections.sort(zSpans, (o1, o2) -> Double.compare(o1[0], o2[0]));

        // Consolidate...
        double ans = 0.0;
        // The span is copied so that extending last[1] does not change the array stored in zSpans.
        double[] last = Arrays.copyOf(zSpans.get(0), 2);
        for (int i = 1; i < zSpans.size(); ++i) {
            double[] next = zSpans.get(i);
            // A span starting at or within 1e-9 of the current end joins it; otherwise the current
            // span is closed and measured.
            if (theUtil.le(next[0], last[1], 1e-09)) {
                last[1] = Math.max(last[1], next[1]);
            } else {
                ans = Math.max(ans, last[1] - last[0]);
                last = Arrays.copyOf(next, 2);
            }
        }

        // The last open span is never closed inside the loop, so it is measured here.
        ans = Math.max(ans, last[1] - last[0]);

        return ans >= 0.01; // TOOD: Parameter...
    }

    /**
     * Overwrites the line, face, offset, flatten and background options in s. FLOORPLAN imports
     * only lines, flattened and raised by DEF_OFFSET, and keeps any existing background color,
     * using black when none is set. MODEL imports only faces, with no Z offset, no flattening and
     * no background quads.
     */
    public void getConvertOptions(IPropertySet s) {
        switch (detectedType) {
            case FLOORPLAN:
                s.set(CadImportUI.IMPORT_FACES, false);
                s.set(CadImportUI.IMPORT_LINES, true);
                s.set(CadImportUI.Z_OFFSET, s.get(CadImportUI.DEF_OFFSET));
                s.set(CadImportUI.FLATTEN, true);
                if (s.get(CadImportUI.BG_QUADS_COLOR) == null) {
                    s.set(CadImportUI.BG_QUADS_COLOR, Color.BLACK); // FIXME: Remove
                }
                break;
            case MODEL:
                s.set(CadImportUI.IMPORT_LINES, false);
                s.set(CadImportUI.IMPORT_FACES, true);
                s.set(CadImportUI.Z_OFFSET, null);
                s.set(CadImportUI.FLATTEN, false);
                s.set(CadImportUI.BG_QUADS_COLOR, null);
                break;
        }
    }
}
