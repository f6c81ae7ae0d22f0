/*
 * Serializes a tree of geometry nodes to an ObjectOutput stream as a sequence of records, each
 * tagged with an int type code. write emits a four-int header, then writeNode walks the tree
 * depth-first: it concatenates each node's local transform onto its parent's, transforms the
 * node's geometry and element data, and dispatches on geometry type to a record writer. A GT_END
 * code closes the stream. A running primitive index is threaded through every call, so each
 * written primitive takes its display properties from the IPropsSrc entry at that index. Meshes
 * get a deduplicated property table, run-length property assignments and optional UV, normal,
 * crease and orientation blocks; materials, material attributes and textures have their own write
 * methods.
 */
package melvotra.scene3d;

import java.awt.Color;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point2d;
import javax.vecmath.Tuple2d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.ICurve;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPlanarFace;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.objs.Quad;
import melvotra.geometry.objs.Triangle;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.Elements.ElemProp;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;

/**
 * Class to write geometry out to a stream.
 */
public class GeomWriter {
	/**
	 * Used only by ElementSources.getUV, to log at FINE when a requested UV set is absent.
	 */
	static final Logger LOGGER = Logger.getLogger(GeomWriter.class.getName());

	/**
	 * Ordinal of the last Version constant, so with thirteen constants this is 12.
	 */
	public static int CURR_VERSION = Version.curr().ordinal();

	/**
	 * curr() returns the last constant, so appending a constant raises the current version;
	 * existing constants must keep their order because ordinals are the version numbers.
	 */
	public enum Version {
		VERSION_0000,
		VERSION_0001,
		VERSION_0002,
		VERSION_0003,
		VERSION_0004,
		VERSION_0005,
		VERSION_0006,
		VERSION_0007,
		VERSION_0008,
		VERSION_0009,
		VERSION_0010,
		VERSION_0011,
		VERSION_0012
		;

		public static Version curr() { return values()[values().length-1]; }
	}

	/**
	 * Object input/output "code" used to determine what type of geometry
	 * is being read in.
	 */
	enum GeomType {
		/**
		 * Each constant's ordinal is the int code written before a record, so reordering or
		 * inserting constants changes the stream format; GT_END has ordinal 0 and marks the end of
		 * the stream.
		 */
		GT_END,
		GT_POINT,
		GT_LINE_STRIP,
		GT_LINESEG,
		GT_TRIANGLE,
		GT_QUAD,
		GT_POLYGON,
		GT_MESH }

	/**
	 * Ordinals are written by writeElements to say how an element array maps onto mesh vertices;
	 * EM_NONE covers any ElementMesh mapping not listed there.
	 */
	enum ElemMapping {
		EM_PER_INDEX,
		EM_PER_FACE,
		EM_ALL_SAME,
		EM_NONE
	}

	/**
	 * Lets lambdas and method references throw IOException, which the java.util.function
	 * interfaces do not allow.
	 */
	interface ThrowableBiConsumer<T,U> {
		void accept(T t, U u) throws IOException;
	}

	interface ThrowableConsumer<T> {
		void accept(T t) throws IOException;
	}

	/**
	 * Holds, for one window of primitives, the element source for every element property, plus the
	 * UV sources keyed by UV set name. Windows nest: a sublist's offset is relative to its
	 * parent's window.
	 */
	static class ElementSources {
		public final Map<ElemProp<?>, IElemSource<?>>	sublists;
		public final Map<String, IElemSource<Point2d>>	uvsublists;

		/**
		 * Takes primitives 0 to size-1 from the full transformed property set; every ElemProp from
		 * Elements.getAllElemProps is looked up, and UV sets are copied one entry per set name.
		 */
		public ElementSources(IPropertySet elements, int size) {
			sublists = new HashMap<>();
			for (ElemProp<?> p : Elements.getAllElemProps()) {
				IElemSource<?>    elems = elements.get(p);
				sublists.put(p, elems.subset(0, size));
			}

			uvsublists = new ListMap<>();
			for (Map.Entry<String, IElemSource<Point2d>> entry : elements.get(Elements.UV).entrySet())
				uvsublists.put(entry.getKey(), entry.getValue().subset(0, size));
		}

		/**
		 * off counts from the start of the parent window. For example, a parent covering
		 * primitives 10 to 19 with off 2 and size 3 yields primitives 12 to 14.
		 */
		public ElementSources(ElementSources parent, int off, int size) {
			sublists = new HashMap<>();
			for (ElemProp<?> p : Elements.getAllElemProps()) {
				IElemSource<?>    elems = parent.sublists.get(p);
				sublists.put(p, elems.subset(off, size));
			}
			uvsublists = new ListMap<>();
			for (Map.Entry<String, IElemSource<Point2d>> entry : parent.uvsublists.entrySet())
				uvsublists.put(entry.getKey(), entry.getValue().subset(off, size));
		}

