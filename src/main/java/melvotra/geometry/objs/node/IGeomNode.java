/*
 * Tree of geometry nodes, each with a local transform, local geometry, element properties and
 * children. Most behaviour sits in default methods that delegate to GeomNodeUtil or rebuild a node
 * through newNode. Edits return a new node, but return this when given the object already held, so
 * unchanged subtrees are shared. The flat iterators walk the tree with FlatIterator and map each
 * node to its geometry, elements or transform. Handle wraps a geometry's manipulation handle in
 * the node's local frame. Its getConstraint must run before begin and modify, because it computes
 * the matrices they use, and end clears them.
 */
package melvotra.geometry.objs.node;

import java.awt.geom.NoninvertibleTransformException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IBoxCollector;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IIsectCollector;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.Elements.ElemProp;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.node.GeomNodeUtil.FlatIterator;
import melvotra.geometry.objs.node.GeomNodeUtil.QuickFlatten;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.FlatMappedIterator;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.ListMap;
import melvotra.util.MappedIterator;
import melvotra.util.Pair;
import melvotra.util.TriFunction;

public interface IGeomNode extends IManipulatable
{
	/**
	 * These are distinct bits, so they can be or-ed together; OPT_FLATTEN_GEOM_GROUPS |
	 * OPT_EXCLUDE_ELEMENTS is 0b101.
	 */
	static final int OPT_FLATTEN_GEOM_GROUPS = 0b1;
	static final int OPT_EXCLUDE_ROOT_XFORM = 0b10;
	static final int OPT_EXCLUDE_ELEMENTS = 0b100;

	ITransform getLocalTransform();

	IGeom getLocalGeom();

	IPropertySet getLocalElements();

	Collection<? extends IGeomNode> getChildren();

	/**
	 * Concatenates xform0's transform with the local one. If that returns the local transform
	 * object itself, nothing changed and this node is returned. Otherwise baking is tried first,
	 * and a node with the combined transform is built only when bakeIfRecommended hands this node
	 * back.
	 */
	default IGeomNode transform(TransformInfo xform0)
	{
		final ITransform myxform = getLocalTransform();
		final ITransform combined = xform0.xform.concatenate(myxform);
		if (combined == myxform) return this;

		IGeomNode baked = GeomNodeUtil.bakeIfRecommended(xform0, this);
		if (baked != this) return baked;

		return newNode(combined, getLocalGeom(), getLocalElements(), getChildren());
	}

	/**
	 * Same as transform but never bakes, so geometry, elements and children are shared and only
	 * the transform changes.
	 */
	default IGeomNode quickTransform(TransformInfo xform0)
	{
		final ITransform myxform = getLocalTransform();
		final ITransform combined = xform0.xform.concatenate(myxform);
		if (combined == myxform) return this;

		return newNode(combined, getLocalGeom(), getLocalElements(), getChildren());
	}

	/**
	 * The apply methods compare by reference. Passing the object already held returns this;
	 * anything else, even an equal value, builds a new node that keeps the other parts and the
	 * children.
	 */
	default IGeomNode applyLocalGeom(IGeom geom)
	{
		if (geom == getLocalGeom()) return this;
		return newNode(getLocalTransform(), geom, getLocalElements(), getChildren());
	}

	default IGeomNode applyLocalTransform(ITransform xform)
	{
		if (xform == getLocalTransform()) return this;
		return newNode( xform, getLocalGeom(), getLocalElements(), getChildren());
	}

	default IGeomNode applyLocalElements(IPropertySet elems)
	{
		if (elems == getLocalElements()) return this;
		return newNode( getLocalTransform(), getLocalGeom(), elems, getChildren());
	}

	IGeomNode newNode(ITransform xform, IGeom geom, IPropertySet props, Collection<? extends IGeomNode> children);

	/**
	 * lbox is built over base with this node's transform info. It receives the local geometry's
	 * box, and each child gets lbox as its own base, so every level wraps the one above. The
	 * method returns base, not lbox.
	 */
	default AABox getBoundingBox( AABox base)
	{
		final AABox lbox = GeomUtil.getBoundsTransformer(getLocalTransform().getInfo(), base );
		getLocalGeom().getBoundingBox( lbox);
		for (IGeomNode child : getChildren())
		{
			child.getBoundingBox( lbox);
		}
		return base;
	}

