/*
 * Builds one node of the imported scene while the session keeps it open. Geometry is streamed into
 * a GeomImportHelper and committed either into finished display geoms or, for named geoms under a
 * pushed transform, into child nodes carrying that transform. toNode merges the finished geoms and
 * returns them with the collected children as one node. Pushed model transforms are tracked on one
 * stack for the node. While a named geom is open they are also tracked on a second stack, whose
 * base is identity and which feeds the geometry builder.
 */
package melvotra.cad.in;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.DoubleUnaryOperator;

import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.DisplayGeomBuilder;
import melvotra.scene3d.geom.IMaterial;
import melvotra.util.Pair;

class GeomImportSession$NodeBuilder {
	public final int nodeId;
	public final String name;
	public final IImportSession.NodeProps props;
	private final ITransform d_transform;
	private final List<DisplayGeom> d_finishedGeoms;
	private final List<IGeomImportSession$Node> d_children;
	/**
	 * Each stack has identity at the bottom; currTransform and currGeomTransform read the top.
	 */
	private final Deque<ITransform> d_xformStack, d_geomXformStack;
	/**
	 * -1 while no named geom is open; otherwise the session id that beginGeom reserved.
	 */
	private int d_geomId;
	/**
	 * Null after a commit until currGeom or beginGeom creates the next builder.
	 */
	private GeomImportHelper d_geomBuilder;
	private final GeomImportSession session;
	
	public GeomImportSession$NodeBuilder(GeomImportSession session, int nodeId, String name, IImportSession.NodeProps props, ITransform xform) {
		this.session = session;
		this.d_geomId = -1;
		this.nodeId = nodeId;
		this.name = name;
		this.props = props;
		this.d_transform = xform;
		d_finishedGeoms = new ArrayList<>();
		d_children = new ArrayList<>();
		d_xformStack = new ArrayDeque<>();
		d_xformStack.push(TransformUtil.IDENTITY);
		d_geomXformStack = new ArrayDeque<>();
		d_geomXformStack.push(TransformUtil.IDENTITY);
		resetGeom();
	}
	
	private void resetGeom() {
		// The assert requires the previous builder to have been committed first. The geom
		// transform is passed as a method reference rather than a value, so each read returns the
		// stack top at that moment. An unknown material index yields a pair of nulls instead of
		// null.
		assert d_geomBuilder == null;
		d_geomBuilder = new GeomImportHelper(this::currGeomTransform,
				session.getPointPool(), props.solid, (fIdx) -> {
					Pair<GeomImportSession$Material,IMaterial> matl = session.d_materials.get(fIdx);
					return matl != null ? matl : new Pair<>(null,null);
				}, session.d_importProps);
	}
	
	/**
	 * Finishes the current builder and files a non-empty result. A named geom under a non-identity
	 * node transform becomes a child node with that transform; anything else joins
	 * d_finishedGeoms, to be merged untransformed by toNode. Returns EMPTY when no builder was
	 * open, and leaves the builder null so the next geometry call creates a fresh one.
	 */
	private DisplayGeom commitGeom() {
		if (null == d_geomBuilder)
			return DisplayGeom.EMPTY;
		final DisplayGeom dg = d_geomBuilder.finish().toDisplay();
		if (dg != DisplayGeom.EMPTY) {
			if (d_geomId != -1) { // if named geom
				ITransform xform = currTransform();
				if (!xform.isIdentity()) { // if xform pushed
					// keep the transform by adding the geom as a child node
					addChild(new IGeomImportSession$Node(d_geomId, name, xform, props, dg, Collections.emptyList()));
				} else {
					d_finishedGeoms.add(dg);
				}
			} else {
				d_finishedGeoms.add(dg);
			}
		}
		d_geomBuilder = null;
		return dg;
	}
	
	/**
	 * Commits the geometry gathered so far so it is not absorbed into the named geom. It then
	 * reserves a GEOM placeholder id that endGeom replaces with the finished geometry.
	 */
	public int beginGeom() {
		commitGeom();
		d_geomId = session.newId(GeomImportSession$Placeholder.GEOM);
		resetGeom(); // setup the next geom
		return d_geomId;
	}
	
	/**
	 * Stores the committed geom under the reserved id, even when it is EMPTY, so insertReference
	 * can reuse it. After this, pushed transforms no longer touch the geom stack.
	 */
	public void endGeom() {
		assert d_geomBuilder != null;
		DisplayGeom g = commitGeom();
		session.commitId(d_geomId, g);
		d_geomId = -1;
	}
	
	public GeomImportHelper currGeom() {
		if (null == d_geomBuilder) // lazy creation
			resetGeom();
		return d_geomBuilder;
	}
	
