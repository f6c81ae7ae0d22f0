package melvotra.scene3d.picking;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.search.ITest;
import melvotra.io.TeciLogging;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.Pair;

/**
 * Interface for 3d geometry that supports picking.
 * 
 * Methods involving geometry accept an Object obj which may be used, if valid, to select the intersection to other objects.
 */
public interface IPickable
{
	/**
	 * Default props source, giving every primitive IPrimProps.DEF.
	 */
	public static final IPropsSrc DEF_PROPS=new UniformProps(IPrimProps.DEF);
	
	/**
	 *@param maxT - max distance to search at
	 *@param box - bounding box of search area (in world space)
	 */
	public void pickPoints(
		IIsectCollector accept, IIsectFilter filt, Point3d elem, Vector3d norm, double maxT, ITest<AABox> box
	);
	//specialized version of pick point to accept terminal descriptions
	default void pickPoints(
		IIsectCollector accept, IIsectFilter filt, Point3d elem, Vector3d norm, double maxT, ITest<AABox> box,
		//fixme unused - should use instead of pickpoint in cases where it is null?
		IDisplayProps terminals
	)
	{
		// The terminals argument is dropped here; only an override can make use of it.
		pickPoints(accept,filt,elem,norm,maxT,box);
	}
	
	public void pickBox(IBoxCollector accept, IIsectFilter filt, ConvexHull box);
	default void pickBox(IBoxCollector accept, IIsectFilter filt, ConvexHull box, IDisplayProps terminals)
	{
		// The terminals argument is dropped here as well.
		pickBox(accept,filt,box);
	}
	
	/**
	 * The deprecated collector form does nothing unless overridden.
	 */
	@Deprecated
	default void getAll(IBoxCollector accept, IIsectFilter filt) {}
	void getAll(Consumer<Object> accept, IIsectFilter filt);
	
	
	public static void pickPoints(
		Object obj, Supplier<DisplayGeom> dg, 
		IIsectCollector accept, IIsectFilter filt,
		Point3d elem, Vector3d norm, double maxT, ITest<AABox> box
	){
		// The filter is checked before dg.get(), so display geometry is fetched only for accepted
		// objects.
		if (!filt.acceptPickObject(obj)) return;
		final DisplayGeom disp=dg.get();
		// The collector is wrapped so that face hits carry the display props of their primitive.
		disp.node.pickPoints(convertCollector(accept,disp.props), filt, obj, elem, norm, maxT, box);
	}
	
	public static void pickBox(
		Object obj, Supplier<DisplayGeom> dg, IBoxCollector accept, IIsectFilter filt, ConvexHull box
	){
		if (!filt.acceptPickObject(obj)) return;
		final DisplayGeom disp=dg.get();
		// CancelObjectPicking from the collector ends picking of this object only. It is logged
		// and not rethrown, so the caller goes on with other objects.
		try {
			disp.node.pickBox(obj, filt, box, convertCollector(accept,disp.props));
		} catch (CancelObjectPicking cancel) {
			TeciLogging.logFlowControlException(cancel);
		}
	}
	
	
	public static void getAll(Object obj, Consumer<Object> accept, IIsectFilter filt)
	{
		// The object itself is reported, only if the filter accepts it.
		if (filt.acceptPickObject(obj)) accept.accept(obj);
	}
	
	//adapts a pick collector to a geometry collector, attaching the display props of each primitive
	public static melvotra.geometry.objs.IIsectCollector convertCollector(final IIsectCollector accept, final IPropsSrc props){
		return new melvotra.geometry.objs.IIsectCollector(){
			public void addNonFace(Object pickObject, Point3d cp, GeomType gt, int primIx, IPrimElements elements){
				accept.addNonFace(pickObject, cp, gt, primIx, elements);
			}
			public void addFace(Object pickObject, Point3d cp, int primIx, Supplier<IFace> face, Supplier<Vector3d> normal, IPrimElements elements) {
				// Props are looked up by primIx for face hits only; non-face and infinite hits
				// carry no props.
				accept.addFace(pickObject, cp, primIx, face, normal, elements, props.get(primIx));
			}
			public void addInfinite(Object pickObject, Point3d cp, GeomType gt, IPrimitive obj) {
				accept.addInfinite(pickObject, cp, gt, obj);
			}
			public void validate() {
				accept.validate();
			}
		};
	}
	//adapts a pick collector to a geometry collector, attaching the display props of each primitive
	public static melvotra.geometry.objs.IBoxCollector convertCollector(final IBoxCollector accept, final IPropsSrc props){
		return new melvotra.geometry.objs.IBoxCollector(){
			public void addNonFace(Object pickObject, int primIx, IPrimElements elements) throws CancelObjectPicking {
				accept.addNonFace(pickObject, primIx, elements);
			}
			public void addFace(Object pickObject, int primIx, Supplier<Pair<Point3d,Vector3d>> pointAndNormal, IPrimElements elements) throws CancelObjectPicking {
				// As with ray picks, only face hits receive props, looked up by primIx.
				accept.addFace(pickObject, primIx, pointAndNormal, elements, props.get(primIx));
			}
		};
	}
	
}
