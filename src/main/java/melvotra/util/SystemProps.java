/*
 * Stores typed properties as JVM system properties, keyed by the text of the property's key and
 * converted with the formatter and parser that TextProps supplies for it. The interface methods
 * cast their Prop to TypedProp and hand off to the static versions, so any other Prop type fails
 * with ClassCastException.
 */
package melvotra.util;

public class SystemProps implements IPropertySet
{
	public static final SystemProps INSTANCE = new SystemProps();
	
	@SuppressWarnings("unchecked")
	@Override public <T> void set(IPropertySet.Prop<T> prop, T val) { set((TypedProp<T>) prop, val); }
	
	@SuppressWarnings("unchecked")
	@Override public <T> boolean isDefined(IPropertySet.Prop<T> prop) { return isDefined((TypedProp<T>) prop); }
	
	@SuppressWarnings("unchecked")
	@Override public <T> void remove(IPropertySet.Prop<T> prop) { remove((TypedProp<T>) prop); }
	
	@SuppressWarnings("unchecked")
	@Override public <T> T get(IPropertySet.Prop<T> prop) { return get((TypedProp<T>) prop); }
	
	public static <T> void set(TypedProp<T> prop, T val)
	{ System.setProperty(prop.key.toString(), TextProps.getFormatter(prop).apply(val)); }
	
	public static <T> boolean isDefined(TypedProp<T> prop)
	{ return System.getProperty(prop.key.toString()) != null; }
	
	public static <T> void remove(TypedProp<T> prop)
	{ System.clearProperty(prop.key.toString()); }
	
	public static <T> T get(TypedProp<T> prop)
	{ String val = System.getProperty(prop.key.toString());
		// An unset property and an empty one both yield the default value.
		if (val == null || val.isEmpty()) return prop.defVal;
		// When parsing fails, the stack trace is printed to standard error and the default is
		// returned instead of the failure spreading.
		try { return TextProps.getParser(prop).parse(val); }
		catch (Throwable t) { t.printStackTrace(); return prop.defVal; }
	}
}
