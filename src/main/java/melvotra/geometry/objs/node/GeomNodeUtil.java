package melvotra.geometry.objs.node;

import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IBoxCollector;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IIsectCollector;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.SolidGeom;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.geometry.objs.elem.ElementsBuilder;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CachedSupplier;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;
import melvotra.util.MutableInt;
import melvotra.util.Pair;
import melvotra.util.TriConsumer;
import melvotra.util.TriFunction;

/**
 * All static utility functions for creation and maintenance of {@link IGeomNode} objects.  Since
 * {@link IGeomNode} does not have any mutator methods, all mutation operations take the form of getter
 * and setter functions that return a new {@link IGeomNode}.  However, underlying elements and geometry
 * are reused where possible.
 * 
 *
 */
public class GeomNodeUtil {
	/**
	 * Shared empty node.
	 */
	public static final IGeomNode EMPTY_NODE = GeomNodeLeaf.EMPTY_NODE;
	
	/**
	 * Create a {@link GeomNodeLeaf} out of an {@link IGeom}.  The {@link IGeom} will have identity
	 * transform applied and no elements.  These can be seen as defaults (as opposed to null).
	 * @param geom
	 * @return
	 */
	public static GeomNodeLeaf newNode(IGeom geom) {
		// The cast relies on newNode producing a leaf for a non-empty geom. An EmptyGeom input
		// yields the shared EMPTY_NODE instead.
		return (GeomNodeLeaf)newNode(TransformUtil.IDENTITY, geom, Elements.NONE, Collections.emptyList());
	}
	/**
	 * Create a {@link GeomNodeLeaf} out of an {@link IGeom}.  The {@link IGeom} is given no elements.
	 * These can be seen as defaults (as opposed to null).
	 * @param xform
	 * @param geom
	 * @return
	 */
	public static GeomNodeLeaf newNode(ITransform xform, IGeom geom) {
		return (GeomNodeLeaf)newNode(xform, geom, Elements.NONE, Collections.emptyList());
	}
	/**
	 * Create a {@link GeomNodeLeaf} out of an {@link IGeom} with the given transform and elements.
	 * @param xform
	 * @param geom
	 * @param elements
	 * @return
	 */
	public static GeomNodeLeaf newNode(ITransform xform, IGeom geom, IPropertySet elements) {
		return (GeomNodeLeaf)newNode(xform, geom, elements, Collections.emptyList());
	}
	/**
	 * Create a {@link GeomNodeLeaf} out of an {@link IGeom} with the given elements.
	 * Takes identity transform
	 * @param geom
	 * @param elements
	 * @return
	 */
	public static GeomNodeLeaf newNode(IGeom geom, IPropertySet elements) {
		return (GeomNodeLeaf)newNode(TransformUtil.IDENTITY, geom, elements, Collections.emptyList());
	}
	/**
	 * Create a {@link GeomNodeGroup} out of a group of other nodes.
	 * @param tx
	 * @param children
	 * @return
	 */
	public static GeomNodeGroup newNode(ITransform tx, Collection<? extends IGeomNode> children) {
		return (GeomNodeGroup)newNode(tx, EmptyGeom.INSTANCE, Elements.NONE, children);
	}
	/**
	 * Create a {@link GeomNodeGroup} out of a group of other nodes.
	 * @param children
	 * @return
	 */
	public static GeomNodeGroup newNode(Collection<? extends IGeomNode> children) {
		return (GeomNodeGroup)newNode(TransformUtil.IDENTITY, EmptyGeom.INSTANCE, Elements.NONE, children);
	}
	
	/**
	 * Creates an {@link IGeomNode} from the specified parameters.  Without children this returns
	 * {@link #EMPTY_NODE} for {@link EmptyGeom} and a {@link GeomNodeLeaf} otherwise.  With children
	 * a {@link GeomNodeGroup} is created.
	 * @param tx
	 * @param geom
	 * @param elements
	 * @param children
	 * @return
	 */
	public static IGeomNode newNode(ITransform tx, IGeom geom, IPropertySet elements, Collection<? extends IGeomNode> children) {
		// A node with no children and EmptyGeom always becomes the shared EMPTY_NODE, so the given
		// transform and elements are dropped.
		if (children.isEmpty()) {
			if (geom == EmptyGeom.INSTANCE)
				return EMPTY_NODE;
			else
				return new GeomNodeLeaf(tx, geom, elements);
		} else {
			return new GeomNodeGroup(tx, geom, elements, children);
		}
	}
	
