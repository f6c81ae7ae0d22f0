/*
 * Merges the geometry of a set of manipulation handles into one node for display and keeps one
 * display-property entry for each primitive, so a single handle can be highlighted. The
 * constructor records, for each handle, the range of primitives it owns in the merged order. It
 * then collects the primitive types and gives every primitive its unselected style. setSelected
 * rewrites the styles in one handle's range, and getDisplayGeom wraps the current styles with the
 * merged geometry. Picking does not go through the merged node: it visits each handle's own
 * geometry, so hits and gathered objects are the handles themselves.
 */
package melvotra.scene3d.manip;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.FlattenedProps;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPrimProps.GenericProps;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IBoxCollector;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IPickable;
import melvotra.util.theUtil;

public class HandleGroup implements IDisplayableGeomSrc, IPickable {

	/**
	 * Face primitives get a low alpha (50 unselected, 150 selected) so they stay see-through,
	 * while all other primitives are opaque.
	 */
	private static final IPrimProps NON_SEL_FACE = newProp(50, false);
	private static final IPrimProps SEL_FACE = newProp(150, true);
	private static final IPrimProps NON_SEL_OTHER = newProp(255, false);
	private static final IPrimProps SEL_OTHER = newProp(255, true);

	public final List<? extends IHandle> handles;
	public final IGeomNode geom;
	public final AABox bounds;
	/**
	 * Each entry is {start, end} with end exclusive: handles with 4 and 6 primitives get {0,4} and
	 * {4,10}.
	 */
	private final int[][] d_handleIxes; // [handle][start&end+1]
	private final List<Byte> d_primTypes;
	/**
	 * Holds one style for each primitive of the merged node, in the same order as d_primTypes.
	 */
	private final IPrimProps[] d_flattenedProps;
	private boolean d_visible = true;


	public HandleGroup(Collection<? extends IHandle> handles) {
		super();
		this.handles = new ArrayList<>(handles);

		// assemble & flatten
		final List<IGeomNode> toFlatten = new ArrayList<>(handles.size());
		for (IHandle handle : handles)
			toFlatten.add(handle.getGeom());
		this.geom = GeomNodeUtil.newNode(toFlatten);
		this.bounds = this.geom.getBoundingBox(new AABox());

		// build indexes
		int ccur = 0;
		d_handleIxes = new int[handles.size()][];
		for (int i=0; i<toFlatten.size(); ++i) {
			// The ranges only line up if these per-handle counts add up to the number of types the
			// merged node iterates, which the assert below checks.
			final int len = toFlatten.get(i).getNumPrims(7);
			d_handleIxes[i] = new int[] { ccur, ccur + len };
			ccur += len;
		}

		// traverse to produce prim types & props
		d_primTypes = theUtil.iteratorToFiniteStream(geom.iteratePrimTypes())
				.collect(Collectors.toList());
		assert d_primTypes.size() == ccur;
		// Every primitive starts out unselected.
		d_flattenedProps = new IPrimProps[ccur];
		for (int i=0; i<d_flattenedProps.length; ++i)
			d_flattenedProps[i] = chooseProps(i, false);
	}


	private IPrimProps chooseProps(int index, boolean selected) {
		final byte type = d_primTypes.get(index);
		switch (type) {
		case 1 : // face prims
			return selected ? SEL_FACE : NON_SEL_FACE;
		default :
			return selected ? SEL_OTHER : NON_SEL_OTHER;
		}
	}


	/**
	 * The alpha applies to the line colour: selected lines are yellow, 5 wide, stipple factor 10;
	 * unselected lines are blue, 3 wide, stipple factor 7.
	 */
	private static IPrimProps newProp(final int alpha, boolean selected) {
		final Color linePaint = selected ?
				new Color(255,255,0,alpha) : new Color(0,0,255,alpha);
				final double lineWidth = selected ? 5.0 : 3.0;
				final double stippleFactor = selected ? 10.0 : 7.0;
				return new GenericProps(linePaint, null, lineWidth,
						IPrimProps.DEF_STIPPLE, stippleFactor, 0);
	}


	@Override
	public AABox getBounds() {
		return bounds;
	}


	public void setSelected(int which, boolean selected) {

		assert (which < d_handleIxes.length);
		// With assertions off, an index past the end is ignored here, but a negative index still
		// throws when the array is read.
		if (which >= d_handleIxes.length) return;
		final int[] loc = d_handleIxes[which];
		// Each style is chosen again from its primitive type, so face primitives in the range keep
		// face transparency while being highlighted.
		for (int i=loc[0]; i<loc[1]; ++i)
			d_flattenedProps[i] = chooseProps(i, selected);
	}


	public IGeomNode getGeom() {
		return geom;
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		final IGeomNode geom = getGeom();
		return new DisplayGeom(geom, new FlattenedProps(d_flattenedProps));
	}


	@Override
	public boolean isVisible() {
		return d_visible;
	}


	@Override
	public void setVisible(boolean visible) {
		this.d_visible = visible;
	}


	@Override
	public void pickPoints(IIsectCollector col, IIsectFilter filter,
			Point3d pt, Vector3d ptdir, double width, ITest<AABox> bvTest) {

		// Nothing is collected when the filter rejects handles as a type or when there are no
		// handles.
		if (!filter.acceptPickObjType(IHandle.class) || handles.isEmpty())
			return;

		final melvotra.geometry.objs.IIsectCollector conv =
				IPickable.convertCollector(col, DEF_PROPS);
		// Each handle is passed as the pick object along with its own geometry, so the collector
		// reports the handle rather than the merged node.
		for (IHandle mgrHandle : handles)
			if (filter.acceptPickObject(mgrHandle))
				mgrHandle.getGeom().pickPoints(conv, filter, mgrHandle,
						pt, ptdir, width, bvTest);
	}


	@Override
	public void pickBox(IBoxCollector col, IIsectFilter filter, ConvexHull hull) {

		if (!filter.acceptPickObjType(IHandle.class) || handles.isEmpty())
			return;

		final melvotra.geometry.objs.IBoxCollector conv =
				IPickable.convertCollector(col, DEF_PROPS);
		for (IHandle mgrHandle : handles)
			if (filter.acceptPickObject(mgrHandle)) try {
				mgrHandle.getGeom().pickBox(mgrHandle, filter, hull, conv);
			} catch (CancelObjectPicking cop) { /* keep checking other nodes */ }
	}


	@Override
	public void getAll(Consumer<Object> gather, IIsectFilter filter) {

		// Gathering depends only on the filter, not on geometry or visibility.
		if (!filter.acceptPickObjType(IHandle.class)) return;
		for (IHandle mgrHandle : handles)
			if (filter.acceptPickObject(mgrHandle))
				gather.accept(mgrHandle);
	}
}
