/*
 * Holds one node of an imported tree. The constructor stores its arguments unchanged in public
 * final fields.
 */
package melvotra.cad.in;

import java.util.Collection;

import melvotra.geometry.objs.transform.ITransform;
import melvotra.scene3d.geom.DisplayGeom;

/**
 * One imported node: its id from the session, name, transform relative to its parent, properties,
 * geometry and child nodes.
 */
public class IGeomImportSession$Node {

    public final long id;
    public final String name;
    public final ITransform transform;
    public final IImportSession.NodeProps props;
    public final DisplayGeom dg;
    /**
     * The caller's collection is stored as given, so any later change to it shows here; the child
     * nodes have the same type, which forms the tree.
     */
    public final Collection<IGeomImportSession$Node> children;

    public IGeomImportSession$Node(
            long id, String name, ITransform transform, IImportSession.NodeProps props,
            DisplayGeom dq, Collection<IGeomImportSession$Node> children) {

        this.id = id;
        this.name = name;
        this.props = props;
        this.transform = transform;
        // The geometry parameter is named dq and is stored in dg.
        this.dg = dq;
        this.children = children;
    }
}
