/*
 * Wraps a single IGeom and forwards most queries, picking and search calls to it unchanged.
 * makeManifold, optimize and transform can produce new geometry. When the wrapped result is the
 * same instance, the wrapper itself is returned; otherwise the subclass's replace builds a new
 * wrapper around the result. Manipulation handles of the wrapped geometry are wrapped in
 * AProxyGeomHandle, so edits come back as a rewrapped proxy.
 */
package melvotra.geometry.objs;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.Pair;

public abstract class AProxyGeom implements IManipulatable, IProxyGeom {

	static final long serialVersionUID = 1L;

	public final IGeom geom;
	
	public AProxyGeom(IGeom geom) {
		this.geom = geom;
	}

	/**
	 * Builds a wrapper of the same kind around g. makeManifold, optimize, transform and
	 * AProxyGeomHandle call it whenever the wrapped geometry changes.
	 */
	protected abstract AProxyGeom replace(IGeom g);
	
	@Override
	public IGeom getBase() {
		return geom;
	}
	
	@Override
	public boolean isManifold() {
		return geom.isManifold();
	}
	
	@Override
	public boolean canBeMadeManifold() {
		return geom.canBeMadeManifold();
	}
	
	@Override
	public Pair<IGeom, IntUnaryOperator> makeManifold() {
		final Pair<IGeom, IntUnaryOperator> res = geom.makeManifold();
		// A null result from the wrapped geometry is passed straight through.
		if (res == null) {
			return null;
		}
		// When the wrapped geometry comes back unchanged, this wrapper is reused and paired with
		// an identity index map rather than res.v2.
		if (res.v1 == this.geom) {
			return new Pair<>(this, i -> i);
		}
		return new Pair<>(replace(res.v1), res.v2);
	}

	@Override
	public boolean canExplode() {
		return true;
	}
	
	@Override
	public Collection<IGeom> explode(Collection<IGeom> standAlone) {
		// Exploding drops the wrapper: only the wrapped geometry is added to the caller's
		// collection, and that same collection is returned.
		standAlone.add(geom);
		return standAlone;
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		return geom.getBoundingBox(box);
	}

	@Override
	public IDOF getDOF() {
		return geom.getDOF();
	}

	@Override
	public IDOF getRetainingDOF() {
		return geom.getRetainingDOF();
	}

	@Override
	public boolean getBakeTransform() {
		return geom.getBakeTransform();
	}
	
	@Override
	public int getNumPrims(int dim) {
		return geom.getNumPrims(dim);
	}

	@Override
	public Iterator<Byte> iteratePrimTypes(int dim) {
		return geom.iteratePrimTypes(dim);
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform) {
		return geom.isAxisAlignedBlock(xform);
	}
	
	@Override
	public boolean isShell() {
		return geom.isShell();
	}

	@Override
	public IGeom optimize(IPointOptimizer optimizer) {
		final IGeom g2 = geom.optimize(optimizer);
		// Comparing by identity means an optimizer that changes nothing returns this, with no new
		// wrapper.
		return (g2 == geom) ? this : replace(g2);
	}

	@Override
	public IGeom transform(TransformInfo xform, int xopts) {
		// Identity transforms return this without asking the wrapped geometry to transform at all.
		if (xform.isIdentity()) {
			return this;
		}
		final IGeom g2 = geom.transform(xform, xopts);
		return (g2 == geom) ? this : replace(g2);
	}
	
	@Override
	public void pickBox(Object obj, IElemSource<Boolean> isFlip, IIsectFilter pickChk, ConvexHull hull,
			IBoxCollector hits) throws CancelObjectPicking {
		geom.pickBox(obj, isFlip, pickChk, hull, hits);
	}

	@Override
	public void pickPoints(IIsectCollector results, IIsectFilter pickChk, Object obj, IElemSource<Boolean> isFlip,
			Point3d ray, Vector3d rayDir, double rayLen, ITest<AABox> boxTest) {
		geom.pickPoints(results, pickChk, obj, isFlip, ray, rayDir, rayLen, boxTest);
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super FoundPrimitive> results) {
		geom.find(test, results);
	}

	@Override
	public void getAll(IResult<? super IPrimitive> prims) {
		geom.getAll(prims);
	}

	@Override
	public void generateManipHandles(Consumer<? super IHandle> handles) {
		// Wrapped geometry that is not manipulatable yields no handles. Otherwise each handle it
		// produces goes through createHandle before reaching the consumer.
		if (!(geom instanceof IManipulatable)) {
			return;
		}
		((IManipulatable) geom).generateManipHandles(g -> handles.accept(createHandle(g)));
	}
	
	/**
	 * The default ties the base handle to this proxy, so modify and end results are rewrapped
	 * through replace.
	 */
	protected IHandle createHandle(IHandle handle) {
		return new AProxyGeomHandle(this, handle);
	}
	
}
