/*
 * Accumulates geometries with aligned property and element data, then groups them into one Rep
 * that can become a DisplayGeom. Each add appends a geometry and records its props and elements
 * for the same primitive count, so the three accumulators stay in step. finish combines them, and
 * merge uses a builder only when two or more non-empty reps must be joined.
 */
package melvotra.scene3d.geom;

import java.util.ArrayList;
import java.util.Collection;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.ElementsBuilder;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.util.IPropertySet;

public class DisplayGeomBuilder {

	/**
	 * Holds a geometry with its element properties and props source; toDisplay maps the empty
	 * geometry to the shared DisplayGeom.EMPTY.
	 */
	public static class Rep {

		public final IGeom geom;
		public final IPropsSrc props;
		public final IPropertySet elements;

		public Rep(IGeom geom, IPropertySet elements, IPropsSrc props) {
			this.geom = geom;
			this.props = props;
			this.elements = elements;
		}

		public DisplayGeom toDisplay() {
			if (geom == EmptyGeom.INSTANCE) {
				return DisplayGeom.EMPTY;
			}
			return new DisplayGeom(GeomNodeUtil.newNode(geom, elements), props);
		}

	}

	public static final Rep EMPTY_REP = new Rep(EmptyGeom.INSTANCE, Elements.NONE, new FlattenedProps());
	private final ArrayList<IGeom> d_geoms = new ArrayList<>();
	private final PropsBuilder d_props = new PropsBuilder();
	private final ElementsBuilder d_elements = new ElementsBuilder();

	public void add(Rep geom) {
		add(geom.geom, geom.props, geom.elements);
	}

	public void add(IGeom geom, IPrimProps props, IPropertySet elements) {
		add(geom, new UniformProps(props), elements);
	}

	public void add(IGeom geom, IPropsSrc props, IPropertySet elements) {
		if (geom == EmptyGeom.INSTANCE) {
			return;
		}
		// 7 = face, edge and vertex prims together
		int numPrims = geom.getNumPrims(7);
		// Geometry with no primitives is dropped entirely, so it adds nothing to the props or
		// element counts.
		if (numPrims == 0) {
			return;
		}
		d_geoms.add(geom);
		d_props.add(props, numPrims);
		d_elements.add(elements, numPrims);
	}

	public Rep finish() {
		IGeom geom = GeomUtil.group(d_geoms);
		if (geom == EmptyGeom.INSTANCE) {
			return EMPTY_REP;
		}
		IPropsSrc props = d_props.finalizeProps();
		IPropertySet elements = d_elements.finish();
		return new Rep(geom, elements, props);
	}

	public static Rep merge(Collection<Rep> geoms) {
		if (geoms.isEmpty()) {
			return EMPTY_REP;
		}
		else if (geoms.size() == 1) {
			// A single entry is returned unchanged, even when it is EMPTY_REP.
			return geoms.iterator().next();
		}
		Rep first = null;
		DisplayGeomBuilder b = null;
		for (Rep geom : geoms) {
			// Empty reps are skipped by identity, and the builder is created only once a second
			// non-empty rep appears; for example, [EMPTY_REP, r1, EMPTY_REP] returns r1 itself.
			if (geom == EMPTY_REP) {
				continue;
			}
			if (first == null) {
				first = geom;
			}
			else {
				if (b == null) {
					b = new DisplayGeomBuilder();
					b.add(first);
				}
				b.add(geom);
			}
		}
		if (b == null && first == null) {
			return EMPTY_REP;
		}
		else if (b == null) {
			return first;
		}
		else{
			return b.finish();
		}
	}

}
