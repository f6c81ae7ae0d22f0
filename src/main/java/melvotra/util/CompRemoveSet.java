/*
 * Composite view whose per-channel set is each channel's removed objects.
 */
package melvotra.util;

import java.util.Set;

class CompRemoveSet extends CompositeSet {
	CompRemoveSet(CompositeEvtRec owner) {super(owner);}
	
	@Override
	protected Set getSet(IEventRecord si) {
		return si.getRemovedObjs();
	}
}
