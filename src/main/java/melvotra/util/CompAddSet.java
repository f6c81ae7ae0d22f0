/*
 * Composite view whose per-channel set is that channel's added objects.
 */
package melvotra.util;

import java.util.Set;

class CompAddSet extends CompositeSet {
	CompAddSet(CompositeEvtRec owner) {super(owner);}
	
	protected Set getSet(IEventRecord si) {
		return si.getAddedObjs();
	}
}
