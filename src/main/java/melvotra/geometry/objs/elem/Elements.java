package melvotra.geometry.objs.elem;

import java.awt.Color;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.geometry.objs.transform.ITransform.ITransformer;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.IPrimProps.GenericProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.LWPropertySet;
import melvotra.util.ListMap;
import melvotra.util.Pair;
import melvotra.util.PropertySet;
import melvotra.util.TriConsumer;
import melvotra.util.theUtil;

/**
 * Data structure for holding per-face data like normals, creases, etc. Uses a {@link PropertySet} with well-defined keys
 * holding {@link IElemSource} values.
 * <p>
 * <h2>Normals</h2>
 * Normals are interpreted as always facing outward from a face.
 * <h2>Orientation</h2>
 * Orientation (winding order, CW/CCW rotation) is controlled via an orientation value that applies to the entire face.
 * The orientation default is {@link Orient#CCW}, but can be set to {@link Orient#CW} to create an inverted face (useful
 * for things like mirrors). When this value is set to {@link Orient#CW}, then normals will also be flipped.
 */
public class Elements {

	/**
	 * All registered properties (both fixed and flexible)
	 */
	static final Map<Object, IPropertySet.Prop<?>> s_allProps = Collections
			.synchronizedMap(new LinkedHashMap<>());
	/**
	 * Registered fixed properties (with known fixed key values)
	 */
	static final Map<Object, ElemProp<?>> s_allFixedProps = Collections
			.synchronizedMap(new LinkedHashMap<>());

	/**
	 * Empty elements to represent NULL elements source on a property set.
	 */
	public static final IPropertySet NONE = new DefElements();

	/* Well-known UV names. */

	/**
	 * Name of a default UV set used when none is otherwise supplied. Generally used as a semantic "null value" - if no
	 * UV set is preferred, then that is requesting the default set.
	 */
	public static final String DEFAULT_UVSET_NAME = "teciuv0x193fa";

	/* Well-known source elements. */

	/**
	 * Empty UV source. Conceptually implies no mapping onto a material.
	 */
	public static final IElemSource<Point2d> NO_UV = new EmptyElem<>(new Point2d(0, 0));
	/** Empty normal source. Conceptually implies no specified normals. */
	public static final IElemSource<Vector3d> NO_NORMAL = new EmptyElem<>(new Vector3d(0, 0, 1));
	/** All-creases source (same as no value for the crease property, conceptually implies no smoothing). */
	public static final IElemSource<Boolean> ALL_CREASE = new UniformDefault<>(Boolean.TRUE);
	/** No-creases source. */
	public static final IElemSource<Boolean> NO_CREASE = new UniformDefault<>(Boolean.FALSE);
	/** Uniform CCW orient source, same as no orient source. */
	public static final IElemSource<Elements.Orient> CCW = new UniformDefault<>(Orient.CCW);
	/** Uniform CW orient source (flipped normals). */
	public static final IElemSource<Elements.Orient> CW = new UniformDefault<>(Orient.CW);

	/**
	 * Key for NORMALS
	 */
	public static final ElemProp<Vector3d> NORMAL = new ElemProp<>(1, "NORMAL",
			Vector3d.class, NO_NORMAL);
	/**
	 * Key for CREASE
	 */
	public static final ElemProp<Boolean> CREASE = new ElemProp<>(2, "CREASE",
			Boolean.class, ALL_CREASE);
	/**
	 * Key for spec on whether vertex order is CW or CCW
	 */
	public static final ElemProp<Elements.Orient> ORIENT = new ElemProp<>(3, "ORIENT",
			Elements.Orient.class, CCW);

	/**
	 * Key for vertex texcoords
	 */
	@Deprecated
	public static final ElemProp<Point2d> UV_DIFFUSE = new ElemProp<>(4, "UV_DIFFUSE",
			Point2d.class, NO_UV);
	/**
	 * Key for vertex texcoords
	 */
	public static final IPropertySet.Prop<Map<String, IElemSource<Point2d>>> UV = new IPropertySet.Prop<>(
			5, Collections.emptyMap());
	static {
		// UV is a plain Prop, not an ElemProp, so it is registered here for getProp and
		// getDefinedProps. getDefinedElemProps filters it out, which is why subset and
		// getPrimElements copy the UV map separately.
		s_allProps.put(UV.key, UV);
	}

	/** Minimum dot product between two normals to avoid creating a crease */
	private static final double CREASE_FROM_NORMAL_DOT_TOL = Math.cos(Math.toRadians(1.0));

	/**
	 * Create a new Elements.
	 *
	 * @param uv uv source
	 * @param normal normals source
	 * @param crease crease source
	 * @param orient Orient source
	 * @return Elements object
	 * @deprecated Use preferred {@link #newElements(Object...)} method.
	 */
	@Deprecated
	public static IPropertySet newElements(IElemSource<Point2d> uv,
			IElemSource<Vector3d> normal, IElemSource<Boolean> crease,
			IElemSource<Orient> orient) {
		IPropertySet elements = newElements();
		// The single legacy uv source is stored under the set name "uvset".
		if (uv != null) elements.setIfNotDefault(UV, newUVMap("uvset", uv));
		if (normal != null) elements.setIfNotDefault(NORMAL, normal);
		if (crease != null) elements.setIfNotDefault(CREASE, crease);
		if (orient != null) elements.setIfNotDefault(ORIENT, orient);
		// Returns NONE when every given source is a default.
		return finalizeElements(elements);
	}

	/**
	 * Name/source pairs. A non-String name throws ClassCastException here, and an odd length trips
	 * the assert.
	 */
	private static ListMap<String, IElemSource<Point2d>> newUVMap(Object... keyValues) {
		assert (keyValues.length % 2) == 0;
		ListMap<String, IElemSource<Point2d>> map = new ListMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], (IElemSource<Point2d>) keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * Create a new Elements with property values set from inputs. The inputs are in the form:<br>
	 * {@code newElements(KEY0, VALUE0...)}, where {@code KEY} are e.g. {@code Elements.NORMAL} and {@code VALUE} are the
	 * value for each key (e.g. {@code Elements.ALL_CREASE})
	 *
	 * @param entries The entries to initialze the property set
	 * @return Elements object
	 * @see IPropertySet
	 */
	public static IPropertySet newElements(Object... entries) {
		return newElements(Arrays.asList(entries));
	}

	/**
	 * Create a new Elements with property values set from inputs. The inputs are in the form:<br>
	 * {@code newElements(KEY0, VALUE0...)}, where {@code KEY} are e.g. {@code Elements.NORMAL} and {@code VALUE} are the
	 * value for each key (e.g. {@code Elements.ALL_CREASE})
	 *
	 * @param entries The entries to initialze the property set
	 * @return Elements object
	 * @see IPropertySet
	 */
	public static IPropertySet newElements(List<?> entries) {
		assert entries.size() % 2 == 0;
		IPropertySet elems = newElements();
		Map<String, IElemSource<Point2d>> uvMap = null;
		for (int i = 0; i < entries.size(); i += 2) {
			Object key = entries.get(i);
			Object value = entries.get(i + 1);
			if (key instanceof String) {
				if (uvMap == null) uvMap = new ListMap<>();
				// String keys are UV set names, collected in order into one map; all other keys
				// must be Props.
				uvMap.put((String) key, (IElemSource<Point2d>) value);
				continue;
			}
			elems.setIfNotDefault((Prop<Object>) entries.get(i), value);
		}
		// UV is set once after the loop, so several set names end up in a single map.
		if (uvMap != null) elems.setIfNotDefault(UV, uvMap);
		return finalizeElements(elems);
	}