	/**
	 * Flatten node hierarchy of a group into a single node.  The geoms of all children are transformed
	 * into the same transformational space and grouped, and elements are combined on a per primitive basis.
	 * Unless flag 2 is set, the local transform of the node is applied to the geometry as well.
	 * @param gn
	 * @param flags
	 * @return
	 */
	public static IGeomNode flatten(IGeomNode gn, int flags) {
		// Flag 2 keeps the local transform out of the geometry. For example, flags 3 has bit 2
		// set, so the result keeps gn's local transform and the children are flattened into gn's
		// local space.
		boolean xform = !test(flags, IGeomNode.OPT_EXCLUDE_ROOT_XFORM);
		// A leaf needs no work when no transform is to be baked, so the input node is returned
		// unchanged.
		if (gn.getChildren().isEmpty() && (!xform || gn.getLocalTransform().isIdentity()))
			return gn;
		TransformInfo xt = xform ? gn.getLocalTransform().getInfo() : TransformUtil.IDENTITY_INFO;
		
		int primFlags = IGeom.XOPT_RETAIN_TYPE;
		
		if (gn.getChildren().isEmpty()) {
			return newNode(
					gn.getLocalGeom().transform(xt, primFlags),
					Elements.transform(gn.getLocalElements(), xt));
		} else {
			List<IGeom> gl = new ArrayList<>();
			ElementsBuilder elem = new ElementsBuilder();
			flatten(xt, gn, gl, elem, primFlags);
			IGeom ngeom = GeomUtil.group(gl);
			IPropertySet nelem = elem.finish();
			// When the local transform was baked in, the result gets identity. Otherwise it keeps
			// the original transform, because the geometry is only expressed in node-local space.
			return newNode(xform ? TransformUtil.IDENTITY : gn.getLocalTransform(), ngeom, nelem, Collections.emptyList());
		}
	}
	/**
	 * Helper method for flattening
	 * @param xt
	 * @param gn
	 * @param gl
	 * @param elem
	 * @param primFlags
	 */
	private static void flatten(TransformInfo xt, IGeomNode gn, List<IGeom> gl, ElementsBuilder elem, int primFlags) {
		IGeom g = gn.getLocalGeom();
		// Empty geoms add no primitives and no element entries. The same check is repeated after
		// transforming because a transform may itself produce EmptyGeom.
		if (g != EmptyGeom.INSTANCE) {
			g = g.transform(xt, primFlags);
			if (g != EmptyGeom.INSTANCE) {
				gl.add(g);
				// Elements are appended with this geom's primitive count so that builder indices
				// stay aligned with the order of geoms in gl.
				int numPrims = g.getNumPrims(7);
				elem.add(gn.getLocalElements(), numPrims);
			}
		}
		for (IGeomNode c : gn.getChildren())
			flatten(xt.concatenate(c.getLocalTransform()), c, gl, elem, primFlags);
	}
	
	/**
	 * Convert the geometry of this node and all children to solid geometry
	 * @param gn
	 * @return
	 */
	public static IGeomNode solidify(IGeomNode gn) {
		SolidGeom newGeom = GeomUtil.solidify(gn.getLocalGeom());
		// Changes are detected by reference, so an unchanged subtree is returned as the same
		// object.
		boolean changed = newGeom != gn.getLocalGeom();

		Collection<? extends IGeomNode> children = gn.getChildren();
		List<IGeomNode> newChildren = new ArrayList<>(children.size());
		for (IGeomNode c : children) {
			IGeomNode nc = solidify(c);
			changed |= nc != c;
			newChildren.add(nc);
		}

		if (!changed)
			return gn;

		// An empty list makes newNode build a leaf (or EMPTY_NODE) instead of a group.
		return newNode(gn.getLocalTransform(), newGeom, gn.getLocalElements(), newChildren.isEmpty() ? Collections.emptyList() : newChildren);
	}

