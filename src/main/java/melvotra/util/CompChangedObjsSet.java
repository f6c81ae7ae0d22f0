/*
 * Composite view whose per-channel set is the objects each channel reports for the given changes.
 */
package melvotra.util;

import java.util.Set;

class CompChangedObjsSet extends CompositeSet {

	private final Object[] d_changes;
	
	public CompChangedObjsSet(CompositeEvtRec owner, Object[] changes) {
		super(owner);
		d_changes = changes;
	}
	
	@Override
	protected Set getSet(IEventRecord si) {
		return si.getChangedObjs(d_changes);
	}

}
