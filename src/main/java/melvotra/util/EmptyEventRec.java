/*
 * Stands for an event record in which nothing happened: every change query returns false or an
 * immutable empty set, and filtering yields the same object, so one shared instance can serve
 * wherever no events occurred.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

public class EmptyEventRec<ObjT> extends AEventRec<ObjT> {
	/**
	 * The raw type lets this one stateless instance be assigned to a record of any object type.
	 */
	public static final EmptyEventRec INSTANCE = new EmptyEventRec();
	
	@Override
	public IEventRecord<ObjT> filter(Predicate<? super ObjT> condition) {
		return this;
	}
	
	public boolean hasChanged() {
		return false;
	}

	@Override
	public Set<ObjT> getAddedObjs() {
		// Collections.EMPTY_SET is immutable, so callers cannot add to the returned sets.
		return Collections.EMPTY_SET;
	}

	@Override
	public Set<ObjT> getRemovedObjs() {
		return Collections.EMPTY_SET;
	}

	@Override
	public Set<Object> getChanges() {
		return Collections.EMPTY_SET;
	}

	@Override
	public Set<ObjT> getChangedObjs(Object... sources) {
		return Collections.EMPTY_SET;
	}

	@Override
	public Set<ObjT> filterChanges(Predicate<Object> condition) {
		return Collections.EMPTY_SET;
	}
	
	@Override
	public void getChanges(Object obj, Collection<Object> out) {
		// do nothing
	}

	@Override
	public boolean isChanged(Object obj) {
		return false;
	}

	@Override
	public boolean isChanged(Object obj, Object src) {
		return false;
	}

	@Override
	public boolean containsChange(Object src) {
		return false;
	}
}