	/**
	 * Pick all primitives of a node and its children within an area.  Primitive indices
	 * passed to the collector are relative to the given node.
	 * @param gn
	 * @param opaque
	 * @param filter
	 * @param area
	 * @param collector
	 */
	public static void pickBox(IGeomNode gn, Object opaque, IIsectFilter filter, ConvexHull area, IBoxCollector collector) throws CancelObjectPicking {
		ITransform xform = gn.getLocalTransform();
		UnaryOperator<Supplier<Pair<Point3d, Vector3d>>> coordReturn;
		IBoxCollector transformCollector;
		if (!xform.isIdentity()) {
			try {
				// The pick area is moved into local space with the inverse transform. Hits are
				// then mapped back to parent space with the forward matrix in coordReturn.
				area = area.transform(xform.invert().toMatrix(false));
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
				// A non-invertible transform skips this node and all its children. Nothing is
				// reported for them.
				return;
			}

			// Mapping is lazy: the point and vector are transformed only when the supplier is
			// read.
			coordReturn = coordicate -> {
				Matrix4d m = xform.toMatrix(false);
				return () -> {
					Pair<Point3d, Vector3d> vs = coordicate.get();
					return new Pair<>(Util3D.xform(m, vs.v1), Util3D.xform(m, vs.v2));
				};
			};
			final IBoxCollector orig = collector;
			transformCollector = new IBoxCollector() {

				@Override
				public void addFace(Object opaque, int primIx, Supplier<Pair<Point3d, Vector3d>> result, IPrimElements elements) throws CancelObjectPicking {
					orig.addFace(opaque, primIx, coordReturn.apply(result), elements);
				}

				@Override
				public void addNonFace(Object opaque, int primIx, IPrimElements elements) throws CancelObjectPicking {
					orig.addNonFace(opaque, primIx, elements);
				}
			};
		} else {
			coordReturn = coordicate -> coordicate;
			transformCollector = collector;
		}
		IPropertySet localElem = gn.getLocalElements();
		IElemSource<Orient> source = localElem.get(Elements.ORIENT);
		IntFunction<IPrimElements> mapElement = primIx -> Elements.getPerPrimElements(localElem, primIx);
		final IBoxCollector localCollector = new IBoxCollector() {

			@Override
			public void addFace(Object opaque, int primIx, Supplier<Pair<Point3d, Vector3d>> result, IPrimElements elements) throws CancelObjectPicking {
				Supplier<Pair<Point3d, Vector3d>> result2 = () -> {
					Pair<Point3d, Vector3d> vals = result.get();
					// Primitives marked CW have their reported normal negated so it matches the
					// node's orientation element.
					if (source.getPrimElement(primIx) == Orient.CW)
						return new Pair<>(vals.v1, Util3D.negate(vals.v2));
					else
						return vals;
				};
				// Geometry reports hits without elements. The per-primitive elements are looked up
				// here from this node's property set.
				assert elements == IPrimElements.NONE;
				IPrimElements list = mapElement.apply(primIx);
				transformCollector.addFace(opaque, primIx, result2, list);
			}

			@Override
			public void addNonFace(Object opaque, int primIx, IPrimElements elements) throws CancelObjectPicking {
				assert elements == IPrimElements.NONE;
				// primIx -1 means no specific primitive, so no per-primitive elements are looked
				// up.
				IPrimElements list = primIx == -1 ? IPrimElements.NONE : mapElement.apply(primIx);
				transformCollector.addNonFace(opaque, primIx, list);
			}
		};
		
		gn.getLocalGeom().pickBox(opaque, localElem.get(Elements.CREASE), filter, area, localCollector);
		
		Collection<? extends IGeomNode> children = gn.getChildren();
		if (children.isEmpty())
			return;
		// Primitive indices are numbered with the local geom first, then each child in order. For
		// example, with 3 local primitives and children of 5 and 2, the first child's indices
		// become 3..7 and the second child's become 8..9.
		int offset = gn.getLocalGeom().getNumPrims(7);
		for (IGeomNode ch : children) {
			final int offset2 = offset;
			pickBox(ch, opaque, filter, area, new IBoxCollector() {

				@Override
				public void addFace(Object opaque, int primIx, Supplier<Pair<Point3d, Vector3d>> coordinate, IPrimElements elements) throws CancelObjectPicking {
					// Child hits go straight to the outer collector with only this node's
					// transform applied. The child's own pickBox has already added its elements
					// and orientation, so this node's elements are not applied to child
					// primitives.
					collector.addFace(opaque, offset2 + primIx, coordReturn.apply(coordinate), elements);
				}

				@Override
				public void addNonFace(Object opaque, int primIx, IPrimElements elements) throws CancelObjectPicking {
					// -1 stays -1 so the "no primitive" marker is never shifted by the offset.
					collector.addNonFace(opaque, primIx == -1 ? -1 : offset2 + primIx, elements);
				}
			});
			offset += ch.getNumPrims(7);
		}
	}
	