	/**
	 * Return a new IGeomNode that is the flattening of this one.
	 */
	default IGeomNode flatten( int options)
	{
		return GeomNodeUtil.flatten(this, options);
	}

	default IGeomNode flatten( )
	{
		return flatten(0);
	}
	
	/**
	 * Uses the identity transform info, so only this node's own state decides whether it is baked.
	 */
	default IGeomNode bakeIfRecommended()
	{
		return GeomNodeUtil.bakeIfRecommended(TransformUtil.IDENTITY_INFO, this);
	}

	default List<QuickFlatten> quickFlatten( int options)
	{
		return GeomNodeUtil.quickFlatten(this, options);
	}

	default List<QuickFlatten> quickFlatten( )
	{
		return quickFlatten(0);
	}

	default <T> IElemSource<T> getElements( ElemProp<T> elems)
	{
		return getLocalElements().get(elems);
	}

	/**
	 * Sums the count of the local geometry and, recursively, of every child;
	 * AGeomNode.generatePickable uses these counts to slice its props source.
	 */
	default int getNumPrims(int typeMask) {
		int n = getLocalGeom().getNumPrims(typeMask);
		for (IGeomNode child : getChildren())
		{
			n += child.getNumPrims(typeMask);
		}
		return n;
	}

	/**
	 * @return True if the local geom and the geoms of all children are empty
	 */
	default boolean isGeomEmpty( boolean require) {
		// A non-empty local geometry returns false without visiting children, and a leaf skips the
		// stream.
		return getLocalGeom().isEmpty(require) && (isLeaf()
				|| getChildren().stream().allMatch(n -> n.isGeomEmpty(require)));
	}

	default IDOF getDOF() {
		return GeomNodeUtil.getDOF(this);
	}

	default boolean isLeaf()
	{
		return getChildren().isEmpty();
	}

	/**
	 * True if this node's source for prop, or any descendant's, needs a props source; anyMatch
	 * stops at the first match.
	 */
	default boolean isPropsSourceRequired( Prop<? extends IElemSource<?>> prop )
	{
		IElemSource<?> elems = getLocalElements().get(prop);
		if (elems.isPropsSourceRequired()) return true;
		return getChildren().stream().anyMatch( c-> c.isPropsSourceRequired( prop));
	}

	/**
	 * Return a pickable IGeomNode, generating necessary data such as creases.
	 */
	public IGeomNode getPickable(Runnable warnUser, boolean enforcePickable);

	public IGeomNode generatePickable(Runnable warnUser, IPropsSrc props, boolean enforcePickable);

	public default void pickPoints( IIsectCollector isects, IIsectFilter filter,
		Object intersectionUserData, Point3d coord, Vector3d dir, double pixelSize, ITest<AABox> test)
	{
			GeomNodeUtil.pickPoints( this, isects, filter, intersectionUserData, coord, dir, pixelSize, test);
	}

	@Deprecated
	public default boolean intersectsBox(Object intersectionUserData, IIsectFilter filter, ConvexHull box)
	{
		return false;
	}
	
	public default void pickBox( Object intersectionUserData, IIsectFilter filter, ConvexHull box, IBoxCollector isect)
		throws CancelObjectPicking
	{
		GeomNodeUtil.pickBox( this, intersectionUserData, filter, box, isect);
	}

	public default <T> IGeomNode applyElements( ElemProp<T> prop, BiFunction<Integer,IElemSource<T>,IElemSource<T>> f)
	{
		return GeomNodeUtil.applyElements(prop, this, f);
	}

	public default IGeomNode applyUVElements( String keyBase, BiFunction<Integer,IElemSource<Point2d>,IElemSource<Point2d>> f)
	{
		return GeomNodeUtil.applyUVElements(keyBase, this, f);
	}
	
	public default IGeomNode initUVElements( IElemSource<Point2d> uvs)
	{
		// Sets the UV property through applyUniformProp to a map that holds only uvs under this
		// key.
		return applyUniformProp(Elements.UV, Collections.singletonMap("teciuv0x193fa", uvs));
	}