		public ElementSources sublist(int start, int size) {
			return new ElementSources(this, start, size);
		}

		/**
		 * True exactly when one UV set exists; getUVElements then uses that set for every
		 * primitive, whatever set the material names.
		 */
		public boolean isUniformUV() {
			return uvsublists.size() == 1;
		}
		/**
		 * An unknown set name falls back to the first set in iteration order, or to Elements.NO_UV
		 * when there are no sets.
		 */
		public IElemSource<Point2d> getUV(String uvset) {
			IElemSource<Point2d> elems = uvsublists.get(uvset);
			if (elems == null) {
				LOGGER.log(Level.FINE, "Could not find uv set: " + uvset);
				elems = getFirstUV();
			}
			return elems;
		}
		public IElemSource<Point2d> getUniformUV() {
			return uvsublists.size() == 1 ? uvsublists.values().iterator().next() : Elements.NO_UV;
		}
		public IElemSource<Point2d> getFirstUV() {
			return !uvsublists.isEmpty() ? uvsublists.values().iterator().next() : Elements.NO_UV;
		}
		/**
		 * The unchecked cast holds because each key ElemProp<T> was stored with the source
		 * obtained for that same property.
		 */
		@SuppressWarnings("unchecked")
		public <T> IElemSource<T> get(ElemProp<T> prop) {
			return (IElemSource<T>)sublists.get(prop);
		}
	}

	/**
	 * Write a geometry node to a stream (plus any textures related to material properties)
	 */
	public static void write(ObjectOutput out, IGeomNode n, IPropsSrc prop, double kFlatness, double kTriangulation) throws IOException {
		// Write "empty" file header
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		// The root starts with the identity transform and primitive index 0; the final index it
		// returns is not used.
		writeNode(out, TransformUtil.IDENTITY, n, prop, 0, kFlatness, kTriangulation);
		out.writeInt(GeomType.GT_END.ordinal());
	}

	/**
	 * Returns the next unused primitive index, so numbering continues through siblings in
	 * pre-order and must match the order of entries in the IPropsSrc. Children receive info.xform,
	 * so transforms compose from the root downward.
	 */
	private static int writeNode(ObjectOutput out, ITransform currXform, IGeomNode n, IPropsSrc prop, int objIndex, double kFlatness, double kTriangulation) throws IOException {
		TransformInfo info = currXform.concatenate(n.getLocalTransform()).getInfo();
		objIndex = writeGeom(out, n.getLocalGeom(), info, prop, objIndex, n.getLocalElements(), kFlatness, kTriangulation);
		for (IGeomNode child : n.getChildren()) {
			objIndex = writeNode(out, info.xform, child, prop, objIndex, kFlatness, kTriangulation);
		}

		return objIndex;
	}

	private static int writeGeom(ObjectOutput out, IGeom local, TransformInfo info, IPropsSrc prop, int primIndex, IPropertySet elements, double kFlatness, double kTriangulation) throws IOException {
		// Geometry and element data are transformed with the same info, so normals and similar
		// data stay consistent with the transformed positions.
		IGeom g = local.transform(info, 0);
		IPropertySet pset = Elements.transform(elements, info);
		return writeGeom(out, g, prop, primIndex, new ElementSources(pset, g.getNumPrims(7)), kFlatness, kTriangulation);
	}

	private static int writeGeom(ObjectOutput out, IGeom local, IPropsSrc prop, int primIndex, ElementSources elem, double kFlatness, double kTriangulation) throws IOException {
		// The first matching branch wins, so the order of the instanceof tests decides which
		// writer handles a type that matches several of them. Single primitives consume one props
		// index; mesh writers return the advanced index themselves.
		if (local instanceof Point)
			writePoint(out, (Point)local, prop.get(primIndex++));
		else if (local instanceof LineSeg)
			writeLineSeg(out, (LineSeg)local, prop.get(primIndex++));
		else if (local instanceof PolyLine)
			writeLineStrip(out, (PolyLine)local, prop.get(primIndex++));
		else if (local instanceof Triangle)
			writeTriangle(out, (Triangle)local, prop.get(primIndex++), elem);
		else if (local instanceof Quad)
			writeQuad(out, (Quad)local, prop.get(primIndex++), elem);
		else if (local instanceof IPlanarFace) {
			// The planar face is flattened to a polygon with kFlatness and written as one
			// GT_POLYGON record.
			IPolygon poly = ((IPlanarFace)local).toPoly(kFlatness);
			writePoly(out, poly, prop.get(primIndex++), elem);
		} else if (local instanceof Mesh) {
			primIndex = writeMesh(out,(Mesh)local, prop, primIndex, elem, null);
		} else if (local instanceof ICurve) {
			// Passing the curve as owner makes writeMesh treat the whole segment mesh as one
			// primitive with a single props entry.
			Mesh m = ((ICurve)local).getSegments(kFlatness);
			primIndex = writeMesh(out, m, prop, primIndex, elem, (ICurve)local);
		} else if (local instanceof IFace) {
			// Triangulated faces are written the same way: one mesh record that counts as one
			// primitive.
			Mesh m = ((IFace)local).triangulate(kTriangulation);
			primIndex = writeMesh(out, m, prop, primIndex, elem, (IFace)local);
		} else if (local.canExplode()) {
			// i is each exploded part's offset into elem. For example, parts with 2 and 3
			// primitives get elem.sublist(0,2) and elem.sublist(2,3).
			int i = 0;
			for (IGeom g : local.explode(new ArrayList<>())) {
				int numPrim = g.getNumPrims(7);
				primIndex = writeGeom(out, g, prop, primIndex, elem.sublist(i, numPrim), kFlatness, kTriangulation);
				i += numPrim;
			}
		} else {
			// Geometry with no primitives writes nothing; when the assertion holds, the index does
			// not change.
			assert local.getNumPrims(7) == 0;
			primIndex += local.getNumPrims(7);
		}

		return primIndex;
	}