	/**
	 * Pick all primitives of a node and its children hit by a ray.  Primitive indices
	 * passed to the collector are relative to the given node.
	 * @param gn
	 * @param isects
	 * @param filter
	 * @param opaque
	 * @param ray
	 * @param vec
	 * @param lineLen
	 * @param filtBox
	 */
	public static void pickPoints(IGeomNode gn, IIsectCollector isects, IIsectFilter filter,
			Object opaque, Point3d ray, Vector3d vec, double lineLen, ITest<AABox> filtBox) {
		ITransform xform = gn.getLocalTransform();
		Point3d end = null;
		if (!xform.isIdentity()) {
			Matrix4d origM;
			try {
				origM = xform.invert().toMatrix(false);
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
				return;
			}
			// The end point is taken in parent space before the ray is transformed. An infinite
			// length (Double.MAX_VALUE) is left as is.
			if (lineLen < Double.MAX_VALUE) {
				end = Util3D.add(ray, Util3D.scale(vec, lineLen));
			}
			ray = Util3D.xform(origM, ray);
			vec = Util3D.xform(origM, vec);
			// The direction is renormalized because the inverse transform may scale it.
			vec.normalize();
			if (end != null)
				lineLen = Util3D.xform(origM, end).distance(ray);
			final TransformInfo xformInfo = gn.getLocalTransform().getInfo();
			final IIsectCollector orig = isects;
			isects = new IIsectCollector() {
				private final Matrix4d m = xformInfo.getMatrix();
				@Override
				public void addNonFace(Object opaque, Point3d point, GeomType type, int primIx, IPrimElements elements) {
					final Point3d pointX = Util3D.xform(m, point);
					orig.addNonFace(opaque, pointX, type, primIx, elements);
				}

				@Override
				public void addFace(Object opaque, Point3d point, int primIx,
						Supplier<IFace> face, Supplier<Vector3d> normal, IPrimElements elements) {
					final Point3d pointX = Util3D.xform(m, point);
					Supplier<Vector3d> normalX = () -> Util3D.xform(m, normal.get());
					Supplier<IFace> faceX = face == null ? null : () -> face.get().transform(xformInfo, 0);
					orig.addFace(opaque, pointX, primIx, faceX, normalX, elements);
				}

				@Override
				public void addInfinite(Object opq, Point3d closePoint, GeomType type, IPrimitive prim) {
					final Point3d pointX = Util3D.xform(m, closePoint);
					prim = prim.transform(xformInfo, 0);
					orig.addInfinite(opq, pointX, type, prim);
				}

				@Override
				public void validate() throws CancellationException {
					orig.validate();
				}
			};
			// Boxes tested below are in local space, so they are transformed to parent space
			// before the caller's test sees them.
			filtBox = new XformTester(filtBox, xformInfo);
		}
		final IPropertySet localElem = gn.getLocalElements();
		IntFunction<IPrimElements> mapElement = primIx -> Elements.getPerPrimElements(localElem, primIx);
		IElemSource<Orient> source = localElem.get(Elements.ORIENT);
		final IIsectCollector baseIsects = isects;
		final IIsectCollector iisects = new IIsectCollector() {
			
			@Override
			public void addNonFace(Object opaque, Point3d point, GeomType type, int primIx, IPrimElements elements) {
				IPrimElements list = primIx == -1 ? IPrimElements.NONE : mapElement.apply(primIx);
				baseIsects.addNonFace(opaque, point, type, primIx, list);
			}

			@Override
			public void addFace(Object opaque, Point3d point, int primIx,
					Supplier<IFace> face, Supplier<Vector3d> normal, IPrimElements elements) {
				Supplier<Vector3d> normal2 = () -> {
					Vector3d norm = normal.get();
					if (source.getPrimElement(primIx) == Orient.CW)
						norm = Util3D.negate(norm);
					return norm;
				};
				Supplier<IFace> face2 = face == null ? null : () -> {
					IFace face3 = face.get();
					if (source.getPrimElement(primIx) == Orient.CW)
						face3 = face3.flipOrient();
					return face3;
				};
				// The cached supplier computes the (possibly flipped) face at most once, however
				// often it is read.
				face2 = face2 == null ? null : new CachedSupplier<IFace>(face2);
				assert elements == IPrimElements.NONE;
				IPrimElements list = mapElement.apply(primIx);
				baseIsects.addFace(opaque, point, primIx, face2, normal2, list);
			}

			@Override
			public void addInfinite(Object opaque, Point3d closePoint, GeomType type, IPrimitive prim) {
				baseIsects.addInfinite(opaque, closePoint, type, prim);
			}

			@Override
			public void validate() throws CancellationException {
				baseIsects.validate();
			}
		};
		gn.getLocalGeom().pickPoints(iisects, filter, opaque, localElem.get(Elements.CREASE), ray, vec, lineLen, filtBox);
		
		Collection<? extends IGeomNode> children = gn.getChildren();
		if (children.isEmpty())
			return;
		int offset = gn.getLocalGeom().getNumPrims(7);
		for (IGeomNode ch : children) {
			final int offset2 = offset;
			// Children report to baseIsects, which already includes this node's transform mapping
			// but not this node's element lookup or orientation flip.
			pickPoints(ch, new IIsectCollector() {

				@Override
				public void addNonFace(Object opaque, Point3d point, GeomType type, int primIx, IPrimElements elements) {
					// -1 is preserved as the "no primitive" marker.
					baseIsects.addNonFace(opaque, point, type, primIx == -1 ? -1 : offset2 + primIx, elements);
				}

				@Override
				public void addFace(Object opaque, Point3d point, int primIx,
						Supplier<IFace> face, Supplier<Vector3d> normal, IPrimElements elements) {
					baseIsects.addFace(opaque, point, offset2 + primIx, face, normal, elements);
				}

				@Override
				public void addInfinite(Object opaque, Point3d closePoint, GeomType type, IPrimitive prim) {
					baseIsects.addInfinite(opaque, closePoint, type, prim);
				}

				@Override
				public void validate() throws CancellationException {
					baseIsects.validate();
				}
			}, filter, opaque, ray, vec, lineLen, filtBox);
			offset += ch.getNumPrims(7);
		}
	}

