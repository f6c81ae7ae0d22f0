/*
 * Pairs a formatter and a parser with each Prop type, and TeciProps uses them to write and read
 * values. Enums are written by name() and read back through Enum.valueOf, so a value survives the
 * round trip.
 */
package melvotra.util;

import java.text.ParseException;
import java.util.function.Function;

/**
 * Converts property values to and from their text form: strings, booleans, numbers and enums
 * (by name).
 */
public final class TextProps {

	private TextProps() {}

	/** Parses the text form of a value. */
	@FunctionalInterface
	public interface IParser<T> {
		T parse(String text) throws ParseException;
	}

	/** @return The formatter for values of {@code prop}. */
	public static <T> Function<T, String> getFormatter(IPropertySet.Prop<T> prop) {
		return val -> val instanceof Enum ? ((Enum<?>) val).name() : String.valueOf(val);
	}

	/**
	 * @return The parser for values of {@code prop}, by its {@link TypedProp#type} or else the class of its default value.
	 * @throws IllegalArgumentException if the class has no text form.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> IParser<T> getParser(IPropertySet.Prop<T> prop) {
		// A Prop that is not a TypedProp needs a non-null default, whose runtime class picks the
		// parser.
		Class<?> type = prop instanceof TypedProp ? ((TypedProp<T>) prop).type : prop.defVal.getClass();
		if (type == String.class)
			return s -> (T) s;
		if (type == Boolean.class)
			return s -> (T) Boolean.valueOf(s.trim());
		if (type == Integer.class)
			return s -> (T) Integer.valueOf(s.trim());
		if (type == Long.class)
			return s -> (T) Long.valueOf(s.trim());
		if (type == Float.class)
			return s -> (T) Float.valueOf(s.trim());
		if (type == Double.class)
			return s -> (T) Double.valueOf(s.trim());
		// An enum constant with its own class body has a class for which isEnum is false, so such
		// a default reaches the exception below.
		if (type.isEnum())
			return s -> (T) Enum.valueOf((Class) type, s.trim());
		throw new IllegalArgumentException("No text form for " + type.getName());
	}
}