	/**
	 * A null material yields null, which callers treat as "no UV data wanted".
	 */
	public static String getUVSet(IMaterial props) {
		if (props == null)
			return null;
		else
			return props.getAttributes().getUVSet();
	}

	/**
	 * When the material names a UV set, that set is used (getUV falls back to the first set); if
	 * the result is still NO_UV, a second set looked up by fixed name is tried. A final NO_UV
	 * gives an empty list.
	 */
	private static List<Point2d> generateUVDiffuse(IPolygon poly, IPrimProps props, ElementSources elemBuffer) {
		String uvSet = getUVSet(props.getMaterial());
		if (uvSet != null) {
			IElemSource<Point2d> ifc = elemBuffer.getUV(uvSet);
			if (ifc == Elements.NO_UV)
				ifc = elemBuffer.getUV("teciuv0x193fa");
			return generateElements(poly, props, elemBuffer, Point2d.class, ifc, Elements.NO_UV);
		} else
			return Collections.emptyList();
	}

	/**
	 * needsNormals(true) is always true, so single polygons always try to produce normals; only
	 * the NO_NORMAL source yields an empty list.
	 */
	private static List<Vector3d> generateNormals(IPolygon poly, IPrimProps props, ElementSources elemDiff) {
		return generateElements(needsNormals(true), poly, props, elemDiff, Elements.NORMAL, Elements.NO_NORMAL);
	}

	private static List<Boolean> generateCreases(IPolygon poly, IPrimProps props, ElementSources elemDiff) {
		// Creases and orientations pass null as the default, so the list is empty only when no
		// source is stored for the property.
		return generateElements(needsCreases(true), poly, props, elemDiff, Elements.CREASE, null);
	}

	private static List<Orient> generateOrients(IPolygon poly, IPrimProps props, ElementSources elemDiff) {
		return generateElements(needsOrients(true), poly, props, elemDiff, Elements.ORIENT, null);
	}

	/**
	 * When exists is false the list is empty, so a count of 0 is written for it.
	 */
	private static <ElemT> List<ElemT> generateElements(boolean exists, IPolygon poly, IPrimProps props, ElementSources elemBuffer, ElemProp<ElemT> prop, IElemSource<ElemT> defaultSource) {
		if (exists) {
			IElemSource<ElemT> given = elemBuffer.get(prop);
			Class<ElemT> pClass = prop.type;
			return generateElements(poly, props, elemBuffer, pClass, given, defaultSource);
		} else
			return Collections.emptyList();
	}

	/**
	 * Generates elements for this single polygon. An ALL_SAME result collapses to a one-element
	 * list; otherwise the per-vertex ElementMesh is returned as the list. For example, a triangle
	 * with one uniform normal writes a count of 1 rather than 3.
	 */
	private static <ElemT> List<ElemT> generateElements(IPolygon poly, IPrimProps primProps, ElementSources elemBuffer, Class<ElemT> pClass, IElemSource<ElemT> given, IElemSource<ElemT> givenDefault) {
		if (given == givenDefault)
			return Collections.emptyList();
		else {
			ElementMesh<ElemT> emesh = given.generate(pClass, Collections.singletonList(poly), elemBuffer.get(Elements.ORIENT), new UniformProps(primProps), PolyUtil.getNumVerts(poly), false);
			if (emesh.mapping == ElementMesh.Mapping.ALL_SAME)
				return Collections.singletonList(emesh.getPrimVertElement(0, 0));
			else
				return emesh;
		}
	}

