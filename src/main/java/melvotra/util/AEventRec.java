/*
 * Answers summary questions about an event's added, removed and changed objects, all derived from
 * the getters getAddedObjs, getRemovedObjs and getChanges that implementations supply. Each query
 * calls those getters again instead of caching, so results follow the record's current state.
 */
package melvotra.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Base class for event records, contains commonly used methods in the 
 * implementations of this interface.
 * 
 */
public abstract class AEventRec<ObjT> implements IEventRecord<ObjT> {
	@Override
	public boolean isModified() {
		return !getAddedObjs().isEmpty() || !getRemovedObjs().isEmpty() || !getChanges().isEmpty();
	}

	@Override
	public boolean areAddsOnly() {
		return hasAddedObjs() && !hasRemovedObjs() && !hasChangedObjs();
	}

	@Override
	public boolean areRemovesOnly() {
		return !hasAddedObjs() && hasRemovedObjs() && !hasChangedObjs();
	}

	@Override
	public boolean areChangesOnly() {
		return !hasAddedObjs() && !hasRemovedObjs() && hasChangedObjs();
	}

	@Override
	public boolean hasAddedObjs() {
		return !getAddedObjs().isEmpty();
	}

	@Override
	public boolean hasRemovedObjs() {
		return !getRemovedObjs().isEmpty();
	}

	@Override
	public boolean hasChangedObjs() {
		return !getChanges().isEmpty();
	}

	@Override
	public boolean hasChangedObjs(Object... objs) {
		final Set<Object> changed = getChanges();
		for (Object obj : objs) {
			if (changed.contains(obj))
				return true;
		}
		return false;
	}

	@Override
	public boolean anyChangesMatch(Predicate<Object> filter) {
		for (Object obj : getChanges()) {
			if (filter.test(obj))
				return true;
		}
		return false;
	}

	@Override
	public boolean areChangesExclusiveTo(Object... objs) {
		int numfound = 0;
		
		// The assert only fires with assertions enabled; otherwise an empty argument list returns
		// false here.
		assert objs.length >= 1;
		if (objs.length < 1)
			return false;
		
		for (Object obj : objs) {
			if (hasChangedObjs(obj))
				numfound++;
		}
		
		// True when every changed object was named. Example: changes {a, b} with objs (a, b) gives
		// 2 == 2, true; objs (a) gives 1 against 2, false; named objects that are not changes add
		// nothing to the count.
		return numfound == getChanges().size();
	}

	@Override
	public boolean allChangesMatch(Predicate<Object> filter) {
		// Identity checks short-cut the shared filter instances; rejectAll yields false even when
		// there are no changes.
		if (filter == Filters.<Object> rejectAll())
			return false;
		if (filter == Filters.<Object> acceptAll())
			return true;
		for (Object obj : getChanges()) {
			if (!filter.test(obj))
				return false;
		}
		return true;
	}

	@Override
	public Set<ObjT> getChangedNotOfType(Object... types) {
		// Copied so removeAll does not touch the set getChanges returned.
		Set<Object> objs = new LinkedHashSet<Object>(getChanges());
		objs.removeAll(Arrays.asList(types));
		
		if (objs.isEmpty())
			return Collections.<ObjT>emptySet();
		else
			return getChangedObjs(objs.toArray());
	}
}