	/**
	 * Get degrees of freedom for this node and all its children, combined into one.
	 * @param gn
	 * @return
	 */
	public static IDOF getDOF(IGeomNode gn) {
		// The set removes duplicate DOFs and keeps first-seen order, parent before children.
		LinkedHashSet<IDOF> dof = new LinkedHashSet<>();
		getDOF(gn, dof);
		return IDOF.group(dof);
	}

	/**
	 * Helper function
	 * @param gn
	 * @param dof
	 */
	private static void getDOF(IGeomNode gn, Set<IDOF> dof) {
		dof.add(gn.getLocalGeom().getDOF());
		for (IGeomNode gn2 : gn.getChildren())
			getDOF(gn2, dof);
	}
	
	/**
	 * Apply a uniform value to all elements in a node.
	 * @param key
	 * @param gn
	 * @param newVal
	 * @return
	 */
	public static <T> IGeomNode applyUniformProp(IPropertySet.Prop<T> key, IGeomNode gn, T newVal) {
		return applyProp(key, gn, (n, o) -> newVal);
	}
	
	/**
	 * Apply a changing value to all elements in a node.  The value is computed per node with geometry
	 * from the node and its current value; nodes without geometry are left unchanged.
	 * @param key
	 * @param gn
	 * @param newVal
	 * @return
	 */
	public static <T> IGeomNode applyProp(IPropertySet.Prop<T> key, IGeomNode gn, BiFunction<IGeomNode, T, T> newVal) {
		IPropertySet origElem = gn.getLocalElements();
		IPropertySet newElem = origElem;
		// Nodes without geometry keep their elements unchanged, but their children are still
		// visited.
		if (gn.getLocalGeom() != EmptyGeom.INSTANCE) {
			T old = newElem.get(key);
			T nval = newVal.apply(gn, old);
			// A copy is made only when the value actually differs, so unchanged nodes keep their
			// original property set and identity.
			if (!Objects.equals(nval, old)) {
				IPropertySet eb = Elements.copyOf(gn.getLocalElements());
				eb.setIfNotDefault(key, nval);
				newElem = Elements.finalizeElements(eb);
			}
		}
		boolean localChanged = newElem != origElem;
		Collection<? extends IGeomNode> children = gn.getChildren();
		int i = 0;
		List<IGeomNode> newChildren = null;
		for (IGeomNode cn : gn.getChildren()) {
			IGeomNode newCn = applyProp(key, cn, newVal);
			if (newCn != cn) {
				if (newChildren == null) {
					// The child list is copied on the first change only; i indexes the same
					// position in the copy.
					newChildren = new ArrayList<>(children);
				}
				newChildren.set(i, newCn);
			}
			++i;
		}
		boolean enumChanged = newChildren != null;
		if (enumChanged)
			children = newChildren;

		if (!localChanged && !enumChanged)
			return gn;

		return newNode(gn.getLocalTransform(), gn.getLocalGeom(), newElem, children);
	}

