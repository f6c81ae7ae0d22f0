/*
 * Read-only set view over one CompositeEvtRec, combining one set per channel that a subclass
 * chooses through getSet. Each channel's set is fetched on first use and then reused for
 * iteration, size, contains and isEmpty.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class CompositeSet<E> extends AbstractSet<E> {

	/**
	 * Keyed by channel identity, so two channels that are equal but distinct objects get separate
	 * entries. Entries are never removed, so a view keeps the first set it got from each channel.
	 */
	private final Map d_cachedSets = new IdentityHashMap();
	final CompositeEvtRec owner;
	
	public CompositeSet(CompositeEvtRec owner) {
		super();
		this.owner = owner;
	}

	protected abstract Set getSet(IEventRecord si);
		
	protected Set getCachedSet(IEventRecord si) {
		Set set = (Set)d_cachedSets.get(si);
		if (set==null) {
			set = getSet(si);
			d_cachedSets.put(si, set);
		}
		return set;
	}
	
	@Override
	public Iterator<E> iterator() {
		List iterables = new ArrayList(owner.d_channels.size());
		for (Iterator it = owner.d_channels.iterator(); it.hasNext(); ) {
			IEventRecord si = (IEventRecord)it.next();
			iterables.add(getCachedSet(si));
		}
		return new CompositeIterator(iterables);
	}
	
	@Override
	public int size() {
		int n=0;
		for (Iterator it = owner.d_channels.iterator(); it.hasNext();) {
			IEventRecord si = (IEventRecord)it.next();
			n += getCachedSet(si).size();
		}
		return n;
	}
	
	@Override
	public boolean contains(Object o) {
		for (Iterator it = owner.d_channels.iterator(); it.hasNext();) {
			IEventRecord si = (IEventRecord)it.next();
			if (getCachedSet(si).contains(o)) return true;
		}
		return false;
	}
	
	@Override
	public boolean isEmpty() {
		for (Iterator it = owner.d_channels.iterator(); it.hasNext();) {
			IEventRecord si = (IEventRecord)it.next();
			if (!getCachedSet(si).isEmpty()) return false;
		}
		return true;
	}
	
}
