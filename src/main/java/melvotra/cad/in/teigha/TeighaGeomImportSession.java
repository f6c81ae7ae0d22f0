/*
 * Import session that reshapes the parent's finished node tree into one group per layer. First it
 * removes up to two levels of lone empty wrapper nodes and folds their transforms into one. Then
 * it walks each remaining top node's subtree and merges that subtree's geometry per layer with
 * LayerGeomBuilder. Finally it puts one child per top node under each layer's group, in first-seen
 * layer order.
 */
package melvotra.cad.in.teigha;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import melvotra.cad.in.GeomImportSession;
import melvotra.cad.in.GeomImportSession$ICallback;
import melvotra.cad.in.IGeomImportSession;
import melvotra.cad.in.IGeomImportSession$Node;
import melvotra.cad.in.IImportSession.NodeProps;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.DisplayGeomBuilder;
import melvotra.scene3d.geom.PropsBuilder;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.PropertySet;

public class TeighaGeomImportSession extends GeomImportSession {
    /**
     * Set to false in the constructor and not read anywhere in this class.
     */
    private final boolean d_matchColorsExactly;

    public TeighaGeomImportSession(GeomImportSession$ICallback callback, IPropertySet properties) {
        super(callback, modProps(properties));

        d_matchColorsExactly = false;
    }

    /**
     * Copies only the keys in IGeomImportSession.PROPS from the caller's set into a new
     * PropertySet, then applies COMBINE_NODES = true through setIfNotDefault. All writes go to the
     * new set.
     */
    private static IPropertySet modProps(IPropertySet properties) {
        PropertySet set = new PropertySet();
        set.merge(properties, IGeomImportSession.PROPS);
        set.setIfNotDefault(COMBINE_NODES, true);
        return set;
    }

    /**
     * Removes one wrapper level. If the collection is exactly one node with EMPTY geometry, it
     * returns tform concatenated with that node's transform, plus the node's children. Example:
     * one empty root with transform T and three children gives (tform·T, those three children).
     * Otherwise the input comes back unchanged.
     */
    private Pair<ITransform, Collection<IGeomImportSession$Node>> collapseNodes(final ITransform tform, final Collection<IGeomImportSession$Node> nodes) {
        if(nodes.size() == 1 && nodes.iterator().next().dg == DisplayGeom.EMPTY) {
            final IGeomImportSession$Node node = nodes.iterator().next();
            return new Pair<>(tform.concatenate(node.transform), node.children);
        } else {
            return new Pair<>(tform, nodes);
        }
    }

    @Override
    public Collection<IGeomImportSession$Node> finalizeGeom() {
        final Collection<IGeomImportSession$Node> nodes = super.finalizeGeom();
        // Returns early so the empty result is not wrapped in layer groups.
        if(nodes.isEmpty()) return nodes;

        // first collapse the root nodes
        final Pair<ITransform, Collection<IGeomImportSession$Node>> first = collapseNodes(TransformUtil.IDENTITY, nodes);
        // now the children
        final Pair<ITransform, Collection<IGeomImportSession$Node>> pair = collapseNodes(first.v1, first.v2);

        // Despite its name, this holds tform concatenated with any collapsed wrappers' transforms,
        // and addNode applies it to every top node.
        final ITransform identity = pair.v1;
        final Collection<IGeomImportSession$Node> top = pair.v2;

        // then combine the geometry of each top node, grouped by layer
        final Map<String, List<IGeomImportSession$Node>> layers = new LinkedHashMap<>();
        // Shared factory for computeIfAbsent. It makes a new list the first time a layer name is
        // seen.
        final Function<String, List<IGeomImportSession$Node>> newList = (k -> new ArrayList<>());

        // Example: top node A has geometry on layers "0" and "Walls", and B only on "Walls". The
        // result is group "0" with [A] and group "Walls" with [A, B].
        for(final IGeomImportSession$Node topNode : top) {
            final LayerGeomBuilder bldr = new LayerGeomBuilder();
            addNode(bldr, identity, topNode);

            final Map<String, DisplayGeom> col = new LinkedHashMap<>();
            bldr.finalizeGeom(col);

            for(Map.Entry<String, DisplayGeom> e : col.entrySet()) {
                final List<IGeomImportSession$Node> ents = layers.computeIfAbsent(e.getKey(), newList);
                // the merged geometry keeps the id, name and props of topNode
                ents.add(new IGeomImportSession$Node(topNode.id, topNode.name, TransformUtil.IDENTITY, topNode.props, e.getValue(), Collections.emptyList()));
            }
        }

        final List<IGeomImportSession$Node> topnodes = new ArrayList<>();
        // One NodeProps instance is shared by every layer group node. Each group gets id -1, the
        // layer name as its node name, and EMPTY geometry of its own.
        final NodeProps top_props = new NodeProps();
        for (Map.Entry<String, List<IGeomImportSession$Node>> e : layers.entrySet()) {
            topnodes.add(new IGeomImportSession$Node(-1, e.getKey(), TransformUtil.IDENTITY, top_props, DisplayGeom.EMPTY, e.getValue()));
        }
        return topnodes;
    }