	/**
	 * Apply elements (any type) to all items in a node.  Nodes without primitives are skipped
	 * and the iteration continues to their children.  The primitive index passed to newVal is
	 * relative to the root node.
	 * @param <T> Type of elements
	 * @param key Key of element in elements
	 * @param gn Root node to start search
	 * @param newVal How to apply geometry size to an elements value
	 * @return
	 */
	public static <T> IGeomNode applyElements(Elements.ElemProp<T> key, 
			IGeomNode gn, BiFunction<Integer, IElemSource<T>, IElemSource<T>> newVal) {
		return applyElements(key.defVal, n -> n.getLocalElements().get(key), (n, elems, v) -> elems.setIfNotDefault(key, v), gn, newVal);
	}
	/**
	 * A special case for UV.  Behaves largely the same as other elements, except the defined keys for the
	 * UV property may change per node.  The function is applied for each UV key of each node.
	 * @param gn
	 * @param newVal
	 * @return
	 */
	public static IGeomNode applyUVElements(IGeomNode gn, TriFunction<String, Integer, IElemSource<Point2d>, IElemSource<Point2d>> newVal) {
		// The array holds a running primitive offset across lambda calls. It depends on applyProp
		// visiting a node before its children and children in order, which matches the index order
		// used by picking.
		int[] offset = new int[] { 0 };
		return applyProp(Elements.UV, gn, (node, local) -> {
			Map<String, IElemSource<Point2d>> localN = null;
			int prims = node.getLocalGeom().getNumPrims(7);
			for (Map.Entry<String, IElemSource<Point2d>> entry : local.entrySet()) {
				final String key = entry.getKey();
				IElemSource<Point2d> resv = Elements.replaceElements(prims, entry.getValue(), Elements.NO_UV,
						(localP, elem) -> newVal.apply(key, offset[0]+localP, elem));
				if (resv != entry.getValue()) {
					if (localN == null)
						localN = new ListMap<>(local);
					localN.put(key, resv);
				}
			}
			// The offset advances after this node's UV keys are handled, so the next node visited
			// starts at the following root-relative index.
			offset[0] += prims;
			return localN == null ? local : localN;
		});
	}
	/**
	 * Like applyUVElements, but for one UV key across a hierarchy.  Nodes lacking the key use
	 * {@link Elements#NO_UV}; a result of {@link Elements#NO_UV} removes the key.
	 * @param key
	 * @param gn
	 * @param newVal
	 * @return
	 */
	public static IGeomNode applyUVElements(String key, IGeomNode gn, BiFunction<Integer, IElemSource<Point2d>, IElemSource<Point2d>> newVal) {
		// A node lacking the key is treated as NO_UV, so the function still runs for its
		// primitives.
		return applyElements(Elements.NO_UV, n -> {
			IElemSource<Point2d> uv = n.getLocalElements().get(Elements.UV).get(key);
			return uv != null ? uv : Elements.NO_UV;
		}, (n, elems, v) -> {
			Map<String, IElemSource<Point2d>> localUV = new ListMap<>((n.getLocalElements().get(Elements.UV)));
			// Returning NO_UV removes the key from the node's UV map instead of storing it.
			if (v != Elements.NO_UV)
				localUV.put(key, v);
			else
				localUV.remove(key);
			elems.setIfNotDefault(Elements.UV, localUV);
		}, gn, newVal);
	}
	/**
	 * Helper function for applying elements of any source
	 * @param <T> Type of elements
	 * @param impl Impl of default behavior
	 * @param getElements Interface to elements for current input
	 * @param setElements Interface to elements for current output
	 * @param gn Input node
	 * @param newVal Interface for transforming input elements
	 * @return
	 */
	private static <T> IGeomNode applyElements(IElemSource<T> impl,
			Function<IGeomNode, IElemSource<T>> getElements,
			TriConsumer<IGeomNode, IPropertySet, IElemSource<T>> setElements,
			IGeomNode gn, BiFunction<Integer, IElemSource<T>, IElemSource<T>> newVal) {
		IPropertySet origElem = gn.getLocalElements();
		IPropertySet newElem = origElem;
		boolean localChanged = false;
		int localPrims = gn.getLocalGeom().getNumPrims(7);
		// Nodes with zero primitives are left unchanged, but their children are still processed.
		if (localPrims > 0) {
			IElemSource<T> old = getElements.apply(gn);
			IElemSource<T> nval = Elements.replaceElements(localPrims, old, impl,
					(i, v) -> newVal.apply(i, v));
			localChanged = nval != old;
			if (localChanged) {
				newElem = applyElementsVal(setElements, gn, newElem, nval);
			}
		}

		int offset = localPrims;
		int i = 0;
		List<IGeomNode> newChildren = null;
		Collection<? extends IGeomNode> children = gn.getChildren();
		for (IGeomNode cn : children) {
			final int offSetF = offset;
			// The child's local index is shifted by this node's running offset so newVal always
			// sees root-relative indices. For example, with 4 local primitives, child index 0
			// arrives as 4.
			IGeomNode newCn = applyElements(impl, getElements, setElements, cn, (c, v)->newVal.apply(offSetF+c, v));
			// Once any child changes, every later child is appended too. The earlier unchanged
			// ones are copied in from a fresh iterator.
			if (newCn != cn || newChildren != null) {
				if (newChildren == null) {
					newChildren = new ArrayList<>(children.size());
					Iterator<? extends IGeomNode> prev = children.iterator();
					for (int j = 0; j < i; ++j)
						newChildren.add(prev.next());
				}
				newChildren.add(newCn);
			}
			++i;
			offset += cn.getNumPrims(7);
		}
		boolean enumChanged = newChildren != null;

		if (!localChanged && !enumChanged)
			return gn;

		IPropertySet childrenElems = newElem;
		if (enumChanged)
			children = newChildren;

		return newNode(gn.getLocalTransform(), gn.getLocalGeom(), childrenElems, children);
	}
	private static <T> IPropertySet applyElementsVal(TriConsumer<IGeomNode, IPropertySet, T> setElements,
			IGeomNode n,
			IPropertySet elem,
			T newVal) {
		IPropertySet eb = Elements.copyOf(elem);
		setElements.accept(n, eb, newVal);
		return Elements.finalizeElements(eb);
	}
	