	private static void writePoint(ObjectOutput out, Point p, IPrimProps props) throws IOException {
		beginGeom(out, p, GeomType.GT_POINT.ordinal(), props);
		// Point record layout: code, meta, then three floats.
		writeTuple3d(out, p.loc);
	}

	private static void writeLineSeg(ObjectOutput out, LineSeg l, IPrimProps props) throws IOException {
		beginGeom(out, l, GeomType.GT_LINESEG.ordinal(), props);
		// The two endpoints are written as six floats with no count; the GT_LINESEG code implies
		// it.
		write(out, l.p1, l.p2);
	}

	private static void writeLineStrip(ObjectOutput out, PolyLine l, IPrimProps props) throws IOException {
		beginGeom(out, l, GeomType.GT_LINE_STRIP.ordinal(), props);
		// Line strips carry a vertex count before their points.
		writeArray(out, l.verts);
	}

	/**
	 * Polygon record layout: code, UV list, normal list, crease list, a single orientation
	 * boolean, then meta. Unlike beginGeom, meta follows the element lists. Only the first
	 * orientation is written, and an empty list writes CCW.
	 */
	private static void beginPoly(ObjectOutput out, GeomType t, IPolygon poly, IPrimProps props, ElementSources elemBuffer) throws IOException {
		out.writeInt(t.ordinal());
		writeTuple2dList(out, generateUVDiffuse(poly, props, elemBuffer));
		writeTuple3dList(out, generateNormals(poly, props, elemBuffer));
		writeBooleanList(out, generateCreases(poly, props, elemBuffer));

		List<Orient> orients = generateOrients(poly, props, elemBuffer);
		writeOrient(out, orients.isEmpty() ? Orient.CCW : orients.get(0));
		writeMeta(out, poly, props);
	}

	private static void writeTriangle(ObjectOutput out, Triangle t, IPrimProps props, ElementSources elemBuffer) throws IOException {
		beginPoly(out, GeomType.GT_TRIANGLE, t, props, elemBuffer);
		// Exactly three points with no count prefix; GT_QUAD below writes four.
		write(out, t.p1, t.p2, t.p3);
	}

	private static void writeQuad(ObjectOutput out, Quad q, IPrimProps props, ElementSources elemBuffer) throws IOException {
		beginPoly(out, GeomType.GT_QUAD, q, props, elemBuffer);
		write(out, q.p1, q.p2, q.p3, q.p4);
	}

	private static void writePoly(ObjectOutput out, IPolygon poly, IPrimProps props, ElementSources elemBuffer) throws IOException {
		beginPoly(out, GeomType.GT_POLYGON, poly, props, elemBuffer);
		// Layout after the header: loop count, then for each loop its point count followed by its
		// points.
		out.writeInt(poly.getNumLoops());
		for (int i = 0; i < poly.getNumLoops(); ++i) {
			out.writeInt(poly.getNumPoints(i));
			for (int j = 0; j < poly.getNumPoints(i); ++j)
				writeTuple3d(out, poly.getPoint(i, j));
		}
	}