	/**
	 * With combining on, a node that has no geometry of its own and a single child of the same
	 * name collapses into that child. Their transforms are concatenated, the child's props,
	 * geometry and children are kept, and this node's id is kept unless it is -1. Otherwise door
	 * width and height, when set, are scaled by the session length scale on a cloned props object.
	 * For example, 900 at scale 0.001 gives 0.9, and NaN stays NaN.
	 */
	public IGeomImportSession$Node toNode() {
		commitGeom();
		final DisplayGeom nodeGeom = finalizeNodeGeom(d_finishedGeoms);
		if (session.d_combineNodes && nodeGeom == DisplayGeom.EMPTY && d_children.size() == 1 && name.equals(d_children.get(0).name)) {
			// skip self if is lone node with identical name
			final IGeomImportSession$Node child = d_children.get(0);
			final long id = nodeId != -1 ? nodeId : child.id;
			return new IGeomImportSession$Node(id, name, d_transform.concatenate(child.transform), child.props, child.dg, child.children);
		}
		
		final DoubleUnaryOperator scaleLength = (v) -> {
			if (Double.isNaN(v)) return v;
			return session.d_lengthScale * v;
		};
		
		IImportSession.NodeProps props = this.props;
		if (!Double.isNaN(this.props.doorWidth) || !Double.isNaN(this.props.doorHeight)) {
			props = this.props.clone();
			props.doorWidth = scaleLength.applyAsDouble(props.doorWidth);
			props.doorHeight = scaleLength.applyAsDouble(props.doorHeight);
		}
		
		return new IGeomImportSession$Node(nodeId, name, d_transform, props, nodeGeom, d_children);
	}
	
	public void addChild(IGeomImportSession$Node child) {
		d_children.add(child);
	}
	
	/**
	 * Under a non-identity current transform, the reference is placed by that transform. With
	 * combining on, the transform is folded into a copy of the referenced node; otherwise the node
	 * is wrapped in a new node with the same id and name and no geometry. The referenced node
	 * object itself is not modified.
	 */
	public void addNodeRef(IGeomImportSession$Node referencedNode) {
		ITransform xform = currTransform();
		if (!xform.isIdentity()) {
			if (session.d_combineNodes) {
				referencedNode = new IGeomImportSession$Node(referencedNode.id, referencedNode.name,
						xform.concatenate(referencedNode.transform),
						referencedNode.props,
						referencedNode.dg,
						referencedNode.children);
			} else {
				referencedNode = new IGeomImportSession$Node(referencedNode.id, referencedNode.name,
						xform, referencedNode.props, DisplayGeom.EMPTY, Collections.singleton(referencedNode));
			}
		}
		addChild(referencedNode);
	}
	
	/**
	 * Pending geometry is committed first so it stays separate. The shared geometry then goes
	 * either into a child node that carries the current transform and has refId as its id, or
	 * directly among the finished geoms.
	 */
	public void addGeomRef(long refId, DisplayGeom geom) {
		commitGeom();
		assert geom.node.getLocalTransform().isIdentity() && geom.node.getChildren().isEmpty();
		ITransform xform = currTransform();
		if (!xform.isIdentity()) {
			addChild(new IGeomImportSession$Node(refId, name, xform, props, geom, Collections.emptyList()));
		} else {
			d_finishedGeoms.add(geom);
		}
	}
	
	/**
	 * Each push stores the product with the current top, so a pop restores the previous transform.
	 * Both methods test the same named-geom condition, so pushes and pops must pair on the same
	 * side of beginGeom and endGeom to keep the stacks in step.
	 */
	public void pushModelTransform(ITransform xform) {
		final ITransform nodeXform = currTransform().concatenate(xform);
		d_xformStack.push(nodeXform);
		if (d_geomId != -1) {
			final ITransform geomXform = currGeomTransform().concatenate(xform);
			d_geomXformStack.push(geomXform);
		}
	}
	
	public void popModelTransform() {
		d_xformStack.pop();
		if (d_geomId != -1) {
			d_geomXformStack.pop();
		}
	}
	
	public ITransform currTransform() {
		return d_xformStack.peek();
	}
	
	/**
	 * Outside a named geom, geometry is placed by the full node transform.
	 */
	private ITransform currGeomTransform() {
		return d_geomId != -1 ? d_geomXformStack.peek() : currTransform();
	}
	
	/**
	 * Merge the finished geometry of this node into a single display geom object.
	 * 
	 * @param geoms untransformed geometry without children
	 * @return display geometry object.
	 */
	private DisplayGeom finalizeNodeGeom(Collection<DisplayGeom> geoms) {
		// commitGeom and addGeomRef route geometry under a transform into child nodes, so only
		// identity-placed geometry reaches this list.
		List<DisplayGeomBuilder.Rep> opt = new ArrayList<>(geoms.size());
		for (DisplayGeom g : geoms) {
			assert g.node.getLocalTransform().isIdentity() && g.node.getChildren().isEmpty();
			opt.add(new DisplayGeomBuilder.Rep(g.node.getLocalGeom(), g.node.getLocalElements(), g.props));
		}
		return DisplayGeomBuilder.merge(opt).toDisplay();
	}
}