    /**
     * Depth-first walk that passes down the accumulated transform, parent before child. A node
     * with EMPTY geometry adds nothing itself, but its children are still visited with its
     * transform applied.
     */
    private static void addNode(final LayerGeomBuilder bldr, final ITransform tform, final IGeomImportSession$Node node) {
        final ITransform tformed = tform.concatenate(node.transform);
        if(node.dg != DisplayGeom.EMPTY) {
            bldr.add(node.props.layer, tformed, node.dg);
        }
        for(IGeomImportSession$Node child : node.children) {
            addNode(bldr, tformed, child);
        }
    }

    /**
     * Collects geometry per layer name in insertion order, so later output keeps the order in
     * which layers were first met.
     */
    static class LayerGeomBuilder {
        private final Map<String, Info> d_layerGeoms = new LinkedHashMap<>();

        public LayerGeomBuilder() {
            super();
        }

        public void add(String layer, final ITransform tform, final DisplayGeom in) {
            Info info = d_layerGeoms.get(layer);
            if(info == null) {
                info = new Info();
                d_layerGeoms.put(layer, info);
            }
            info.add(tform, in);
        }

        public void finalizeGeom(Map<String, DisplayGeom> out) {
            for(Map.Entry<String, Info> e : d_layerGeoms.entrySet()) {
                final DisplayGeom dg = e.getValue().finish();
                // Layers whose merged result is EMPTY are left out of the output map.
                if(dg != DisplayGeom.EMPTY) {
                    out.put(e.getKey(), dg);
                }
            }
        }

        /**
         * Merges one layer's geometry. Pieces whose transform is identity after quickTransform go
         * into builder. Pieces that keep a transform go into one builder per transform key, so
         * equal transforms share a builder.
         */
        static class Info {
            final DisplayGeomBuilder builder = new DisplayGeomBuilder();
            final Map<ITransform, DisplayGeomBuilder> children = new LinkedHashMap<>();

            public Info() {
                super();
            }

            public void add(final ITransform tform, final DisplayGeom dg) {
                // quickTransform applies the accumulated transform. The local-transform check that
                // follows decides whether the result can merge with untransformed geometry.
                final DisplayGeom tformed = dg.quickTransform(tform.getInfo());
                if(tformed.node.getLocalTransform().isIdentity()) {
                    builder.add(tformed.node.getLocalGeom(), tformed.props, tformed.node.getLocalElements());
                } else {
                    children.computeIfAbsent(tformed.node.getLocalTransform(), k -> new DisplayGeomBuilder())
                        .add(tformed.node.getLocalGeom(), tformed.props, tformed.node.getLocalElements());
                }
            }

            public DisplayGeom finish() {
                final PropsBuilder propsBuilder = new PropsBuilder();
                final DisplayGeom dg = builder.finish().toDisplay();
                IGeomNode node = dg.node;
                // Primitive counts from getNumPrims(7) on each merged geometry are fed into
                // propsBuilder along with its props, so the final props cover the main builder and
                // every child.
                propsBuilder.add(dg.props, dg.node.getLocalGeom().getNumPrims(7));
                List<IGeomNode> nodes = new ArrayList<>(children.size());
                for(Map.Entry<ITransform, DisplayGeomBuilder> e : children.entrySet()) {
                    final DisplayGeom childDg = e.getValue().finish().toDisplay();
                    propsBuilder.add(childDg.props, childDg.node.getLocalGeom().getNumPrims(7));
                    nodes.add(GeomNodeUtil.newNode(e.getKey(), childDg.node.getLocalGeom(), childDg.node.getLocalElements()));
                }
                // without untransformed geometry, a single transformed child becomes the node itself
                if(dg == DisplayGeom.EMPTY) {
                    if(nodes.isEmpty()) {
                        // The layer had no geometry at all, and LayerGeomBuilder.finalizeGeom then
                        // drops it.
                        return DisplayGeom.EMPTY;
                    } else if(nodes.size() == 1) {
                        node = nodes.get(0);
                        nodes = Collections.emptyList();
                    }
                }
                // When dg is not EMPTY, this keeps dg's own node and hangs the transformed
                // children under it. In the lone-child case it uses that child's transform and
                // geometry with no children.
                final IGeomNode geo = GeomNodeUtil.newNode(node.getLocalTransform(), node.getLocalGeom(), node.getLocalElements(), nodes);
                return new DisplayGeom(geo, propsBuilder.finalizeProps());
            }
        }
    }
}
