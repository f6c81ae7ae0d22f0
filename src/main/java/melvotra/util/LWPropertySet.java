/*
 * Swaps the PropertySet's backing map for a linearly searched ListMap, trading lookup speed for
 * memory.
 */
package melvotra.util;

import java.util.Map;

/**
 * A light-weight {@link PropertySet} for few properties: its values are kept in a {@link ListMap}.
 */
public class LWPropertySet extends PropertySet {
	static final long serialVersionUID = 1L;

	@Override
	protected Map<Object, Object> newMap() {
		return new ListMap<>();
	}
}