	public default IGeomNode applyDefaultUVElements( IElemSource<Point2d> uvs)
	{
		return applyDefaultUVElements( () -> uvs);
	}

	public default IGeomNode applyDefaultUVElements( Supplier<IElemSource<Point2d>> uvs)
	{
		// For each node the supplied UVs go under the same key. An empty map becomes a
		// single-entry map; otherwise the entries are copied into a ListMap and the key is added
		// or overwritten, which leaves the node's own map unchanged. uvs.get() runs each time the
		// function is applied.
		return applyProp(Elements.UV, (n,cur) -> {
			if (cur.isEmpty())
				return Collections.singletonMap("teciuv0x193fa", uvs.get());
			Map<String, IElemSource<Point2d>> v = new ListMap<>(cur);
			v.put("teciuv0x193fa", uvs.get());
			return v;
		});
	}

	public default IGeomNode applyUVElements( TriFunction<String, Integer,IElemSource<Point2d>,IElemSource<Point2d>> f)
	{
		return GeomNodeUtil.applyUVElements( this, f);
	}

	public default <T> IGeomNode applyProp(Prop<T> prop, BiFunction<IGeomNode, T, T> function)
	{
		return GeomNodeUtil.applyProp(prop, this, function);
	}
	
	public default <T> IGeomNode applyUniformProp(Prop<T> prop, T val)
	{
		return GeomNodeUtil.applyUniformProp(prop, this, val);
	}
	
	public default < T> IGeomNode prune()
	{
		return GeomNodeUtil.prune(this);
	}
	
	public default void find( ITest<AABox> test, IResult<? super FoundPrimitive> result)
	{
		GeomNodeUtil.find(this, test, result);
	}

	public default void getAll( IResult<? super IPrimitive> result)
	{
		GeomNodeUtil.getAll(this, result);
	}

	public default IGeomNode modify( Function<IGeom,IGeom> geommap, Function<IPropertySet,IPropertySet> elemmap)
	{
		return GeomNodeUtil.modify(this, geommap, elemmap);
	}

	public default Iterator<IGeomNode> flatIterator()
	{
		return new FlatIterator( this);
	}
	
	public default Iterator<IGeom> flatGeomIterator()
	{
		return new MappedIterator<>( flatIterator(), n -> n.getLocalGeom());
	}
	
	public default Iterator<IPropertySet> flatElemIterator()
	{
		return new MappedIterator<>( flatIterator(), n -> n.getLocalElements());
	}
	
	public default < T> Iterator<IElemSource<T>> flatElemIterator( ElemProp<T> prop)
	{
		return new MappedIterator<>( flatIterator(), n -> n.getElements(prop));
	}

	public default Iterator<Map<String,IElemSource<Point2d>>> flatUVIterator()
	{
		return new MappedIterator<>( flatIterator(), n -> n.getLocalElements().get(Elements.UV));
	}

	public default Iterator<IElemSource<Point2d>> flatUVIterator( String baseName)
	{
		return new MappedIterator<>( flatIterator(), n -> n.getLocalElements().get(Elements.UV).getOrDefault(baseName, Elements.NO_UV));
	}

	public default Iterator<ITransform> flatTransformIterator()
	{
		return new MappedIterator<>( flatIterator(), n -> n.getLocalTransform());
	}

	/**
	 * Iterates over the primitive types of all geoms in the flattened tree.
	 */
	public default Iterator<Byte> iteratePrimTypes()
	{
		// Chains each flattened geometry's primitive type iterator in flat order.
		return new FlatMappedIterator( flatGeomIterator(), g -> ((IGeom) g).iteratePrimTypes(0));
	}

	@Override
	public default void generateManipHandles( Consumer<? super IHandle> hcons)
	{
		// Only the local geometry is asked for handles, and only when it is IManipulatable, so
		// children contribute none here. Each handle is wrapped so that it works in this node's
		// local frame.
		generateLocalHandles(this, hcons);
	}

	public static void generateLocalHandles(IGeomNode node, Consumer<? super IHandle> hcons)
	{
		final IGeom g = node.getLocalGeom();
		if (g instanceof IManipulatable)
		{
			IManipulatable m = (IManipulatable) g;
			m.generateManipHandles( h -> hcons.accept( new Handle(node, h)));
		}
	}
	
