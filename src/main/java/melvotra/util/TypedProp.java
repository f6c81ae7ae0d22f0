/*
 * Property key that carries the Class of its values and a tag set, and passes the owner and
 * default value on to Prop.
 */
package melvotra.util;

import java.util.Set;

/**
 * A property key that also knows the class of its values, so that sources which store text (such
 * as {@link TeciProps} and {@link SystemProps}) can parse and format them.
 */
public class TypedProp<T> extends IPropertySet.Prop<T> {

	/** Class of the values. */
	public final Class<T> type;

	/** Tags of the property; no meaning of its own. */
	public final Set<?> tags;

	public TypedProp(Object owner, Class<T> type, T defVal, Set<?> tags) {
		super(owner, defVal);
		this.type = type;
		this.tags = tags;
	}

	public TypedProp(Object owner, Class<T> type, Set<?> tags) {
		// Passes null as the default, so a property built this way has no default value.
		this(owner, type, null, tags);
	}
}
