package melvotra.util;

import java.util.HashSet;

/**
 * A hashed version of equals that is robust against circular references.
 */
public interface ICyclicSurrogate extends ISurrogate {
	public boolean cyclicEquals(Object obj, HashSet<UnorderedPair<Object, Object>> visited);

	@Override
	public default boolean surrogateEquals(Object obj) {
		// Each top-level comparison starts with a fresh set of visited pairs.
		return cyclicEquals(obj, new HashSet<>());
	}
}
