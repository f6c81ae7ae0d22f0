/*
 * Stores every value as text under the string form of a Prop's key. set formats the value with
 * TextProps, and get parses it back, falling back to the Prop's default. All lookups go through
 * getProperty, so the defaults set given at construction also answers isDefined and get. The
 * String-keyed methods bypass Prop and read or write raw text.
 */
package melvotra.util;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Preferences: {@link Properties} (text keys and values, loaded and stored as .properties files,
 * with optional defaults) that are also an {@link IPropertySet} of typed values. A value that is
 * missing, empty or unparseable reads as its property's default.
 */
public class TeciProps extends Properties implements IPropertySet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(TeciProps.class.getName());

	public TeciProps() {
		super();
	}

	/** @param defaults Looked up for keys this set does not hold; may be null. */
	public TeciProps(TeciProps defaults) {
		super(defaults);
	}

	@Override
	public <T> void set(Prop<T> prop, T value) {
		// A null value removes the key instead, since Properties cannot hold null.
		if (value == null)
			remove(prop);
		else
			setProperty(prop.key.toString(), TextProps.getFormatter(prop).apply(value));
	}

	public void set(String key, Object value) {
		setProperty(key, String.valueOf(value));
	}

	@Override
	public <T> boolean isDefined(Prop<T> prop) {
		// An empty stored value counts as defined here, even though get returns the default for
		// it.
		return getProperty(prop.key.toString()) != null;
	}

	@Override
	public <T> void remove(Prop<T> prop) {
		remove(prop.key.toString());
	}

	@Override
	public <T> T get(Prop<T> prop) {
		String val = getProperty(prop.key.toString());
		if (val == null || val.isEmpty())
			return prop.defVal;
		try {
			return TextProps.getParser(prop).parse(val);
		} catch (Exception e) {
			// A bad stored value is logged and replaced by the default instead of being thrown, so
			// one corrupt entry cannot stop reading.
			LOGGER.warning("Bad value for preference " + prop.key + ": " + val + " (" + e + ")");
			return prop.defVal;
		}
	}

	public boolean getBoolean(Prop<Boolean> prop) {
		// Comparing with Boolean.TRUE makes a null default read as false.
		return Boolean.TRUE.equals(get(prop));
	}

	public boolean getBoolean(String key, boolean defVal) {
		String val = getProperty(key);
		// parseBoolean gives true only for "true" in any case, so "yes" or "1" read as false.
		return val == null || val.isEmpty() ? defVal : Boolean.parseBoolean(val.trim());
	}

	public int getInt(Prop<Integer> prop) {
		// Unboxing throws NullPointerException when no value is stored and the default is null.
		return get(prop);
	}

	public double getDouble(Prop<Double> prop) {
		return get(prop);
	}

	public String getString(Prop<String> prop) {
		return get(prop);
	}

	/**
	 * @return The value from the JVM's system properties if defined there, else from this set.
	 */
	public <T> T getSystemOverLocal(TypedProp<T> prop) {
		return SystemProps.isDefined(prop) ? SystemProps.get(prop) : get(prop);
	}

	/**
	 * @return True iff every entry of {@code other} (its defaults aside) has an equal value here.
	 */
	public boolean partialEquals(Properties other) {
		for (Map.Entry<Object, Object> e : other.entrySet()) {
			// This set's defaults take part, since getProperty consults them, and a non-String
			// value in other never matches.
			if (!Objects.equals(e.getValue(), getProperty(e.getKey().toString())))
				return false;
		}
		return true;
	}
}