	/**
	 * Prune any EMPTY_NODE from a tree and return.  If nothing is pruned, the original input tree is
	 * returned.  If there are nodes to prune, the input node will not be modified,
	 * but the path to the pruned nodes will be re-built.
	 * @param gn
	 * @return
	 */
	public static IGeomNode prune(IGeomNode gn) {
		// EMPTY_NODE is returned as is so the parent can recognize and drop it by reference.
		if (gn == EMPTY_NODE)
			return gn;
		boolean chg = false;
		List<IGeomNode> newChildren = new ArrayList<>(gn.getChildren().size());
		for (IGeomNode ch : gn.getChildren()) {
			IGeomNode newCh = prune(ch);
			// A child that prunes to EMPTY_NODE is removed. If every child goes and the local geom
			// is empty, newNode below returns EMPTY_NODE again, so the parent drops this node too.
			if (newCh == EMPTY_NODE) {
				chg = true;
				continue;
			}
			chg |= newCh != ch;
			newChildren.add(newCh);
		}
		if (!chg)
			return gn;
		// A geometry-less node with a single remaining child collapses into that child, with this
		// node's transform applied to it.
		if (gn.getLocalGeom() == EmptyGeom.INSTANCE && newChildren.size() == 1) {
			// unwind a column
			TransformInfo xform = gn.getLocalTransform().getInfo();
			return newChildren.get(0).transform(xform);
		}
		return newNode(gn.getLocalTransform(), gn.getLocalGeom(), gn.getLocalElements(), newChildren);
	}

	public static void find(IGeomNode gn, ITest<AABox> shape, IResult<? super IGeomNode.FoundPrimitive> foundList) {
		ITransform localxform = gn.getLocalTransform();
		ITest<AABox> shape2;
		IResult<? super IGeomNode.FoundPrimitive> foundList2;
		if (localxform.isIdentity()) {
			shape2 = shape;
			foundList2 = foundList;
		} else {
			final TransformInfo xformInfo = localxform.getInfo();
			shape2 = new XformTester(shape, xformInfo);
			// Primitives found in local space are transformed to parent space before being
			// reported.
			foundList2 = (IResult<IGeomNode.FoundPrimitive>) (subject, contain) -> {
				IPrimitive prim2 = subject.prim.transform(xformInfo, 0);
				foundList.mark(new IGeomNode.FoundPrimitive(subject.primIx, prim2, subject.elements), contain);
			};
		}
		IPropertySet localElem = gn.getLocalElements();
		gn.getLocalGeom().find(shape2, (subject, contain) -> {
			IPrimElements list = subject.primIx != -1 ? Elements.getPerPrimElements(localElem, subject.primIx) : IPrimElements.NONE;
			foundList2.mark(new IGeomNode.FoundPrimitive(subject.primIx, subject.prim, list), contain);
		});

		// A MutableInt is used because the lambda needs an effectively final holder for an offset
		// that changes per child.
		MutableInt offset = new MutableInt(gn.getLocalGeom().getNumPrims(7));
		for (IGeomNode ch : gn.getChildren()) {
			// Child results pass through foundList2, so they get this node's transform as well as
			// the index offset.
			ch.find(shape2, (subject, contain) -> {
				foundList2.mark(new IGeomNode.FoundPrimitive(subject.primIx == -1 ? -1 : offset.val + subject.primIx, subject.prim, subject.elements), contain);
			});
			offset.val += ch.getNumPrims(7);
		}
	}
	
	public static void getAll(IGeomNode gn, IResult<? super IPrimitive> foundList) {
		gn.flatten().getLocalGeom().getAll(foundList);
	}

	/**
	 * geom and elems are applied to every node's local data. A node is rebuilt only if its geom,
	 * elements or some child changed by reference.
	 */
	public static IGeomNode modify(IGeomNode cn, Function<IGeom, IGeom> geom, Function<IPropertySet, IPropertySet> elems) {
		IGeom initialG = cn.getLocalGeom();
		IPropertySet initialE = cn.getLocalElements();
		IGeom g2 = geom.apply(initialG);
		IPropertySet e2 = elems.apply(initialE);
		Collection<? extends IGeomNode> children = cn.getChildren();
		List<IGeomNode> newChildren = null;
		int i = 0;
		for (IGeomNode ch : children) {
			IGeomNode nextCh = ch.modify(geom, elems);
			if (ch != nextCh || newChildren != null) {
				if (newChildren == null) {
					newChildren = new ArrayList<>(children.size());
					Iterator<? extends IGeomNode> addIt = children.iterator();
					for (int j = 0; j < i; ++j)
						newChildren.add(addIt.next());
				}
				newChildren.add(nextCh);
			}
			++i;
		}
		
		if (initialG == g2 && initialE == e2 && newChildren == null) {
			return cn;
		}
		
		return newNode(cn.getLocalTransform(), g2, e2, newChildren != null ? newChildren : children);
	}

	public static List<QuickFlatten> quickFlatten(IGeomNode gn, int flags) {
		List<QuickFlatten> result = new ArrayList<>();
		quickFlatten(gn, flags, result);
		return result;
	}
	
	public static void quickFlatten(IGeomNode gn, int flags, List<QuickFlatten> result) {
		quickFlatten(TransformUtil.IDENTITY, gn, flags, result);
	}
	
