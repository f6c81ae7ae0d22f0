/*
 * Merges several event-record channels into one record. The boolean queries are true as soon as
 * any channel answers true. The object sets are live CompositeSet views that ask each channel only
 * when they are used. filter builds a new composite from each channel's filtered record, and the
 * overall change set is gathered once and then cached.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class CompositeEvtRec<ObjT> extends AEventRec<ObjT> {

	final List<? extends IEventRecord<? extends ObjT>> d_channels;
	private Set<Object> d_cachedChanges;
	
	public CompositeEvtRec(Collection<? extends IEventRecord<? extends ObjT>>  channels) {
		// A List argument is used as is, so later changes to it by the caller are visible here.
		// Any other collection is copied into an ArrayList.
		d_channels = channels instanceof List ? (List<? extends IEventRecord<? extends ObjT>>) channels : new ArrayList<>(channels);
	}
	
	@Override
	public IEventRecord<ObjT> filter(Predicate<? super ObjT> objFilter) {
		// Filters that Predicates reports as always true or always false skip the per-channel
		// copy: the record itself or the shared empty record is returned.
		if (Predicates.alwaysTrue(objFilter)) return this;
		if (Predicates.alwaysFalse(objFilter)) return EmptyEventRec.INSTANCE;
		List<IEventRecord<ObjT>> outputChannels = new ArrayList<>(d_channels.size());
		for (IEventRecord channel : d_channels) {
			IEventRecord<ObjT> outputChannel = channel.filter(objFilter);			
			outputChannels.add(outputChannel);			
		}
		return new CompositeEvtRec<>(outputChannels);		
	}
	

	@Override
	public boolean isModified() {
		for (IEventRecord<?> record : d_channels) {
			if (record.isModified()) return true;
		}
		return false;
	}

	/**
	 * Each call returns a new view; the view reads its channels when it is queried, not when it is
	 * created.
	 */
	@Override
	public Set<ObjT> getAddedObjs() {
		return new CompAddSet(this);
	}

	@Override
	public Set<ObjT> getRemovedObjs() {
		return new CompRemoveSet(this);
	}

	@Override
	public Set<Object> getChanges() {
		// Built once, in channel order, with duplicates removed. Later changes in the channels are
		// not reflected in this cached set.
		if (d_cachedChanges == null) {
			d_cachedChanges = new LinkedHashSet<>();
			for (IEventRecord<?> channel : d_channels) {
				d_cachedChanges.addAll(channel.getChanges());
			}
		}
		return d_cachedChanges;
	}

	@Override
	public Set<ObjT> getChangedObjs(Object... changes) {
		return new CompChangedObjsSet(this, changes);
	}

	@Override
	public Set<ObjT> filterChanges(Predicate<Object> filter) {
		return new CompChangedObjsSet2(this, filter);
	}
	
	@Override
	public boolean isChanged(Object obj) {
		for (IEventRecord<?> channel : d_channels) {
			if (channel.isChanged(obj)) return true;
		}
		return false;
	}

	@Override
	public boolean isChanged(Object obj, Object change) {
		for (IEventRecord<?> channel : d_channels) {
			if (channel.isChanged(obj, change)) return true;
		}
		return false;
	}
	
	@Override
	public boolean containsChange(Object change) {
		for (IEventRecord<?> channel : d_channels) {
			if (channel.containsChange(change)) return true;
		}
		return false;
	}
	
	@Override
	public void getChanges(Object obj, Collection<Object> changes) {
		// Every channel that reports obj contributes its changes.
		for (IEventRecord<?> channel : d_channels) {
			if (channel.isChanged(obj)) {
				channel.getChanges(obj, changes);
			}
		}
	}
	
}
