/*
 * Composite view whose per-channel set is each channel's result of filterChanges with the stored
 * predicate.
 */
package melvotra.util;

import java.util.Set;
import java.util.function.Predicate;

class CompChangedObjsSet2 extends CompositeSet {

	private final Predicate<Object> d_filter;
	
	public CompChangedObjsSet2(CompositeEvtRec owner, Predicate<Object> filter) {
		super(owner);
		d_filter = filter;
	}
	
	@Override
	protected Set getSet(IEventRecord si) {
		return si.filterChanges(d_filter);
	}

}