	private static void quickFlatten(ITransform parent, IGeomNode gn, int flags, List<QuickFlatten> result) {
		// The accumulated transform is passed down, so each entry carries the full chain from the
		// root.
		ITransform full = parent.concatenate(gn.getLocalTransform());
		TransformInfo full2 = full.getInfo();
		boolean nullElem = test(flags, IGeomNode.OPT_EXCLUDE_ELEMENTS);
		// Flag 1 splits a GeomGroup into its parts. Flag 4 drops all elements.
		if (test(flags, IGeomNode.OPT_FLATTEN_GEOM_GROUPS) && (gn.getLocalGeom() instanceof GeomGroup)) {
			if (nullElem) {
				for (IGeom geom : GeomUtil.flatten(gn.getLocalGeom())) {
					result.add(new QuickFlatten(full2, geom, Elements.NONE));
				}
			} else {
				int offset = 0;
				for (IGeom geom : GeomUtil.flatten(gn.getLocalGeom())) {
					int prims = geom.getNumPrims(7);
					result.add(new QuickFlatten(full2, geom,
							Elements.subset(gn.getLocalElements(), offset, prims)));
					offset += prims;
				}
			}
		} else {
			result.add(new QuickFlatten(full2, gn.getLocalGeom(), 
					nullElem ? Elements.NONE : gn.getLocalElements()));
		}
		for (IGeomNode child : gn.getChildren()) {
			quickFlatten(full, child, flags, result);
		}
	}
	
	/**
	 * This is true only when every bit of write is set in flags. For example, test(5, 4) is true
	 * and test(4, 5) is false.
	 */
	public static boolean test(int flags, int write) {
		return (flags & write) == write;
	}
	
	public static IGeomNode bakeIfRecommended(TransformInfo parent, IGeomNode src) {
		// Group nodes are never baked. A leaf whose geom has a FREE retaining DOF, no bake flag
		// and a non-identity transform is also kept as is.
		if (!src.isLeaf() || 
				(src.getLocalGeom().getRetainingDOF() == IDOF.FREE) && // ensure we try to bake if we aren't DOF free
    			!src.getLocalGeom().getBakeTransform() &&
    			!src.getLocalTransform().isIdentity()) {
    		return src;
    	}
    	TransformInfo ti = parent.concatenate(src.getLocalTransform());
		// An identity combined transform leaves nothing to bake.
		if (ti.isIdentity())
			return src;
		// Baking happens only if the combined transform is accepted by the geom's retaining DOF.
		// The result's geometry then already includes the parent transform.
		if (ti.isAccepted(src.getLocalGeom().getRetainingDOF())) {
    		// flatten if possible
    		return GeomNodeUtil.newNode(src.getLocalGeom().transform(ti, IGeom.XOPT_RETAIN_TYPE),
    				Elements.transform(src.getLocalElements(), ti));
    	}
    	return src;
	}

	/**
	 * Depth-first iterator over a node and all of its descendants, starting with the node itself.
	 *
	 */
	public static class FlatIterator implements Iterator<IGeomNode> {
		private final IGeomNode node;
		private Iterator<? extends IGeomNode> childIt;
		private Iterator<? extends IGeomNode> childItemIt;

		public FlatIterator(IGeomNode node) {
			this.node = node;
			childIt = null;
			childItemIt = null;
		}
		
		@Override
		public boolean hasNext() {
			// This is true before the first next() even for a leaf, because the node itself is
			// always returned first.
			return childItemIt == null || childItemIt.hasNext();
		}
		@Override
		public IGeomNode next() {
			if (childIt == null) {
				IGeomNode result = node;
				childIt = node.getChildren().iterator();
				if (childIt.hasNext()) {
					// Each child iterator yields at least the child itself, which hasNext relies
					// on.
					childItemIt = childIt.next().flatIterator();
					assert childItemIt.hasNext();
				} else {
					childItemIt = Collections.emptyIterator();
				}
				return result;
			} else {
				IGeomNode result = childItemIt.next();
				// The iterator moves to the next child only when the current child's subtree is
				// exhausted, so traversal stays depth-first.
				if (!childItemIt.hasNext() && childIt.hasNext()) {
					childItemIt = childIt.next().flatIterator();
					assert childItemIt.hasNext();
				}
				return result;
			}
		}
	}

	/**
	 * A geom together with its accumulated transform and its elements, as produced by quickFlatten.
	 *
	 */
	public static class QuickFlatten {
		public final TransformInfo ti;
		public final IGeom geom;
		public final IPropertySet elements;
		
		public QuickFlatten(TransformInfo ti, IGeom geom, IPropertySet elements) {
			super();
			this.ti = ti;
			this.geom = geom;
			this.elements = elements;
		}
	}

	/**
	 * Tests a box after transforming it by the given transformation.
	 *
	 */
	static class XformTester implements ITest<AABox> {
		private final ITest<AABox> base;
		private final TransformInfo xform;
		
		public XformTester(ITest<AABox> base, TransformInfo xform) {
			this.base = base;
			this.xform = xform;
		}

		@Override
		public Containment test(AABox subject) {
			// The box is copied so that transformEq does not modify the caller's box.
			AABox local = new AABox(subject);
			local.transformEq(xform.getMatrix());
			return base.test(local);
		}
	}
}
