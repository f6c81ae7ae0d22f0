/*
 * Filters picking candidates with two predicates, one on the pick object's class and one on the
 * geometry type. Every constructor funnels into the two-predicate one, and any omitted criterion
 * becomes Filters.acceptAll().
 */
package melvotra.scene3d.picking;

import java.util.function.Predicate;

import melvotra.util.Filters;
import melvotra.util.theUtil;

/**
 *  picking filter that accepts pick objects by class and geometry by type;
 * 			every intersection is accepted
 */
public class DefaultFilter implements IIsectFilter
{
	public final	Predicate<Class<?>>	objTypes;
	public final	Predicate<GeomType>			geomTypes;
	
	public DefaultFilter()
	{
		this(Filters.acceptAll(),Filters.acceptAll());
	}
	public DefaultFilter(Class...types)
	{
		this(types,Filters.acceptAll());
	}
	public DefaultFilter(GeomType... types)
	{
		this(Filters.acceptAll(),accept(types));
	}
	public DefaultFilter(Predicate<GeomType> geomTypes)
	{
		this(Filters.acceptAll(),geomTypes);
	}
	public DefaultFilter(Class pickObjType, GeomType geomType)
	{
		this(accept(pickObjType),Filters.accept(geomType));
	}
	public DefaultFilter(Class pickObjType, Predicate<GeomType> geomTypes)
	{
		this(accept(pickObjType),geomTypes);
	}
	public DefaultFilter(Class[] types,GeomType[] geomTypes)
	{
		this(accept(types),accept(geomTypes));
	}
	public DefaultFilter(Class[] types,Predicate<GeomType> geomTypes)
	{
		this(accept(types),geomTypes);
	}
	public DefaultFilter(Predicate<Class<?>> objTypes,Predicate<GeomType> geomTypes)
	{
		this.objTypes=objTypes;
		this.geomTypes=geomTypes;
	}
	private static Predicate<Class<?>> accept(Class...types)
	{
		// Class criteria go through DefaultFilter$ClassFilter, so subclasses of a listed type also
		// pass.
		return new DefaultFilter$ClassFilter(types);
	}
	private static Predicate<GeomType> accept(GeomType[] geomTypes)
	{
		// The geometry types are gathered into an EnumSet before being handed to Filters.accept.
		return Filters.accept(theUtil.toEnumSet(GeomType.class,geomTypes));
	}
	
	/**
	 * The object is ignored; only the geometry type is tested.
	 */
	@Override public boolean acceptGeomType(Object obj,GeomType gt) 			{ return geomTypes.test(gt); }	
	@Override public boolean acceptPickObjType(Class clazz) 					{ return objTypes.test(clazz); }
	/**
	 * Tests the object's runtime class, so obj must not be null.
	 */
	@Override public boolean	acceptPickObject(Object obj) 					{ return acceptPickObjType(obj.getClass()); }
	@Override public boolean acceptIntersection(IsectInfo ii)					{ return true; }

}