	public static IPropertySet fixLegacy(IPropertySet input) {
		// Without UV_DIFFUSE the input is returned as is. Otherwise a copy is changed, never the
		// input.
		if (input.isDefined(UV_DIFFUSE) == false) return input;
		IElemSource<Point2d> uvDiffuse = input.get(UV_DIFFUSE);
		IPropertySet fixed = copyOf(input);
		fixed.remove(UV_DIFFUSE);
		Map<String, IElemSource<Point2d>> uvMap = new ListMap<>(fixed.get(UV));
		// Overwrites any existing "uvset" entry with the legacy source.
		uvMap.put("uvset", uvDiffuse);
		fixed.setIfNotDefault(UV, uvMap);
		return finalizeElements(fixed);
	}

	/**
	 * Create a new empty Elements.
	 *
	 * @return a new Elements instance
	 * @see IPropertySet
	 */
	public static IPropertySet newElements() {
		return new LWPropertySet();
	}

	/**
	 * Returns the given elements if they are mutable, otherwise an empty mutable Elements. Use this to prepare
	 * immutable elements for adding new entries.
	 */
	public static IPropertySet makeMutable(IPropertySet elems) {
		// NONE is shared by every empty result, so it must never be written to; callers get a
		// fresh set instead.
		if (elems == Elements.NONE) return newElements();
		return elems;
	}

	/**
	 * Copy the defined properties of the given elements into a new Elements.
	 */
	public static IPropertySet copyOf(IPropertySet elems) {
		IPropertySet copy = newElements();
		// Only defined props are copied, so the copy reports the same defined keys as the source.
		copy.merge(elems, getDefinedProps(elems));
		return copy;
	}

	/**
	 * Check if the given Elements is empty and return the {@link #NONE} value if so.
	 */
	public static IPropertySet finalizeElements(IPropertySet elems) {
		// Fast path: an empty PropertySet maps straight to NONE.
		if (elems instanceof PropertySet) {
			if (((PropertySet) elems).size() == 0) {
				return NONE;
			}
		}
		Collection<Prop<?>> definedProps = getDefinedProps(elems);
		// verify that we're actually storing non-default values
		// if completely default things, alises to the statically-defined default set
		if (definedProps.stream().anyMatch(p -> elems.get(p) != p.defVal)) return elems;
		return NONE;
	}

	/**
	 * Returns a List of defined Props
	 *
	 * @return a List of defined Props
	 */
	public static Collection<Prop<?>> getDefinedProps(IPropertySet props) {
		try {
			// Keys with no registered Prop are dropped.
			return theUtil.filter(theUtil.map(props.getDefinedKeys(), k -> getProp(k)), prop -> prop != null);
		} catch (UnsupportedOperationException uoe) {
			// With assertions off, falls back to every registered prop.
			assert false: "All property sets used to store elements should implement IPropertySet.getDefinedKeys";
			return getAllProps();
		}
	}
	/**
	 * Returns a List of defined Props
	 *
	 * @return a List of defined Props
	 */
	public static Collection<ElemProp<?>> getDefinedElemProps(IPropertySet props) {
		return (Collection) theUtil.filter(getDefinedProps(props), ElemProp.class);
	}

	/**
	 * Returns a List of all Props
	 *
	 * @return a List of all Props
	 */
	public static Collection<Prop<?>> getAllProps() {
		return s_allProps.values();
	}

	/**
	 * Returns a List of all element Props
	 *
	 * @return a List of all element Props
	 */
	public static Collection<ElemProp<?>> getAllElemProps() {
		return s_allFixedProps.values();
	}

	public static Prop<?> getProp(Object key) {
		return s_allProps.get(key);
	}

	public static ElemProp<?> getElemProp(Object key) {
		return s_allFixedProps.get(key);
	}

	/**
	 * Returns the element prop
	 *
	 * @param <T> the type of the elem prop
	 * @param key key of the element prop
	 * @param elemType type of the elem prop
	 * @return the elem prop, or null if there's no such key or the type doesn't match
	 */
	public static <T> ElemProp<T> getElemProp(Object key, Class<T> elemType) {
		ElemProp<?> prop = getElemProp(key);
		// Requires an exact class match; for example, asking for NORMAL with Object.class returns
		// null.
		return prop == null ? null : prop.type.equals(elemType) ? (ElemProp<T>) prop : null;
	}

	private static boolean normalsEqual(Vector3d n0, Vector3d n1) {
		// Unit normals count as equal when at most one degree apart: cos 1° ≈ 0.99985, so a dot of
		// 0.9999 passes and 0.999 (about 2.6°) does not.
		return n0.dot(n1) >= CREASE_FROM_NORMAL_DOT_TOL;
	}

