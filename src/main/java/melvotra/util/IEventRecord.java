/*
 * Describes the read-only result of one dispatch period that observers query: which objects were
 * added, removed or changed, and under which change keys. filter returns another record of the
 * same kind, so every query can be asked of just the accepted objects. Change queries take keys to
 * narrow the answer to some kinds of change, and getChangedObjs with no keys covers every kind.
 * For example, with changes recorded under keys A and B, areChangesExclusiveTo(A, B, C) holds but
 * areChangesExclusiveTo(A) does not. If object x changed under A only and y under A and B,
 * getChangedNotOfType(A) gives just y.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A record of the objects added, removed and changed since events were last dispatched. Each
 * change is recorded under a key (the kind of change), {@link Events#EVT_GENERAL} when none is given.
 */
public interface IEventRecord<ObjT> {

	/** @return A view of this record limited to the objects {@code filter} accepts. */
	public IEventRecord<ObjT> filter(Predicate<? super ObjT> filter);

	/** @return True iff anything was added, removed or changed. */
	public boolean isModified();

	public boolean areAddsOnly();

	public boolean areRemovesOnly();

	public boolean areChangesOnly();

	public boolean hasAddedObjs();

	public boolean hasRemovedObjs();

	public boolean hasChangedObjs();

	/** @return True iff a change was recorded under any of the keys {@code changes}. */
	public boolean hasChangedObjs(Object... changes);

	public boolean anyChangesMatch(Predicate<Object> filter);

	public boolean allChangesMatch(Predicate<Object> filter);

	/** @return True iff the recorded change keys are exactly those of {@code changes} that occurred. */
	public boolean areChangesExclusiveTo(Object... changes);

	public Set<ObjT> getAddedObjs();

	public Set<ObjT> getRemovedObjs();

	/** @return The keys of all recorded changes. */
	public Set<Object> getChanges();

	/** Adds the keys of the changes recorded for {@code obj} to {@code out}. */
	public void getChanges(Object obj, Collection<Object> out);

	/** @return The objects changed under any of {@code keys}, or under any key if none are given. */
	public Set<ObjT> getChangedObjs(Object... keys);

	/** @return The objects changed under any key other than {@code types}. */
	public Set<ObjT> getChangedNotOfType(Object... types);

	/** @return The objects changed under the keys that {@code keyFilter} accepts. */
	public Set<ObjT> filterChanges(Predicate<Object> keyFilter);

	public boolean isChanged(Object obj);

	public boolean isChanged(Object obj, Object key);

	/** @return True iff some object changed under {@code key}. */
	public boolean containsChange(Object key);
}
