package melvotra.scene3d.picking;

/**
 *  hierarchical composite of 2 binary predicates that filter intersection candidates (any combination of an object
 *  			whose type is being picked and a granule of geometry from that object).
 */
public class CompositeIsectFilter implements IIsectFilter
{
	public final IIsectFilter					f1, f2; // the 2 filters combined by logic
	public final CompositeIsectFilter$Logic		logic;
	
	/**
	 * Defaults to ACCEPT_ALL, so both filters must accept.
	 */
	public CompositeIsectFilter(IIsectFilter f1, IIsectFilter f2)
	{
		this(f1,f2,CompositeIsectFilter$Logic.ACCEPT_ALL);
	}
	public CompositeIsectFilter(IIsectFilter f1, IIsectFilter f2, CompositeIsectFilter$Logic logic)
	{
		this.f1=f1;
		this.f2=f2;
		this.logic=logic;
	}
	/**
	 * ACCEPT_ALL is AND, any other logic is OR; both short-circuit, so f2 is not consulted once f1
	 * decides. The same holds for all four tests.
	 */
	@Override public boolean 	acceptGeomType(final Object pickObj, GeomType gt)
	{
		return logic==CompositeIsectFilter$Logic.ACCEPT_ALL
				?f1.acceptGeomType(pickObj,gt)		&& f2.acceptGeomType(pickObj,gt)
				:f1.acceptGeomType(pickObj,gt) 		|| f2.acceptGeomType(pickObj,gt);						
	}
	@Override public boolean 	acceptIntersection(IsectInfo ii)
	{
		return logic==CompositeIsectFilter$Logic.ACCEPT_ALL
				?f1.acceptIntersection(ii)			&& f2.acceptIntersection(ii)
				:f1.acceptIntersection(ii) 			|| f2.acceptIntersection(ii);		
	}
	@Override public boolean 	acceptPickObject(Object pickObj)
	{
		return logic==CompositeIsectFilter$Logic.ACCEPT_ALL
				?f1.acceptPickObject(pickObj)		&& f2.acceptPickObject(pickObj)
				:f1.acceptPickObject(pickObj) 		|| f2.acceptPickObject(pickObj);		
	}
	@Override public boolean 	acceptPickObjType(Class clazz)
	{
		return logic==CompositeIsectFilter$Logic.ACCEPT_ALL
				?f1.acceptPickObjType(clazz)		&& f2.acceptPickObjType(clazz)
				:f1.acceptPickObjType(clazz) 		|| f2.acceptPickObjType(clazz);						
	}
}