	/**
	 * Stops at the first handle by throwing HandleFound from the consumer, so no further handles
	 * are generated; false means none was produced.
	 */
	public default boolean canManipulate()
	{
		try
		{
			generateManipHandles( h -> {
				throw new HandleFound();
			});
			return false;
		} catch (HandleFound f)
		{
			return true;
		}
	}

	/**
	 * Holds one result of find: a primitive, its index and its elements.
	 */
	public class FoundPrimitive {
		public final int primIx;
		public final IPrimitive prim;
		public final IPrimElements elements;

		public FoundPrimitive(int primIx, IPrimitive prim, IPrimElements elements) {
			this.primIx = primIx;
			this.prim = prim;
			this.elements = elements;
		}
	}

	public class Handle implements IHandle
	{
		/**
		 * Replaced after each modify and end, so later steps of a drag act on the latest edited
		 * node.
		 */
		private IGeomNode d_node;
		private final IHandle d_handle;
		/**
		 * Set by getConstraint and cleared by end; begin and modify read them, so getConstraint
		 * must run first in each drag.
		 */
		private Matrix4d t_xform, t_invXform;

		public Handle( IGeomNode node, IHandle handle)
		{
			d_node = node;
			d_handle = handle;
		}

		@Override
		public boolean equals(Object r)
		{
			// Equality rests on the wrapped handle only; the node is not compared.
			return r == this || (r instanceof Handle) && ((Handle) r).d_handle.equals(d_handle);
		}

		@Override
		public IGeomNode getGeom()
		{
			// The wrapped handle's geometry is moved into this node's frame with quickTransform,
			// so no baking takes place.
			return d_handle.getGeom().quickTransform(d_node.getLocalTransform().getInfo());
		}

		@Override
		public Pair<SnapMode, IIsectFilter> getPickFilter()
		{
			return d_handle.getPickFilter();
		}

		@Override
		public ISnapConstraint getConstraint(Point3d coord)
		{
			try
			{
				// Coordinates arrive in the parent frame. The inverse matrix brings them into the
				// local frame for the wrapped handle, and the resulting constraint is mapped back
				// with the forward matrix. A non-invertible transform falls back to the identity
				// matrix.
				t_invXform = d_node.getLocalTransform().invert().toMatrix(false);
			} catch (NoninvertibleTransformException e)
			{
				e.printStackTrace();
				t_invXform = GeomConstants.IDENTITY4d;
			}
			t_xform = d_node.getLocalTransform().toMatrix(false);
			Point3d coord2 = Util3D.xform(t_invXform, coord);
			ISnapConstraint constraint = d_handle.getConstraint( coord2);
			return (constraint == null) ? constraint : constraint.transform(t_xform);
		}

		@Override
		public void begin(Point3d coord, ISnapConstraint c)
		{
			assert( t_invXform != null && t_xform != null);
			Point3d coord2 = Util3D.xform(t_invXform, coord);
			// The incoming constraint is taken into the local frame with the inverse matrix, the
			// same way as the point.
			ISnapConstraint c2 = (c == null) ? c : c.transform(t_invXform);
			d_handle.begin(coord2, c2);
		}

		@Override
		public IGeomNode modify(Point3d coord) throws ManipException
		{
			Point3d coord2 = Util3D.xform(t_invXform, coord);
			d_node = modify( d_handle.modify(coord2));
			return d_node;
		}

		@Override
		public IGeomNode end()
		{
			d_node = modify( d_handle.end());
			t_invXform = null;
			t_xform = null;
			return d_node;
		}

		/**
		 * Only an IGeom result replaces the local geometry; any other result, null included,
		 * leaves the node as it is.
		 */
		private IGeomNode modify( Object g)
		{
			if ((g instanceof IGeom))
				return d_node.applyLocalGeom((IGeom) g);
			else
				return d_node;
		}
	}

	/**
	 * Thrown only to end generateManipHandles early in canManipulate; it extends RuntimeException
	 * so that it can pass through the consumer.
	 */
	public class HandleFound extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
	}
}