	/**
	 * Write a mesh; if an owner primitive is given, the mesh is written as
	 * a single primitive.
	 */
	private static int writeMesh(ObjectOutput out, Mesh local, IPropsSrc prop, int primIndex, ElementSources elem, IPrimitive owner) throws IOException {
		// Mesh record layout: GT_MESH, the mesh flag boolean, the element type code, vertices,
		// indices, four optional element blocks, the props table, then the primitive count and run
		// pairs.
		out.writeInt(GeomType.GT_MESH.ordinal());

		boolean isFaceMesh = isFaceType(local);
		out.writeBoolean(local.testFlag(2));

		// Only primtypes 2 and 3, written as GT_TRIANGLE and GT_QUAD, are face meshes for
		// isFaceType.
		switch (local.primtype) {
			case 0:
				out.writeInt(GeomType.GT_POINT.ordinal());
				break;
			case 1:
				out.writeInt(GeomType.GT_LINESEG.ordinal());
				break;
			case 2:
				out.writeInt(GeomType.GT_TRIANGLE.ordinal());
				break;
			case 3:
				out.writeInt(GeomType.GT_QUAD.ordinal());
				break;
			default:
				assert false;
		}

		boolean hasTex = false;
		int numPrims = local.getNumPrims(7);
		// With an owner, the whole mesh uses one props index; otherwise each mesh primitive uses
		// its own index.
		int primCount = numPrims;
		if (owner != null)
			primCount = 1;

		// Props are deduplicated by identity, and each gets its table index in insertion order,
		// which matches the order they are written below. For example, props A,A,B,A in runs of
		// 2,1,1 give the table {A:0, B:1} and runs [2,0],[1,1],[1,0].
		final Map<IPrimProps, Integer> attrMap = new LinkedIdentityHashMap<>();
		final List<int[]>			   uniformRunLen = new ArrayList<>();
		for (int i = primIndex, end = primIndex+primCount; i < end; ) {
			IPrimProps primProp = prop.get(i);
			int   runLen = prop.getUniformCount(i, end - i);
			assert runLen > 0;

			Integer index = attrMap.get(primProp);
			if (index == null) {
				index = attrMap.size();
				attrMap.put(primProp, index);
			}
			uniformRunLen.add(new int[] {runLen, index});
			// UV data is wanted only for face meshes where at least one run's material has a
			// texture.
			hasTex = hasTex || (isFaceMesh && needsTexUV(primProp));
			i += runLen;
		}

		writeArray(out, local.vertices);
		writeArray(out, local.indices);

		// When an owner reduces primCount to 1, the single props entry is wrapped in UniformProps,
		// so element generation sees the same props for every mesh primitive.
		IPropsSrc propsUniform = prop.subset(primIndex, primCount);
		if (primCount != numPrims && !(propsUniform instanceof UniformProps))
			propsUniform = new UniformProps(propsUniform.get(0));

		ElementMesh<Point2d> uvElements = getUVElements(hasTex, elem, owner, local, propsUniform, numPrims);
		ElementMesh<Vector3d> normalElements = getElements(needsNormals(isFaceMesh), elem, Elements.NORMAL, Elements.NO_NORMAL, owner, local, propsUniform, numPrims);
		ElementMesh<Boolean> creaseElements = getElements(needsCreases(isFaceMesh), elem, Elements.CREASE, null, owner, local, propsUniform, numPrims);
		ElementMesh<Orient> orientElements = getElements(needsOrients(isFaceMesh), elem, Elements.ORIENT, null, owner, local, propsUniform, numPrims);

		// Element blocks are always written in the order UV, normal, crease, orientation, and each
		// starts with a presence flag.
		writeElements(out, local.indices, uvElements, (d,u) -> GeomWriter.writeArray(d, u));
		writeElements(out, local.indices, normalElements, (d,n) -> GeomWriter.writeArray(d,n));
		writeElements(out, local.indices, creaseElements, (d,c) -> GeomWriter.writeArray(d, c));
		writeElements(out, local.indices, orientElements, (d,o) -> GeomWriter.writeArray(d, o));

		out.writeInt(attrMap.size());
		for (IPrimProps props : attrMap.keySet())
			writeMeta(out, local, props);

		// The runs cover primIndex to end in order, so the reader can expand them back to one
		// table index per primitive.
		out.writeInt(primCount);
		for (int[] run : uniformRunLen)
			for (int  i : run)
				out.writeInt(i);

		return primIndex + primCount;

	}