	/**
	 * Generate an auto-generated element of normals for the geometry presented, usually for filling in any missing
	 * normals. Will return a uniform normal if possible, an {@link ElementMesh} if all faces share the same vertex
	 * count, and will otherwise build the element face by face.
	 *
	 * @param src source geometry
	 * @param orient orient to tweak normals before smoothing
	 * @param smooth true to do some level of smoothing, false to create per-face profile
	 * @return the element containing the normals
	 */
	public static IElemSource<Vector3d> generateNormals(IGeom src,
			IElemSource<Elements.Orient> orient, boolean smooth) {
		int faceCount = getAllFaceCount(src);
		if (faceCount == 0) return NO_NORMAL;
		List<IFace> faces = GeomUtil.explode(src, IFace.class);
		if (smooth) {
			// Keyed by exact Point3d equality with no tolerance, so only coincident vertices share
			// an accumulated normal. Insertion order keeps each entry's index (v1) equal to its
			// position when copied into allVerts.
			Map<Point3d, Pair<Integer, Vector3d>> allNormals = new LinkedHashMap<>();
			// The index is the map size at insertion, so the first distinct point gets 0, the next
			// 1, and so on.
			Function<Point3d, Pair<Integer, Vector3d>> newFun = p -> new Pair<>(allNormals.size(),
					new Vector3d());
			int sharedVertexCount = 0;
			for (int f = 0; f < faces.size(); f++) {
				IFace prim = faces.get(f);
				int vertexCount = -1;
				if (prim instanceof IPolygon) {
					IPolygon poly = (IPolygon) prim;
					vertexCount = PolyUtil.getNumVerts(poly);
					// Orientation is looked up by the face's position in the exploded list.
					Vector3d normal = poly.getNormal(orient.getPrimElement(f) == Elements.Orient.CCW);
					Point3d[] pts = PolyUtil.getAllVerts(poly, false);
					for (Point3d pt : pts) {
						Pair<Integer, Vector3d> existing = allNormals.computeIfAbsent(pt, newFun);
						// Plain sum of face normals; it is normalized only after all faces are
						// visited.
						existing.v2.add(normal);
					}
				}
				// 0 means not yet set and -1 means mixed. A non-polygon face reports -1 and forces
				// mixed; for example, counts 4, 4, 3 give -1.
				if (sharedVertexCount == 0) sharedVertexCount = vertexCount;
				else if (sharedVertexCount != vertexCount) sharedVertexCount = -1;
			}
			for (Pair<Integer, Vector3d> normal : allNormals.values()) normal.v2.normalize();
			if (allNormals.isEmpty()) return NO_NORMAL;
			Vector3d uniformNormal = allNormals.values().iterator().next().v2;
			if (allNormals.values().stream().allMatch(n -> normalsEqual(n.v2, uniformNormal))) {
				return new ElementUniform<>(uniformNormal);
			} else if (sharedVertexCount > 0) {
				Vector3d[] allVerts = new Vector3d[allNormals.size()];
				int vertexIx = 0;
				for (Pair<Integer, Vector3d> normal : allNormals.values())
					allVerts[vertexIx++] = normal.v2;
				if (theUtil.isUniform(allVerts)) return new ElementUniform<>(allVerts[0]);
				// sharedVertexCount > 0 implies every face is a polygon with that many vertices,
				// so this array is filled exactly.
				int[] mapping = new int[faceCount * sharedVertexCount];
				int i = 0;
				for (IFace face : faces) {
					assert face instanceof IPolygon;
					IPolygon poly = (IPolygon) face;
					Point3d[] pts = PolyUtil.getAllVerts(poly, false);
					for (Point3d pt : pts) {
						mapping[i++] = allNormals.get(pt).v1;
					}
				}
				return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, allVerts, mapping,
						sharedVertexCount);
			} else {
				// Mixed vertex counts: each face gets its own source, uniform when all of its
				// vertex normals match.
				ElementBuilder<Vector3d> builder = ElementBuilders.normal();
				for (IFace face : faces) {
					if (face instanceof IPolygon) {
						IPolygon poly = (IPolygon) face;
						Point3d[] pts = PolyUtil.getAllVerts(poly, false);
						Vector3d[] normals = new Vector3d[pts.length];
						for (int j = 0; j < pts.length; j++) {
							normals[j] = allNormals.get(pts[j]).v2;
						}
						IElemSource<Vector3d> source = theUtil.isUniform(normals)
								? new ElementUniform<>(normals[0]) : new ElementPoly<>(normals);
						builder.add(source, 1);
					} else {
						builder.add(NO_NORMAL, 1);
					}
				}
				return builder.finish();
			}
		} else {
			// Flat mode has one normal per face; non-polygon faces get +Z.
			Vector3d[] normals = new Vector3d[faceCount];
			int sharedVertexCount = 0;
			for (int f = 0, i = 0; f < faces.size(); f++) {
				IFace prim = faces.get(f);
				int vertexCount = -1;
				if (prim instanceof IPolygon) {
					IPolygon poly = (IPolygon) prim;
					vertexCount = PolyUtil.getNumVerts(poly);
					normals[i] = poly.getNormal(orient.getPrimElement(f) == Elements.Orient.CCW);
				} else {
					normals[i] = GeomConstants.VEC3D_ZPOS;
				}
				if (sharedVertexCount == 0) sharedVertexCount = vertexCount;
				else if (sharedVertexCount != vertexCount) sharedVertexCount = -1;
				i++;
			}
			// faceCount is non-zero here, so normals[0] exists.
			Vector3d uniformNormal = normals[0];
			if (theUtil.isUniform(normals, Elements::normalsEqual)) return new ElementUniform<>(
					uniformNormal);
			if (sharedVertexCount > 0) {
				// One normal per face; the vertex count lets per-vertex lookups resolve to their
				// face.
				return new ElementMesh<>(Mapping.PER_PRIM, normals, sharedVertexCount);
			} else {
				ElementBuilder<Vector3d> builder = ElementBuilders.normal();
				for (int i = 0; i < faceCount; i++)
					builder.add(new ElementUniform<>(normals[i]), 1);
				return builder.finish();
			}
		}
	}

	/**
	 * Generate an auto-generated element of normals for the mesh presented, usually for filling in any missing
	 * normals.
	 *
	 * @param src source mesh
	 * @param orient orient to tweak normals before smoothing
	 * @param smooth true for fully smoothed normals, false to create per-face profile
	 * @return the element containing the normals
	 */
	public static IElemSource<Vector3d> generateNormals(Mesh src,
			IElemSource<Elements.Orient> orient, boolean smooth) {
		// true maps to PI (fully smooth) and false to 0.0 (per-face) in the angle-limited
		// overload.
		return generateNormals(src, orient, smooth ? Math.PI : 0.0);
	}

	/**
	 * Generate an auto-generated element of normals for the mesh presented, usually for filling in any missing
	 * normals.
	 *
	 * @param src source mesh
	 * @param orient orient to tweak normals before smoothing
	 * @param angleLimit angle limit to produce smoothing groups, in radians, 0.0 for per-face, or pi for fully-smooth
	 *            (normals averaged per vertex)
	 * @return the element containing the normals
	 */
	public static IElemSource<Vector3d> generateNormals(Mesh src,
			IElemSource<Elements.Orient> orient, double angleLimit) {
		// Non-face prim types get no normals.
		if (isFaceType(src.primtype) == false) return NO_NORMAL;
		int vertexCount = Mesh.getNumVertsPerElement(src.primtype);
		// Only exactly 0.0 gives per-face normals. Any angle at or above PI gives one averaged
		// normal per mesh vertex, and anything in between uses smoothing groups.
		boolean isFlat = angleLimit == 0.0;
		boolean isFullSmooth = angleLimit >= Math.PI;
		if (!isFlat && !isFullSmooth) {
			Vector3d[] normals = new Vector3d[src.indices.length / vertexCount];
			int vertexIx = 0;
			Point3d[] pts = new Point3d[vertexCount];
			List<Point3d> polyPts = Arrays.asList(pts);
			for (int i = 0; i < src.indices.length; i += vertexCount) {
				for (int j = 0; j < vertexCount; j++) {
					int vertIx = src.indices[i + j];
					pts[j] = src.vertices[vertIx];
				}
				// vertexIx here counts faces, not vertices. It is post-incremented, so the orient
				// lookup and normals[vertexIx - 1] both refer to the current face.
				Vector3d normal = Util3D.simplePolygonNormal(polyPts, orient.getPrimElement(vertexIx++) == Elements.Orient.CCW);
				// A degenerate face with no computable normal falls back to +Z.
				if (normal == null) normal = GeomConstants.VEC3D_ZPOS;
				normals[vertexIx - 1] = normal;
			}
			// pre-compute normal threshold for calculating if group differs
			double normalDotThresh = Math.cos(angleLimit);
			// first pass - build adjacency lists
			List<NormalCount>[] allVertsFaces = new List[src.vertices.length];
			// With angleLimit at 30 degrees the threshold above is cos 30° ≈ 0.866. srcNormals
			// holds, for each index slot, the smoothing group chosen for that face at that vertex.
			NormalCount[] srcNormals = new NormalCount[src.indices.length];
			for (int i = 0, faceIx = 0; i < src.indices.length; i += vertexCount, faceIx++) {
				Vector3d normal = normals[faceIx];
				for (int j = 0; j < vertexCount; j++) {
					int vertIx = src.indices[i + j];
					List<NormalCount> faceList = allVertsFaces[vertIx];
					if (faceList == null) {
						faceList =  new ArrayList<>(5); // make somewhat bigger than the likely number of faces adjacent
						allVertsFaces[vertIx] = faceList;
						NormalCount normalCount = new NormalCount(normal);
						faceList.add(normalCount);
						srcNormals[i + j] = normalCount;
					} else {
						NormalCount bestNormalContrib = null;
						// find the most parallel direction among any registered normals at this vertex
						double bestDot = normalDotThresh;
						// bestDot rises as matches are found, so the slot ends up with the last
						// group whose dot is at least the best seen so far, within 1e-6.
						for (NormalCount normalCount : faceList) {
							double dot = normalCount.protoNormal.dot(normal);
							if (theUtil.ge(dot, bestDot, 1e-6)) {
								bestNormalContrib = normalCount;
								bestDot = dot;
							}
						}
						// No group is within angleLimit of this face normal, so the face starts a
						// new group at this vertex.
						if (bestNormalContrib == null) {
							bestNormalContrib = new NormalCount(normal);
							faceList.add(bestNormalContrib);
						} else {
							bestNormalContrib.normalSum.add(normal);
						}
						srcNormals[i + j] = bestNormalContrib;
					}
				}
			}
			// make sure all normal sums are normalized
			for (List<NormalCount> faceTags : allVertsFaces) {
				if (faceTags != null) {
					for (NormalCount normalTag : faceTags) {
						normalTag.normalSum.normalize();
					}
				}
			}
			// second pass - create normals element
			Vector3d[] smoothNormals = new Vector3d[src.indices.length];
			for (int i = 0; i < src.indices.length; i++) {
				smoothNormals[i] = srcNormals[i].normalSum;
			}
			return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, smoothNormals, vertexCount);
		} else {
			// Flat mode needs one normal per face. Full smoothing needs one per mesh vertex,
			// reached through src.indices.
			Vector3d[] normals = new Vector3d[isFlat ? src.indices.length / vertexCount : src.vertices.length];
			// Zero accumulators are needed because face normals are added into them below.
			if (isFullSmooth) {
				for (int j = 0; j < src.vertices.length; j++) {
					normals[j] = new Vector3d(0, 0, 0);
				}
			}
			Point3d[] pts = new Point3d[vertexCount];
			List<Point3d> polyPts = Arrays.asList(pts);
			for (int i = 0, vertexIx = 0; i < src.indices.length; i += vertexCount) {
				for (int j = 0; j < vertexCount; j++) {
					pts[j] = src.vertices[src.indices[i + j]];
				}
				Vector3d normal = Util3D.simplePolygonNormal(polyPts, orient.getPrimElement(vertexIx++) == Elements.Orient.CCW);
				if (normal == null) normal = GeomConstants.VEC3D_ZPOS;
				if (isFullSmooth) {
					for (int j = 0; j < vertexCount; j++) {
						normals[src.indices[i + j]].add(normal);
					}
				} else {
					// i / vertexCount is the face index; for example, with triangles, i = 6 gives
					// face 2.
					normals[i / vertexCount] = normal;
				}
			}
			if (isFullSmooth) {
				for (int j = 0; j < src.vertices.length; j++) {
					normals[j].normalize();
				}
				// src.indices doubles as the mapping, so every prim vertex reads the normal of the
				// mesh vertex it refers to.
				return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, normals, src.indices, vertexCount);
			} else {
				return new ElementMesh<>(Mapping.PER_PRIM, normals, ElementMesh.DIRECT, vertexCount);
			}
		}
	}

	private static boolean isFaceType(int primType) {
		switch (primType) {
			case 2:
			case 3:
				return true;
		}
		return false;
	}

	/**
	 * Find and reorient all faces that are different to allow for meshes with winding order flipped.
	 *
	 * @param src source mesh to generate orients from
	 * @param orient existing orients
	 * @param props accompanying property src
	 * @return the corrected orients
	 */
	public static IElemSource<Elements.Orient> fixFaceOrients(Mesh src,
			IElemSource<Elements.Orient> orient, IPropsSrc props) {
		// Non-face prim types are returned unchanged.
		if (isFaceType(src.primtype) == false) return orient;
		int primCount = src.getNumPrims(1);
		BitSet visitedPrim = new BitSet(primCount);
		Deque<Integer> primsToCheck = new ArrayDeque<>();
		Map<IxEdge, List<int[]>> allVertsFaces = getFaceAdjacency(src);
		int numVertsPerPrim = src.getNumVertsPerPrim();
        // One orientation per prim, trimmed to primCount so indices match visitedPrim.
        Orient[] allOrients = theUtil.toArray(orient.generate(Orient.class,
                (List<? extends IPolygon>) (List) src.getPrimitives(), orient, props,
                numVertsPerPrim, false).subList(0, primCount));
        int[] prim0Vert = new int[2], prim1Vert = new int[2];
        // Writes prim primIx's edge edgeIx (vertex edgeIx to edgeIx+1, wrapping) into out. The
        // edge is reversed when the prim is not CCW, so edges are compared in each prim's
        // effective winding rather than its index order.
        TriIntAndObjConsumer<int[]> logContainedEdge = (primIx, primVertOff, edgeIx, out) -> {
            int vert0 = src.indices[primVertOff + edgeIx];
            int vert1 = src.indices[primVertOff + ((edgeIx + 1) % numVertsPerPrim)];
            if (allOrients[primIx] != Elements.Orient.CCW) {
                int temp = vert0;
                vert0 = vert1;
                vert1 = temp;
            }
            out[0] = vert0;
            out[1] = vert1;
        };
		// Each pass seeds one connected patch. The lowest unvisited prim keeps its orientation and
		// becomes the reference that its edge-connected neighbours are made to match.
		while (visitedPrim.cardinality() != primCount) {
			// grab an arbitrary non-visited prim, assume unintended setting that should be corrected to match nbrs.
			int nextUnvisitedPrim = visitedPrim.nextClearBit(0);
			primsToCheck.push(nextUnvisitedPrim);
			visitedPrim.set(nextUnvisitedPrim);
			while (primsToCheck.isEmpty() == false) {
				int primIx = primsToCheck.pop();
				int primIxVertOffset = primIx * numVertsPerPrim;
				for (int j = 0; j < numVertsPerPrim; j++) {
					logContainedEdge.accept(primIx, primIxVertOffset, j, prim0Vert);
                    List<int[]> containingPrims = allVertsFaces.get(new IxEdge(prim0Vert[0], prim0Vert[1]));
					assert (containingPrims != null);
					// Edges shared by more than two prims never propagate orientation, because
					// there is no single neighbour to match.
					if (containingPrims.size() > 2) continue;
					for (int[] containingPrim : containingPrims) {
						int sharingPrimIx = containingPrim[0];
						if (sharingPrimIx != primIx && visitedPrim.get(sharingPrimIx) == false) {
							visitedPrim.set(sharingPrimIx);
							logContainedEdge.accept(sharingPrimIx, sharingPrimIx * numVertsPerPrim, containingPrim[1], prim1Vert);
							// Two consistently wound neighbours run over their shared edge in
							// opposite directions. If both give the same directed edge (for
							// example 3→5 in each), the neighbour's winding disagrees with this
							// prim, so its orientation is flipped.
							if (prim0Vert[0] == prim1Vert[0] && prim0Vert[1] == prim1Vert[1]) {
								allOrients[sharingPrimIx] = allOrients[sharingPrimIx].flip();
							}
							// Pushed after any flip, so its own edges are read with the corrected
							// orientation when it is popped.
							primsToCheck.push(sharingPrimIx);
						}
					}
				}
			}
		}
		if (theUtil.isUniform(allOrients)) return new ElementUniform<>(allOrients[0]);
		return new ElementMesh<Orient>(Mapping.PER_PRIM, allOrients, numVertsPerPrim);
	}

	/**
	 * Maps each edge to {primIx, edgeIx} entries, where edge j runs from vertex j to j+1,
	 * wrapping. Entries appear in ascending prim order.
	 */
	private static Map<IxEdge, List<int[]>> getFaceAdjacency(Mesh src) {
		Map<IxEdge, List<int[]>> allVertsFaces = new HashMap<>();
		Function<IxEdge, List<int[]>> newList = _k -> new ArrayList<>();
		int numVertsPerPrim = src.getNumVertsPerPrim();
		for (int i = 0, primIx = 0; i < src.indices.length; i += numVertsPerPrim, primIx++) {
			for (int j = 0; j < numVertsPerPrim; j++) {
				int vert0 = src.indices[i + j];
				int vert1 = src.indices[i + ((j + 1) % numVertsPerPrim)];
				IxEdge edge = new IxEdge(vert0, vert1);
				List<int[]> faceList = allVertsFaces.computeIfAbsent(edge, newList);
				faceList.add(new int[] {primIx, j});
			}
		}
		return allVertsFaces;
	}

	/**
	 * Generate creases from other elements more intelligently.
	 *
	 * @param src source mesh
	 * @param props accompanying properties
	 * @param normal normals to process
	 * @param orient orients to process
	 * @return creases
	 */
	public static IElemSource<Boolean> generateCreasesFromNormals(Mesh src, IPropsSrc props,
			IElemSource<Vector3d> normal,
			IElemSource<Elements.Orient> orient) {
		ElementMesh<Vector3d> calculated = normal.generate(Vector3d.class, src, orient, props);
		if (calculated == null) return ALL_CREASE;
		Map<IxEdge, List<int[]>> allVertsFaces = getFaceAdjacency(src);
		int numVertsPerPrim = src.getNumVertsPerPrim();
		Boolean[] creases = new Boolean[src.indices.length];
		int numEdges = 0, numCreaseEdges = 0;
		for (int i = 0; i < src.indices.length; i += numVertsPerPrim) {
			int primIx = i / numVertsPerPrim;
			for (int j = 0; j < numVertsPerPrim; j++) {
				int vert0 = src.indices[i + j];
				int vert1 = src.indices[i + ((j + 1) % numVertsPerPrim)];
				IxEdge edge = new IxEdge(vert0, vert1);
				List<int[]> containingPrims = allVertsFaces.get(edge);
				// only evaluate on first encounter of edge
				int[] firstContainingPrim = containingPrims.get(0);
				// A shared edge is evaluated only at its first occurrence, which is the lowest
				// prim index because adjacency lists are filled in prim order. Every later
				// occurrence of the same edge is stored as FALSE.
				if (firstContainingPrim[1] != j || firstContainingPrim[0] != primIx) {
					creases[i + j] = Boolean.FALSE;
					continue;
				}
				Boolean sharpNormal = Boolean.FALSE;
				// An edge used by only one prim is a boundary and is always a crease.
				if (containingPrims.size() == 1) {
					sharpNormal = Boolean.TRUE;
				} else if (calculated.mapping != ElementMesh.Mapping.ALL_SAME) {
					Vector3d nrm0 = calculated.getPrimVertElement(firstContainingPrim[0], firstContainingPrim[1]);
					for (int k = 1; k < containingPrims.size(); k++) {
						int[] otherContainingPrim = containingPrims.get(k);
						int containingPrim1Start = otherContainingPrim[0] * numVertsPerPrim;
						int containingPrimEdge1Vert = otherContainingPrim[1];
						// Finds where vert0 sits in the other prim: at the start of its edge, at
						// the end, or else at the vertex before it. The normal compared is then
						// the one at the same mesh vertex in both prims.
						if (src.indices[containingPrim1Start + containingPrimEdge1Vert] != vert0) {
							containingPrimEdge1Vert = (otherContainingPrim[1] + 1) % numVertsPerPrim;
							if (src.indices[containingPrim1Start + containingPrimEdge1Vert] != vert0) {
								containingPrimEdge1Vert = (otherContainingPrim[1] + numVertsPerPrim - 1) % numVertsPerPrim;
								assert (src.indices[containingPrim1Start + containingPrimEdge1Vert] == vert0);
							}
						}
						Vector3d nrm1 = calculated.getPrimVertElement(otherContainingPrim[0], containingPrimEdge1Vert);
						if (!normalsEqual(nrm0, nrm1)) {
							sharpNormal = Boolean.TRUE;
							break;
						}
					}
				}
				numEdges++;
				if (sharpNormal) numCreaseEdges++;
				creases[i + j] = sharpNormal;
			}
		}
		// Both checks count only first-occurrence edges. With no indices at all, both counts are 0
		// and the result is ALL_CREASE.
		if (numEdges == numCreaseEdges) return ALL_CREASE;
		if (numCreaseEdges == 0) return NO_CREASE;
		return new ElementMesh<Boolean>(Mapping.PER_PRIM_VERTEX, creases, ElementMesh.DIRECT, numVertsPerPrim);
	}

	private static int getAllFaceCount(IGeom src) {
		int faceCount = src.getNumPrims(1);
		// Faces are only counted when both counts agree and are non-zero; otherwise callers treat
		// the geometry as having no faces.
		if (faceCount != 0 && src.getNumPrims(7) == faceCount) return faceCount;
		return 0;
	}

	public static <T extends IPrimitive> void processSimilarPolys(List<T> allFaces,
			TriConsumer<List<T>, Integer, Integer> fun) {
		// Groups runs of consecutive faces by vertex count. Non-polygons get key 0, so the
		// callback sees numVerts == 0 for them.
		theUtil.groupSequentialMatches(allFaces, face -> {
			if (face instanceof IPolygon) {
				return PolyUtil.getNumVerts((IPolygon) face);
			}
			return 0;
		}, fun);
	}

	public static <T extends IPrimitive> void processPolys(List<T> allFaces,
			TriConsumer<List<T>, Integer, Boolean> fun) {
		theUtil.groupSequentialMatches(allFaces, face -> {
			return face instanceof IPolygon;
		}, fun);
	}

	public static <T extends IPrimitive> void processFaces(List<T> allFaces,
			TriConsumer<List<T>, Integer, Boolean> fun) {
		theUtil.groupSequentialMatches(allFaces, face -> {
			return face instanceof IFace;
		}, fun);
	}

	/**
	 * Generate creases from other elements more intelligently.
	 *
	 * @param geom source geom (exploded automatically)
	 * @param props accompanying properties
	 * @param normal normals to process
	 * @param orient orients to process
	 * @return creases
	 */
	public static IElemSource<Boolean> generateCreasesFromNormals(IGeom geom, IPropsSrc props,
			IElemSource<Vector3d> normal,
			IElemSource<Elements.Orient> orient) {
		return generateCreasesFromNormals(() -> { }, geom, props, normal, orient);
	}
	public static IElemSource<Boolean> generateCreasesFromNormals(Runnable postProcCallback, IGeom geom, IPropsSrc props,
			IElemSource<Vector3d> normal,
			IElemSource<Elements.Orient> orient) {
		// Identity test: only the shared NO_NORMAL instance short-circuits to the CREASE default,
		// ALL_CREASE.
		if (normal == NO_NORMAL) return CREASE.defVal;
		int faceCount = getAllFaceCount(geom);
		if (faceCount == 0) return CREASE.defVal;
		List<IFace> allFaces = GeomUtil.explode(geom, IFace.class);
		// The callback is run between steps throughout; it receives no arguments and does not
		// affect the result.
		postProcCallback.run();
		// For each edge, the normals contributed at each endpoint by every face that uses the
		// edge.
		Map<PEdge, Map<Point3d, List<Vector3d>>> edgeFaces = new LinkedHashMap<>();
		Function<PEdge, Map<Point3d, List<Vector3d>>> newEdgeMap = _k -> new ListMap<>();
		Function<Point3d, List<Vector3d>> newVertTanMap = _k -> new ArrayList<>();
		processSimilarPolys(allFaces, (faces, start, numVerts) -> {
			postProcCallback.run();
			if (numVerts == 0) return;
			int faceCount1 = faces.size();
			IPropsSrc facesProps = props.subset(start, faceCount1);
			// Subsets start at the group's first face, so the normals, orients and props line up
			// with faces.
			IElemSource<Vector3d> normals = normal.subset(start, faceCount1);
			IElemSource<Orient> orients = orient.subset(start, faceCount1);
			// A group without normals contributes nothing, so its edges are later found missing
			// and become creases.
			if (normals == NO_NORMAL) return;
			ElementMesh<Vector3d> normalsGen = normals.generate(Vector3d.class, (List) faces, orients, facesProps, numVerts, false);
			for (int j = 0; j < faces.size(); j++) {
				postProcCallback.run();
				assert faces.get(j) instanceof IPolygon;
				IPolygon poly = (IPolygon) faces.get(j);
				// Vertex numbering runs on across loops; for example, an outer loop of 4 then a
				// hole of 3 puts the hole at 4..6.
				int primVertOffset = 0;
				for (int k = 0; k < poly.getNumLoops(); k++) {
					postProcCallback.run();
					int loopPointCount = poly.getNumPoints(k);
					for (int l = 0; l < loopPointCount; l++) {
						int vert0 = l;
						int vert1 = (l + 1) % loopPointCount;
						Point3d pt0 = poly.getPoint(k, vert0);
						Point3d pt1 = poly.getPoint(k, vert1);
						Map<Point3d, List<Vector3d>> edgeMap = edgeFaces.computeIfAbsent(new PEdge(pt0, pt1), newEdgeMap);
						List<Vector3d> sides0 = edgeMap.computeIfAbsent(pt0, newVertTanMap);
						List<Vector3d> sides1 = edgeMap.computeIfAbsent(pt1, newVertTanMap);
						Vector3d nrm0 = normalsGen.getPrimVertElement(j, primVertOffset + vert0);
						Vector3d nrm1 = normalsGen.getPrimVertElement(j, primVertOffset + vert1);
						sides0.add(nrm0);
						sides1.add(nrm1);
					}
					primVertOffset += loopPointCount;
				}
			}
		});
		BiPredicate<Vector3d, Vector3d> normalsEqual = Elements::normalsEqual;
		ElementBuilder<Boolean> output = ElementBuilders.crease();
		processSimilarPolys(allFaces, (faces, start, numVerts) -> {
			postProcCallback.run();
			if (numVerts == 0) {
				output.add(ALL_CREASE, faces.size()); // non-polygon faces are fully creased
			} else {
				Boolean[] creasesGen = new Boolean[faces.size() * numVerts];
				int creasesGenIx = 0;
				for (int j = 0; j < faces.size(); j++) {
					assert faces.get(j) instanceof IPolygon;
					IPolygon poly = (IPolygon) faces.get(j);
					for (int k = 0; k < poly.getNumLoops(); k++) {
						postProcCallback.run();
						int loopPointCount = poly.getNumPoints(k);
						for (int l = 0; l < loopPointCount; l++) {
							Point3d pt0 = poly.getPoint(k, l);
							Point3d pt1 = poly.getPoint(k, (l + 1) % loopPointCount);
							Map<Point3d, List<Vector3d>> edgeMap = edgeFaces.get(new PEdge(pt0, pt1));
							Boolean sharpNormal;
							// Missing only for edges skipped in the first pass, such as groups
							// whose normal subset was NO_NORMAL.
							if (edgeMap == null) sharpNormal = Boolean.TRUE;
							else {
								List<Vector3d> sides0 = edgeMap.get(pt0);
								List<Vector3d> sides1 = edgeMap.get(pt1);
								// Crease if only one face touched the edge at pt0, or if the
								// normals collected at either endpoint differ by more than one
								// degree.
								sharpNormal = sides0.size() == 1
										|| !theUtil.isUniform(sides0, normalsEqual)
										|| !theUtil.isUniform(sides1, normalsEqual);
							}
							creasesGen[creasesGenIx++] = sharpNormal;
						}
					}
				}
				postProcCallback.run();
				IElemSource<Boolean> creaseOutSrc;
				if (theUtil.isUniform(creasesGen)) {
					// sharpNormal is boxed from a boolean, which yields the cached Boolean.TRUE
					// and FALSE, so the identity test works.
					creaseOutSrc = creasesGen[0] == Boolean.TRUE ? ALL_CREASE : NO_CREASE;
				} else {
					creaseOutSrc = new ElementMesh<>(Mapping.PER_PRIM_VERTEX, creasesGen, numVerts);
				}
				output.add(creaseOutSrc, faces.size());
			}
		});
		postProcCallback.run();
		IElemSource<Boolean> result = output.finish();
		return result;
	}

	/**
	 * Generate a crease map from per-face normals, for use when normals don't exist
	 *
	 * @param src input geometry
	 * @param orient face orients of geom
	 * @return crease element
	 */
	public static IElemSource<Boolean> generateCreasesFromFacets(IGeom src, IElemSource<Elements.Orient> orient) {
		IElemSource<Vector3d> facetNormals = generateNormals(src, orient, false);
		return generateCreasesFromNormals(src, new UniformProps(new GenericProps(Color.black, null, 1.0, -1, 0.0, 0)), facetNormals, orient);
	}

	/**
	 * Combine several element meshes into a single per-prim-vertex element mesh.
	 *
	 * @param type element type
	 * @param sources element meshes paired with the number of prims to take from each
	 * @param faceCount total number of faces
	 * @param vertexCountPerFace number of vertices per face
	 * @return the combined element mesh
	 */
	@SuppressWarnings("unchecked")
	public static <T> ElementMesh<T> combine(Class<T> type, Collection<Pair<ElementMesh<T>, Integer>> sources,
			int faceCount, int vertexCountPerFace) {
		// A single source is returned as is, without checking its prim count against faceCount.
		if (sources.size() == 1) {
			return sources.iterator().next().v1;
		}
		// Reflective creation gives the array the runtime element type of type.
		T[] newElems = (T[]) Array.newInstance(type, faceCount * vertexCountPerFace);
		int ix = 0;
		for (Pair<ElementMesh<T>, Integer> src : sources) {
			ElementMesh<T> src0Elem = src.v1;
			int primCount = src.v2;
			for (int i = 0; i < primCount; i++) {
				for (int j = 0; j < vertexCountPerFace; j++) {
					// Each source is read from its own prim 0, and the output keeps the sources'
					// order.
					newElems[ix++] = src0Elem.getPrimVertElement(i, j);
				}
			}
		}
		return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, newElems, vertexCountPerFace);
	}

	public static <T> ElementMesh<T> toMesh(Class<T> type, List<T> output, int vertCount,
			boolean dedupe) {
		// An ElementMesh is returned as is, and vertCount is ignored.
		if (output instanceof ElementMesh) {
			return (ElementMesh<T>) output;
		}
		if (!dedupe) {
			T[] rawOut = theUtil.toArray(output, type);
			return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, rawOut, vertCount);
		}
		Map<T, Integer> pointIndices = new LinkedHashMap<>();
		Function<T, Integer> newFun = _k -> pointIndices.size();
		int[] map = new int[output.size()];
		int i = 0;
		for (T entry : output) {
			int ix = pointIndices.computeIfAbsent(entry, newFun);
			map[i++] = ix;
		}
		// All entries equal gives ALL_SAME; the array still holds the full list.
		if (pointIndices.size() == 1) {
			T[] rawOut = theUtil.toArray(output, type);
			return new ElementMesh<>(Mapping.ALL_SAME, rawOut, vertCount);
		}
		T[] rawOut = theUtil.toArray(pointIndices.keySet(), type);
		return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, rawOut, map, vertCount);
	}

	public static boolean transformEq(IPropertySet elems, TransformInfo tx) {
		// false means nothing changed; NONE and identity transforms never modify elems.
		if (elems == NONE || tx.isIdentity()) return false;
		ITransformer itx = tx.getTransformer();
		// Normals are renormalized after transforming because scaling changes their length.
		UnaryOperator<Vector3d> xformNormals = v -> {
			Vector3d out = itx.transformNew(v);
			Util3D.safeNormalize(out, 0.0);
			return out;
		};
		boolean changed = false;
		IElemSource<Vector3d> normalsOld = elems.get(NORMAL);
		IElemSource<Vector3d> normalsNew = normalsOld.transform(Vector3d.class, xformNormals);
		// Changes are detected by identity: an unchanged source is expected back as the same
		// object.
		if (normalsOld != normalsNew) {
			elems.set(NORMAL, normalsNew);
			changed = true;
		}
		// A mirroring transform, such as scale (-1, 1, 1), reverses winding, so every orient
		// flips.
		if (tx.hasNegativeScale()) {
			UnaryOperator<Elements.Orient> orientFlip = Orient::flip;
			IElemSource<Elements.Orient> orientsOld = elems.get(ORIENT);
			IElemSource<Elements.Orient> orientsNew = orientsOld.transform(Elements.Orient.class,
					orientFlip);
			if (orientsOld != orientsNew) {
				elems.set(ORIENT, orientsNew);
				changed = true;
			}
		}
		return changed;
	}

	public static IPropertySet transform(IPropertySet geomElems, TransformInfo tx) {
		if (tx.isIdentity()) return geomElems;
		IPropertySet output = copyOf(geomElems);
		// The copy is discarded when nothing changed, so the caller gets the original instance
		// back.
		if (transformEq(output, tx) == false) return geomElems;
		return output;
	}

	public static IPropertySet getPrimElements(IPropertySet entry, int primIx) {
		IPropertySet output = newElements();
		for (ElemProp elem : getDefinedElemProps(entry)) {
			output.setIfNotDefault(elem, ((IElemSource) entry.get(elem)).getPrimSource(primIx));
		}
		Map<String, IElemSource<Point2d>> uvMapOut = new ListMap<>();
		Map<String, IElemSource<Point2d>> uvMapIn = entry.get(UV);
		for (Map.Entry<String, IElemSource<Point2d>> e : uvMapIn.entrySet()) {
			uvMapOut.put(e.getKey(), e.getValue().getPrimSource(primIx));
		}
		output.setIfNotDefault(UV, uvMapOut);
		return finalizeElements(output);
	}

	public static IPrimElements getPerPrimElements(IPropertySet elems, int primIx) {
		return new PrimElements(elems, primIx);
	}

	/**
	 * Flatten an element source to an array with provided primitive grouping.
	 *
	 * @param elemSource source to flatten
	 * @param numVerts vertex count passed to the prim iterator
	 * @param numPrims number of prims
	 * @param direct true to copy an already flattened source instead of returning it
	 * @return the flattened element source
	 */
	public static <T> ElementFlattened<T> decompress(IElemSource<T> elemSource, int numVerts, int numPrims,
			boolean direct) {
		if (elemSource instanceof ElementFlattened) {
			ElementFlattened<T> elemFlat = (ElementFlattened<T>) elemSource;
			IElemSource<T>[] sourceSplit = elemFlat.getArray();
			assert sourceSplit.length == numPrims;
			// direct returns a copy of the array, so writing to it leaves the source untouched.
			return direct ? new ElementFlattened<>(Arrays.copyOf(sourceSplit, sourceSplit.length))
					: elemFlat;
		}
		// The iterator must yield at least numPrims sources.
		Iterator<IElemSource<T>> elemIter = elemSource.getPrimIterator(numVerts);
		IElemSource<T>[] elemSourceSplit = new IElemSource[numPrims];
		for (int j = 0; j < elemSourceSplit.length; j++) {
			IElemSource<T> elem = elemIter.next();
			elemSourceSplit[j] = elem;
		}
		return new ElementFlattened<>(elemSourceSplit);
	}

	@SuppressWarnings("unchecked")
	public static <T> IElemSource<T> compress(ElemProp<T> key, IElemSource<T> ... source) {
		// Seeded with the property default, and each given source covers one prim.
		ElementBuilder<T> builder = new ElementBuilder<>(key.defVal);
		for (IElemSource<T> sourcePrim : source) {
			builder.add(sourcePrim, 1);
		}
		return builder.finish();
	}

	/**
	 * Reduce a flattened element source back to a compact element source.
	 *
	 * @param key property whose default value is used
	 * @param elemSource source to reduce
	 * @return the reduced source, or the given source if it is not flattened
	 */
	public static <T> IElemSource<T> compress(ElemProp<T> key, IElemSource<T> elemSource) {
		if (elemSource instanceof ElementFlattened) {
			ElementFlattened<T> elemFlat = (ElementFlattened<T>) elemSource;
			IElemSource<T>[] sourceSplit = elemFlat.getArray();
			return compress(key, sourceSplit);
		}
		return elemSource;
	}

	public static IPropertySet subset(IPropertySet elems, int primIx, int primCount) {
		// A zero prim count gives the shared NONE.
		if (primCount == 0) return NONE;
		IPropertySet output = newElements();
		for (ElemProp elem : getDefinedElemProps(elems)) {
			output.setIfNotDefault(elem, ((IElemSource) elems.get(elem)).subset(primIx, primCount));
		}
		Map<String, IElemSource<Point2d>> uvMapOut = new ListMap<>();
		Map<String, IElemSource<Point2d>> uvMapIn = elems.get(UV);
		for (Map.Entry<String, IElemSource<Point2d>> e : uvMapIn.entrySet()) {
			uvMapOut.put(e.getKey(), e.getValue().subset(primIx, primCount));
		}
		output.setIfNotDefault(UV, uvMapOut);
		return finalizeElements(output);
	}

	public static <T> IElemSource<T> replaceElements(int vertsPerPrim,
			IElemSource<T> elementSource, IElemSource<T> defaultValue,
			BiFunction<Integer, IElemSource<T>, IElemSource<T>> newElemFun) {
		if (vertsPerPrim > 0) {
			ElementBuilder<T> filledElems = null;
			Iterator<IElemSource<T>> faceValues = elementSource.getPrimIterator(0);
			// The loop visits the first vertsPerPrim prims, one iterator step each.
			for (int i = 0; i < vertsPerPrim; i++) {
				IElemSource<T> origElem = faceValues.next();
				IElemSource<T> newElem = newElemFun.apply(i, origElem);
				// The builder is created at the first prim that changes; the unchanged prefix of i
				// prims is copied as one subset, and every prim after it is added. If nothing
				// changes, the original source is returned.
				if (origElem != newElem || filledElems != null) {

					if (filledElems == null) {
						filledElems = new ElementBuilder<>(defaultValue);
						filledElems.add(elementSource.subset(0, i), i);
					}
					filledElems.add(newElem, 1);
				}
			}
			if (filledElems != null) {
				elementSource = filledElems.finish();
			}
		}
		return elementSource;
	}

	/**
	 * Grab an item out of a map of assuming UV entries (values are presumed to be assigned to uv sets).
	 *
	 * @param uvMap values keyed by uv set name
	 * @param m material whose preferred uv set is used
	 * @return the corresponding matching value for the prefered uv layer in the material
	 */
	public static <T> T chooseUVItem(Map<String, T> uvMap, IMaterial m) {
		// Without a material or a set name the result is null, and the map is not consulted.
		if (m == null) return null; // no mat, so no optimal uv
		String uvSetName = m.getAttributes().getUVSet();
		if (uvSetName == null) return null; // no uvset arg, so no optimal uv
		return chooseUVItem(uvMap, uvSetName);
	}

	/**
	 * Grab an item out of a map of assuming UV entries (values are presumed to be assigned to uv sets).
	 *
	 * @param uvMap values keyed by uv set name
	 * @param uvSetName preferred uv set name
	 * @return the matching value, else the default uv set value, else the first value, else null
	 */
	public static <T> T chooseUVItem(Map<String, T> uvMap, String uvSetName) {
		// Lookup order is the named set, then the default set, then the map's first entry, then
		// null. For example, {"a":x, "b":y} asked for "c" gives x in an insertion-ordered map.
		T match = uvMap.get(uvSetName);
		if (match != null) return match;
		match = uvMap.get(DEFAULT_UVSET_NAME);
		if (match != null) return match;
		if (uvMap.isEmpty() == false) return uvMap.values().iterator().next();
		return null;
	}

	public static <T> Optional<T> getUniformVal(IElemSource<? extends T> src) {
		// Only ElementUniform yields a value; any other source gives empty, even if it holds a
		// single value everywhere.
		if (src instanceof ElementUniform) return Optional.of(((ElementUniform<? extends T>) src).element);
		return Optional.empty();
	}

	/** Winding of a face's vertices as seen from its front. */
	public static enum Orient {
		CCW, CW;

		public Orient flip() {
			return this == CCW ? CW : CCW;
		}

		public boolean isCCW() {
			return this == CCW;
		}
	}

	/**
	 * A registered element property: its value is an element source of T, defVal the source used
	 * when none is set.
	 */
	public static class ElemProp<T> extends Prop<IElemSource<T>> {
		public final String name;
		public final Class<T> type;

		public ElemProp(int key, String name, Class<T> type, IElemSource<T> defVal) {
			super(key, defVal);
			this.name = name;
			this.type = type;
			s_allProps.put(key, this);
			s_allFixedProps.put(key, this);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** A smoothing group at a vertex: the first face normal seen and the sum of its members. */
	static class NormalCount {
		final Vector3d protoNormal;
		final Vector3d normalSum;

		NormalCount(Vector3d normal) {
			protoNormal = normal;
			normalSum = new Vector3d(normal);
		}
	}

	/** An edge between two vertex indices, either way round. */
	static class IxEdge {
		final int v0, v1;

		IxEdge(int v0, int v1) {
			this.v0 = Math.min(v0, v1);
			this.v1 = Math.max(v0, v1);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof IxEdge && ((IxEdge) o).v0 == v0 && ((IxEdge) o).v1 == v1;
		}

		@Override
		public int hashCode() {
			return v0 * 31 + v1;
		}
	}

	/** An edge between two points, either way round. */
	static class PEdge {
		final Point3d p0, p1;

		PEdge(Point3d p0, Point3d p1) {
			this.p0 = p0;
			this.p1 = p1;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PEdge)) return false;
			PEdge e = (PEdge) o;
			return (p0.equals(e.p0) && p1.equals(e.p1)) || (p0.equals(e.p1) && p1.equals(e.p0));
		}

		@Override
		public int hashCode() {
			return p0.hashCode() + p1.hashCode();
		}
	}

	/** A uniform source that stands for a property's default value. */
	static class UniformDefault<T> extends ElementUniform<T> {
		private static final long serialVersionUID = 1L;

		UniformDefault(T value) {
			super(value);
		}

		private Object readResolve() throws ObjectStreamException {
			for (IElemSource<?> d : new IElemSource<?>[] { ALL_CREASE, NO_CREASE, CCW, CW })
				if (d.equals(this)) return d;
			return this;
		}
	}

	/** A uniform source that stands for "no data" (an unset property). */
	static class EmptyElem<T> extends ElementUniform<T> {
		private static final long serialVersionUID = 1L;

		EmptyElem(T value) {
			super(value);
		}

		private Object readResolve() throws ObjectStreamException {
			for (IElemSource<?> d : new IElemSource<?>[] { NO_UV, NO_NORMAL })
				if (d.getClass() == getClass() && d.equals(this)) return d;
			return this;
		}
	}

	/** The empty, unchangeable elements {@link #NONE}: every property has its default. */
	static class DefElements implements IPropertySet, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public <T> void set(Prop<T> prop, T value) {
			throw new UnsupportedOperationException("Elements.NONE can not be changed");
		}

		@Override
		public <T> boolean isDefined(Prop<T> prop) {
			return false;
		}

		@Override
		public <T> void remove(Prop<T> prop) {
		}

		@Override
		public <T> T get(Prop<T> prop) {
			return prop.defVal;
		}

		@Override
		public Set<?> getDefinedKeys() {
			return Collections.emptySet();
		}

		private Object readResolve() throws ObjectStreamException {
			return NONE;
		}
	}

	/** The elements of one prim, looked up on demand. */
	static class PrimElements implements IPrimElements {
		private final IPropertySet d_elems;
		private final int d_primIx;

		PrimElements(IPropertySet elems, int primIx) {
			d_elems = elems;
			d_primIx = primIx;
		}

		@Override
		public <T> Optional<T> getElement(ElemProp<T> key) {
			if (!d_elems.isDefined(key)) return Optional.empty();
			return Optional.ofNullable(d_elems.get(key).getPrimElement(d_primIx));
		}
	}

	@FunctionalInterface
	interface TriIntAndObjConsumer<T> {
		void accept(int a, int b, int c, T obj);
	}
}
