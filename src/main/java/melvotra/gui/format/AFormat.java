package melvotra.gui.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

/**
 * Base for formats with string aliases. Alias lookup takes precedence over parse and toString in
 * both directions.
 */
public abstract class AFormat<T> extends Format implements Cloneable, IValueFormat<T> {

	private static final long serialVersionUID = -1448652491674463637L;

	protected abstract T parse(String str) throws ParseException;
	protected abstract String toString(T value);

	public Format get() { return this; }

	/**
	 * Always holds the key "" mapped to null unless setAliases maps it elsewhere, so blank input
	 * parses to null.
	 */
	private Map<String,T> d_aliases = newAliasMap();
	protected Map<String,T> newAliasMap() {
		//linked so the key "" (mapped to null) always comes first in iteration order
		LinkedHashMap<String,T> aliases = new LinkedHashMap<String,T>();
		aliases.put("", null);
		return aliases;
	}
	/**
	 * Returns a new clone of this object, while copying any aliases
	 */
	@Override
	@SuppressWarnings("unchecked")
	public AFormat<T> clone() {
		AFormat<T> clone = (AFormat<T>) super.clone();
		// super.clone shares the map, so copy it to keep the clone's alias edits separate from the
		// original.
		clone.d_aliases = new LinkedHashMap<>(d_aliases);
		return clone;
	}
	public Map<String,T> getAliases() {
		return Collections.unmodifiableMap(d_aliases);
	}
	public void setAliases(Map<String,T> aliases) {
		//start from a fresh alias map so the "" key is always present
		d_aliases = newAliasMap();
		d_aliases.putAll(aliases);
	}

	public void alias(T value, String... aliases) {
		for(String a : aliases)
			d_aliases.put(a, value);
	}
	/**
	 * Removing "" resets it to null instead of deleting the key.
	 */
	public void removeAlias(String alias) {
		if(alias.isEmpty())
			//guarantee the "" key exists
			d_aliases.put(alias, null);
		else
			d_aliases.remove(alias);
	}
	/**
	 * Empty both when str is not an alias and when its alias maps to null.
	 */
	public Optional<T> getAliasedValue(String str) {
		if(!d_aliases.containsKey(str))
			return Optional.empty();
		return Optional.ofNullable(d_aliases.get(str));
	}
	public void clearAliases() {
		d_aliases = newAliasMap();
	}
	public void getAliasedValues(BiConsumer<T,String> consumer) {
		d_aliases.entrySet().forEach(e -> consumer.accept(e.getValue(), e.getKey()));
	}

	/**
	 * Most times should not need to be overridden if toString() is functioning
	 */
	@Override
	@SuppressWarnings("unchecked")
	public StringBuffer format(Object obj, StringBuffer buf, FieldPosition pos) {
		// The first non-empty alias equal to obj wins, and "" is used only if no other alias
		// matches. For example, null with no other alias formats as "".
		String objName = null;
		for(var a : d_aliases.entrySet())
			if(Objects.equals(obj, a.getValue())){
				objName = a.getKey();
				if(!Objects.equals(objName, ""))
					//a non-empty alias takes precedence over the "" alias
					break;
			}
		if(objName == null)
			objName = toString((T)obj);
		buf.append(objName);
		pos.setBeginIndex(0);
		pos.setEndIndex(objName.length());
		return buf;
	}

	@Override
	public Object parseObject(String str) throws ParseException {
		String trimStr = str.trim();
		// A ParseException from parse propagates to the caller.
		return d_aliases.containsKey(trimStr) ? d_aliases.get(trimStr) : parse(trimStr);
	}

	/**
	 * Most times should not need to be overridden if parse() is functioning
	 */
	@Override
	public Object parseObject(String str, ParsePosition pos) {
		try{
			// Parses everything from pos to the end. On failure, the error index is set to 0 and
			// null is returned.
			String trimStr = str.substring(pos.getIndex()).trim();
			if(d_aliases.containsKey(trimStr))
				return d_aliases.get(trimStr);
			Object obj = parse(trimStr);
			pos.setIndex(str.length());
			return obj;
		} catch(ParseException ex) {
			pos.setErrorIndex(0);
			return null;
		}
	}
}