	/**
	 * Get element data for the mesh primitives, or only for the given primitive
	 * if one is given.
	 *
	 * @param needsData either computes the data (if true) and returns it; otherwise returns null
	 * @param elem element source data to use
	 * @param prop element property corresponding to the element data
	 * @param noDataSource element source value defined to mean to "not
	 *    produce any" element data to output
	 * @param prim primitive to generate element data for; if this is non-null then
	 *    element data will only be generated for this primitive
	 * @param local underlying mesh primitives being drawn
	 * @param propsUniform primitive props used for each--this may be a uniform set of properties
	 *    instead of one for each individual primitive.
	 * @param numPrims number of primitives in the mesh
	 */
	private static <ElemT> ElementMesh<ElemT> getElements(boolean needsData, ElementSources elem, ElemProp<ElemT> prop, IElemSource<ElemT> noDataSource, IPrimitive prim, Mesh local, IPropsSrc propsUniform, int numPrims) {
		// The source lookup is wrapped in a supplier so it runs only when data is needed.
		return getElements(needsData, elem, prop.type, () -> elem.get(prop), noDataSource, prim, local, propsUniform, numPrims);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static <ElemT> ElementMesh<ElemT> getElements(boolean needsData, ElementSources elem, Class<ElemT> elemClass, Supplier<IElemSource<ElemT>> dataSource, IElemSource<ElemT> noDataSource, IPrimitive prim, Mesh local, IPropsSrc propsUniform, int numPrims) {
		if (!needsData)
			return null;
		else {
			IElemSource<Orient> orients = elem.get(Elements.ORIENT);
			IElemSource<ElemT> uvElements = dataSource.get();

			if (uvElements == noDataSource)
				return null;
			else if (prim != null)
				return uvElements.generate(elemClass, prim, orients.getPrimElement(0), local, propsUniform.get(0));
			else {
				assert isFaceType(local);
				return uvElements.generate(elemClass, (List<? extends IPolygon>) (List) local.getPrimitives(), orients, propsUniform, local.getNumVertsPerPrim(), false);
			}
		}
	}

	/**
	 * Three cases: with one UV set, that set is used; with an owner, the set named by the single
	 * props' material is used; otherwise a per-vertex array is assembled from each primitive's own
	 * set.
	 */
	private static ElementMesh<Point2d> getUVElements(boolean needsData, ElementSources elem, IPrimitive prim, Mesh local, IPropsSrc propsUniform, int numPrims) {
		if (!needsData)
			return null;
		else {
			// Caches the UV set name per material identity, so each material is asked once.
			Map<IMaterial,String> matToUVSet = new IdentityHashMap<>();
			Function<IMaterial,String> getUvSet = m -> matToUVSet.computeIfAbsent(m, GeomWriter::getUVSet);

			if (elem.isUniformUV() || prim != null) {
				Supplier<IElemSource<Point2d>> uvSource = elem.isUniformUV() ? () -> elem.getUniformUV() : () -> {
					String uvSet = getUvSet.apply(propsUniform.get(0).getMaterial());
					if (uvSet == null)
						return Elements.NO_UV;
					else
						return elem.getUV(uvSet);
				};
				return getElements(needsData, elem, Point2d.class, uvSource, Elements.NO_UV, prim, local, propsUniform, numPrims);
			} else {
				// Generated UV meshes are cached per set name and built lazily, only for sets some
				// primitive asks for.
				Map<String,ElementMesh<Point2d>> uvSetmeshes = new ListMap<>();
				Function<String,ElementMesh<Point2d>> uvSet2mesh = k -> {
					return getElements(needsData, elem, Point2d.class, () -> {
						IElemSource<Point2d> uvSubSet = elem.uvsublists.get(k);
						if (uvSubSet == null)
							return Elements.NO_UV;
						else
							return uvSubSet;
					}, Elements.NO_UV, prim, local, propsUniform, numPrims);
				};

				// Fills one slot per index. Each primitive's numVerts slots come from its
				// material's set mesh at the same flat position, or are (0,0). For example, two
				// triangles where only the first material names a set give slots 0–2 from that
				// mesh and slots 3–5 as (0,0).
				Point2d         def_uv = new Point2d(0,0);
				Point2d[]       elements = new Point2d[local.indices.length];
				Iterator<IPrimProps> itor = propsUniform.iterator();
				int             numVerts = local.getNumVertsPerPrim();
				int             i = 0;

				// Advances the props iterator once per primitive, so propsUniform must yield at
				// least numPrims entries.
				for (int pidx = 0; pidx < numPrims; ++pidx) {
					IMaterial mat = itor.next().getMaterial();
					String    uvSet = getUvSet.apply(mat);

					ElementMesh<Point2d> uv_mesh = null;
					if (uvSet != null) {
						uv_mesh = uvSetmeshes.computeIfAbsent(uvSet, uvSet2mesh);
						// A named set that produces no mesh falls back to the first set present.
						if (uv_mesh == null && !elem.uvsublists.isEmpty())
							uv_mesh = uvSetmeshes.computeIfAbsent(elem.uvsublists.keySet().iterator().next(), uvSet2mesh);
					}

					if (uv_mesh != null)
						for (int j = 0; j < numVerts; ++j) {
							elements[i] = uv_mesh.get(i);
							i++;
						}
					else
						for (int j = 0; j < numVerts; ++j)
							elements[i++] = def_uv;
				}

				// The assembled array is per primitive vertex, with numVerts entries per
				// primitive.
				return new ElementMesh<>(ElementMesh.Mapping.PER_PRIM_VERTEX, elements, numVerts);
			}
		}
	}

	/**
	 * These predicates return the face flag unchanged: normals, creases and orientations are
	 * produced only for face geometry.
	 */
	static private boolean needsNormals(boolean faceGeom) {
		return faceGeom;
	}
	static private boolean needsCreases(boolean faceGeom) {
		return faceGeom;
	}
	static private boolean needsOrients(boolean faceGeom) {
		return faceGeom;
	}
	/**
	 * Texture coordinates are needed only when the material has a texture.
	 */
	static private boolean needsTexUV(IPrimProps prop) {
		IMaterial mat = prop.getMaterial();
		if (mat == null)
			return false;
		else
			return mat.getAttributes().hasTexture();
	}
	static private boolean isFaceType(Mesh m) {
		return m.primtype == 3 || m.primtype == 2;
	}

	private static <T> void writeElements(ObjectOutput out, int[] indices, ElementMesh<T> src,
		ThrowableBiConsumer<DataOutput, T[]> write) throws IOException
	{
		// Block layout: presence flag, mapping code, the element array (the callback writes its
		// own count), then a flag saying whether the element indices are written.
		out.writeBoolean(src != null);
		if (src != null) {
			ElemMapping mapping;

			switch (src.mapping) {
				case ALL_SAME:
					mapping = ElemMapping.EM_ALL_SAME;
					break;
				case PER_PRIM:
					mapping = ElemMapping.EM_PER_FACE;
					break;
				case PER_PRIM_VERTEX:
					mapping = ElemMapping.EM_PER_INDEX;
					break;
				default:
					mapping = ElemMapping.EM_NONE;
					break;
			}
			out.writeInt(mapping.ordinal());
			write.accept(out, src.elements);

			// Compared by reference, so a separate array with equal contents is still written.
			boolean diffIndices = indices != src.indices;
			out.writeBoolean(diffIndices);
			if (diffIndices)
				writeArray(out, src.indices);
		}
	}

	/**
	 * Write the geometry type code followed by the primitive's display properties.
	 */
	private static void beginGeom(ObjectOutput out, IGeom obj, int code, IPrimProps prop) throws IOException {
		out.writeInt(code);
		writeMeta(out, obj, prop);
	}

	private static void writeMeta(ObjectOutput out, IGeom obj, IPrimProps prop) throws IOException {
		// When no color is given, the material's diffuse color with opacity is used. Meta layout:
		// four color floats, the material object, edge width, stipple, point size, options.
		Color C = prop.getColor();
		final IMaterial mat = prop.getMaterial();
		if (C == null && mat != null) {
			IMatAttrs attrs = mat.getAttributes();
			C = attrs.getDiffuseColorWithOpacity();
		}

		assert C != null || mat != null : "Either a material or a color must be specified.";
		write(out, C);
		out.writeObject(mat);
		out.writeFloat((float)prop.getEdgeWidth());
		out.writeInt(prop.getEdgeStipple());
		out.writeFloat((float)prop.getPointSize());
		// A one-sided material (OPT_ONESIDED) makes the primitive cull back faces (OPT_CULLFACE); no
		// other material bit is copied.
		int opts = prop.getOptions();
		if (prop.getMaterial() != null) {
			if ((prop.getMaterial().getAttributes().getOptions() & IMatAttrs.OPT_ONESIDED) != 0)
				opts |= IPrimProps.OPT_CULLFACE;
		}
		out.writeInt(opts);
	}

	private static void write(DataOutput out, Color c) throws IOException {
		float f[] = new float[4];
		// getComponents fills the color's components followed by alpha, written as four floats.
		c.getComponents(f);
		out.writeFloat(f[0]);
		out.writeFloat(f[1]);
		out.writeFloat(f[2]);
		out.writeFloat(f[3]);
	}

	private static void writeTuple3dList(DataOutput out, List<? extends Tuple3d> list) throws IOException {
		writeList(out, GeomWriter::writeTuple3d, list);
	}

	private static void writeArray(DataOutput out, Tuple3d...list) throws IOException {
		writeArray(out, GeomWriter::writeTuple3d, list);
	}

	/**
	 * Writes no count, unlike the writeArray overloads; the record type must imply the number of
	 * tuples.
	 */
	private static void write(DataOutput out, Tuple3d... list) throws IOException {
		for (Tuple3d p : list) {
			writeTuple3d(out, p);
		}
	}

	/**
	 * Coordinates are narrowed from double to float.
	 */
	private static void writeTuple3d(DataOutput out, Tuple3d t) throws IOException {
		out.writeFloat((float)t.x);
		out.writeFloat((float)t.y);
		out.writeFloat((float)t.z);
	}

	private static void writeTuple2dList(DataOutput out, List<? extends Tuple2d> list) throws IOException {
		writeList(out, GeomWriter::writeTuple2d, list);
	}

	private static void writeTuple2d(DataOutput out, Tuple2d t) throws IOException {
		out.writeFloat((float)t.x);
		out.writeFloat((float)t.y);
	}

	private static void writeArray(DataOutput out, Tuple2d...list) throws IOException {
		writeTuple2dList(out, Arrays.asList(list));
	}

	/**
	 * Count-prefixed, the same framing the list and array helpers use.
	 */
	private static void writeArray(DataOutput out, int... ints) throws IOException {
		out.writeInt(ints.length);
		for (int i : ints)
			out.writeInt(i);
	}

	private static void writeBooleanList(DataOutput out, List<Boolean> list) throws IOException {
		// out::writeBoolean is already bound to the stream, so this uses the single-argument
		// consumer overload.
		writeList(out, out::writeBoolean, list);
	}

	private static void writeArray(DataOutput out, Boolean... list) throws IOException {
		writeArray(out, out::writeBoolean, list);
	}

	private static void writeOrientList(DataOutput out, List<Orient> obj) throws IOException {
		writeList(out, GeomWriter::writeOrient, obj);
	}

	private static void writeArray(DataOutput out, Orient... list) throws IOException {
		writeArray(out, GeomWriter::writeOrient, list);
	}

	/**
	 * Orientation is encoded as one boolean: true for CCW, false for anything else.
	 */
	private static void writeOrient(DataOutput out, Orient o) throws IOException {
		out.writeBoolean(o == Orient.CCW);
	}

	/**
	 * Two overloads: this consumer is already bound to a stream, while the overload below passes
	 * the stream to the consumer with each item.
	 */
	private static <T> void writeList(DataOutput out, ThrowableConsumer<T> consumer, List<T> list) throws IOException {
		out.writeInt(list.size());
		for (T t : list) {
			consumer.accept(t);
		}
	}

	private static <T> void writeList(DataOutput out, ThrowableBiConsumer<DataOutput, T> consumer, List<T> list) throws IOException {
		out.writeInt(list.size());
		for (T t : list) {
			consumer.accept(out, t);
		}
	}

	private static <T> void writeArray(DataOutput out, ThrowableConsumer<T> consumer, T... list) throws IOException {
		out.writeInt(list.length);
		for (T t : list) {
			consumer.accept(t);
		}
	}

	private static <T> void writeArray(DataOutput out, ThrowableBiConsumer<DataOutput, T> consumer, T... list) throws IOException {
		out.writeInt(list.length);
		for (T t : list) {
			consumer.accept(out, t);
		}
	}

	/**
	 * Write material to output as its attributes object.
	 */
	public static void write(ObjectOutput out, IMaterial obj) throws IOException {
		// Only the attributes object is written, not the material wrapper.
		IMatAttrs attrs = obj.getAttributes();
		out.writeObject(attrs);
	}

	public static void write(ObjectOutput out, IMatAttrs obj) throws IOException {
		// Fields go out in a fixed order that a reader must mirror exactly. Bump, normal and
		// parallax write only a texture plus their own extra fields, not a full channel.
		writeChannel(out, obj, MatChannel.AMBIENT);
		writeTexture(out, obj, MatChannel.BUMP);
		out.writeInt(obj.get(IMatAttrs.BUMP_COMP).nativeId());
		out.writeFloat(obj.get(IMatAttrs.BUMP_SCALE).floatValue());
		writeChannel(out, obj, MatChannel.DIFFUSE);
		writeChannel(out, obj, MatChannel.EMISSIVE);
		writeTexture(out, obj, MatChannel.NORMAL);
		writeChannel(out, obj, MatChannel.OPACITY);
		writeChannel(out, obj, MatChannel.REFLECTION);
		writeChannel(out, obj, MatChannel.SPECULAR);
		out.writeFloat(obj.get(IMatAttrs.SHININESS).floatValue());
		writeTexture(out, obj, MatChannel.SHININESS);
		writeChannel(out, obj, MatChannel.ROUGHNESS);
		writeChannel(out, obj, MatChannel.GLOSSINESS);
		writeChannel(out, obj, MatChannel.METALLIC);
		writeChannel(out, obj, MatChannel.AMBIENT_OCCLUSION);
		writeTexture(out, obj, MatChannel.PARALLAX);
		out.writeInt(obj.get(IMatAttrs.PARALLAX_TEX_COMP).nativeId());
		out.writeFloat(obj.get(IMatAttrs.PARALLAX_SCALE).floatValue());
		out.writeInt(obj.getWorkflow().nativeId);
		out.writeInt(obj.getOptions());
		out.writeInt(obj.get(IMatAttrs.MASKING).nativeId);
	}

	private static void writeChannel(ObjectOutput str, IMatAttrs obj, MatChannel channel) throws IOException {
		// Channel layout: color, texture object, an optional component id, fade source id, fade
		// amount and redirect id.
		write(str, obj.getColor(channel));
		writeTexture(str, obj, channel);
		final IMatAttrs.Component comp = obj.getTexComp(channel);
		// The component id is written only when getTexComp returns non-null, with no flag to mark
		// whether it is there.
		if (comp != null)
			str.writeInt(comp.nativeId());
		str.writeInt(obj.getFadeSource(channel).nativeId);
		str.writeFloat((float)obj.getFade(channel));
		str.writeInt(obj.getRedirect(channel).nativeId);
	}

	private static void writeTexture(ObjectOutput str, IMatAttrs obj, MatChannel channel) throws IOException {
		str.writeObject(obj.getTexture(channel));
	}

	public static void write(ObjectOutput out, Texture obj) throws IOException {
		// A texture without an image is written as a null object and nothing more. Otherwise the
		// image is followed by the ordinals of mode, S wrap and T wrap.
		if (obj.image == null) {
			out.writeObject(null);
		} else {
			out.writeObject(obj.image);
			out.writeInt(obj.mode.ordinal());
			out.writeInt(obj.wrapS.ordinal());
			out.writeInt(obj.wrapT.ordinal());
			if (obj.wrapS.requiresBorderColor || obj.wrapT.requiresBorderColor)
				// Give border color if either wrap mode requires border color
				write(out, obj.borderColor);
		}
	}

}
