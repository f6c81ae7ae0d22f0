package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Event Channel that keeps track of ObjT, of which changes and removed/added objects 
 * are recorded.
 * 
 * @param <ObjT> The type for the objects, this EventChannel will keep track of.
 */
public class EventChannel<ObjT> extends AEventRec<ObjT> implements Cloneable
{
    /**
     * Key under which a change is recorded when no specific change key is given.
     */
    public static final Object EVT_GENERAL = Events.EVT_GENERAL;

    /**
     * Constructor sharing the given sets and change map, with its own filter.
     */
    protected EventChannel(Class<ObjT> type, Set<ObjT> adds, Set<ObjT> removes, Map<Object, Set<ObjT>> changed, 
            boolean identityObjHash, Predicate<? super ObjT> filter)
    {
        // Filtered channels made by filter(...) pass their own sets and map here, so all of them
        // record into and clear the same storage.
        d_type = type;
        d_adds = adds;
        d_removes = removes;
        d_changeMap = changed;
        d_identityObjHash = identityObjHash;
        d_filter = filter;
    }

    /* (non-Javadoc)
     * @see melvotra.util.IEventRecord#filter(java.util.function.Predicate)
     */
    @Override
    public IEventRecord<ObjT> filter(Predicate<? super ObjT> filter) 
    {
        // The given filter replaces this channel's filter rather than being combined with it.
        if (Predicates.alwaysTrue(filter))
            return this;

        if (Predicates.alwaysFalse(filter))
            return EmptyEventRec.INSTANCE;

        // The new channel shares this channel's sets and change map, so events recorded on either
        // are seen by both.
        return new EventChannel<>(d_type, d_adds, d_removes, d_changeMap, d_identityObjHash, filter);
    }

    /**
     * Copy of this channel with its own sets and change map.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected EventChannel<ObjT> clone() 
    {
        try 
        {
            // super.clone copies field references only. Each set and the map are replaced below so
            // that recording on the copy leaves this channel untouched; the filter stays shared.
            final EventChannel<ObjT> clone = (EventChannel<ObjT>)super.clone();

            clone.d_adds     = newObjSet(d_adds);
            clone.d_removes  = newObjSet(d_removes);
            clone.d_changeMap = new LinkedHashMap<>(d_changeMap);
            // The map copy alone would still hold this channel's sets, so each value is copied
            // too.
            clone.d_changeMap.replaceAll((changeType, c) -> newObjSet(c));

            return clone;
        }
        catch (CloneNotSupportedException e) 
        {
            // Not reached because this class implements Cloneable; with assertions off, the
            // channel itself is returned.
            assert(false);
            return this;
        }
    }

    /**
     * Merge the contents of another channel into this one.
     * @param from Channel to merge from.
     * @return true if changes to this channel were made.
     */
    public boolean mergeFrom(final EventChannel<ObjT> from)
    {
        // Order matters. Adds go first, so an object removed here and added in from becomes a
        // change. changed then drops changes for objects now added or removed. Removes go last, so
        // they cancel adds and clear changes. from's filter is not applied.
        boolean didChange = false;

        // merge all the items affected, both adds and removes...
        didChange |= added(from.d_adds);

        for (Map.Entry<Object, Set<ObjT>> entry : from.d_changeMap.entrySet())
            didChange |= changed(entry.getValue(), entry.getKey());

        didChange |= removed(from.d_removes);

        return didChange;
    }


    /**
     * Get the object type that this channel is for.
     */
    public Class<ObjT> getObjectType() { return d_type; }

    public Predicate<? super ObjT> getFilter() { return d_filter; }

    public boolean handlesSubType(final Class type) { return type.isAssignableFrom(d_type); }

    /**
     * Construct a new set; the set iterates over items in the order they were added,
     * so the ordering of events is mostly preserved.
     */
    protected Set<ObjT> newObjSet() 
    { 
        return newObjSet(Collections.emptySet()); 
    }

    protected Set<ObjT> newObjSet(final Collection<ObjT> copyFrom) 
    { 
        return d_identityObjHash ? new LinkedIdentityHashSet<>(copyFrom) : new LinkedHashSet<>(copyFrom); 
    } 

    /**
     * Flag the specified object as having been added.
     * @param object to add.
     * @return true if the event was added to this channel (flagged for dispatch).
     */
    public boolean added(final ObjT object)
    {
        // Re-adding an object removed since the last dispatch cancels the remove and records a
        // general change instead. Also returns true when the object was already in the added set.
        if (!d_removes.remove(object))
        {
            d_adds.add(object);
            return true;
        }
        else 
        {
            return changed(object); // was removed... now treat the remove as "changed"
        }

    }

    public boolean added(final ObjT... objects)
    {
        boolean didChange = false;
        for (final ObjT obj : objects)
            if (added(obj)) 
                didChange = true;

        return didChange;
    }

    public boolean added(final Collection<? extends ObjT> objCol)
    {
        boolean didChange = false;
        for (final ObjT obj : objCol)
            if (added(obj)) didChange = true;

        return didChange;
    }

    /**
     * Remove the specified object from any Maps where it might have been for this object.
     * @param obj object to check.
     */
    private void removeChangesTo(ObjT obj)
    {
        // Sets emptied here are dropped, so every remaining key has at least one object;
        // getChanges relies on that when there is no filter.
        Iterator<Map.Entry<Object, Set<ObjT>>> changeIter = d_changeMap.entrySet().iterator();
        while (changeIter.hasNext()) 
        {
            Set<ObjT> changeSet = changeIter.next().getValue();
            if (changeSet.remove(obj)) 
            {
                if (changeSet.isEmpty()) 
                {
                    changeIter.remove();
                }
            }
        }
    }

    private boolean addChangeTo(ObjT obj, Object key)
    {
        Set<ObjT> change = d_changeMap.get(key);
        if (change == null ) 
        {
            // Key sets are created on first use, with the same hashing mode as the other sets.
            change = newObjSet();
            d_changeMap.put(key, change);
        }
        return change.add(obj);
    }

    /**
     * Flag the specified object has having been removed.
     * @param obj object to mark as removed.
     * 
     * @return true if the event was added to this channel (flagged for dispatch).
     */
    public boolean removed(final ObjT obj)
    {
        // Removing an object added since the last dispatch just cancels the add: nothing is
        // recorded, false is returned and its changes stay. Otherwise its pending changes are
        // discarded, since the remove supersedes them.
        if (!d_adds.remove(obj)) 
        {
            removeChangesTo(obj);
            d_removes.add(obj);
            return true;
        }

        return false;
    }

    public boolean removed(final ObjT... objects)
    {
        boolean didChange = false;
        for (final ObjT obj : objects)
            didChange |= removed(obj);

        return didChange;
    }

    public boolean removed(final Collection<? extends ObjT> objCol)
    {
        boolean didChange = false;
        for (final ObjT obj : objCol)
            didChange |= removed(obj);

        return didChange;
    }

    /**
     * Indicate that the specified object has been changed.
     * @param object to change.
     * 
     * @return true if the event was added to this channel (flagged for dispatch).
     */
    public boolean changed(final ObjT object, Object... keys)
    {
        // Objects in the added or removed sets are not also recorded as changed. With no keys the
        // change goes under EVT_GENERAL. Returns true only if some key's set gained the object.
        if (!d_adds.contains(object) && !d_removes.contains(object)) 
        {
            boolean didChange = false;

            if (keys.length == 0)
                didChange |= addChangeTo(object, EVT_GENERAL);
            else 
            {
                for (Object key : keys)
                {
                    didChange |= addChangeTo(object, key);
                }
            }
            return didChange;
        }
        else 
        {
            // since the item was removed or added, it was already "changed"
            return false; 
        }
    }

    public boolean changed(final Collection<? extends ObjT> objCol, Object... keys)
    {
        boolean didChange = false;
        for (final ObjT obj : objCol)
            didChange |= changed(obj, keys);

        return didChange;
    }

    private Set<ObjT> filter(Set<ObjT> objSet) 
    {
        // The all-pass and none-pass filters take a fast path with no filtering pass.
        return 
            Predicates.alwaysTrue(d_filter) ? objSet :
                Predicates.alwaysFalse(d_filter) ? Collections.emptySet() :
                    theUtil.filter(objSet, d_filter);
    }

    ///// Dispatch hooks ///////////////////////////////////////////////

    @Override
    public Set<ObjT> getAddedObjs() 
    { 
        return filter(Collections.unmodifiableSet(d_adds));
    }

    public boolean isAdded(final Object obj) 
    { 
        // Objects of another type give false rather than a ClassCastException.
        return 
                d_type.isInstance(obj) && 
                d_filter.test(d_type.cast(obj)) && 
                d_adds.contains(obj); 
    }

    public boolean isAddedThisType(final ObjT obj)
    {
        // The caller must pass an instance of this channel's type.
        assert(d_type.isInstance(obj));
        return 
                d_filter.test(obj) && 
                d_adds.contains(obj);
    }

    @Override
    public Set<ObjT> getRemovedObjs() 
    { 
        return filter(Collections.unmodifiableSet(d_removes));
    }

    public boolean isRemoved(final Object obj) 
    { 
        return 
                d_type.isInstance(obj) && 
                d_filter.test(d_type.cast(obj)) && 
                d_removes.contains(obj);
    }

    public boolean isRemovedThisType(final ObjT obj)
    {
        assert(d_type.isInstance(obj));
        return 
                d_filter.test(obj) && 
                d_removes.contains(obj);
    }

    @Override
    public Set<Object> getChanges() 
    { 
        // Because empty key sets are pruned, with no filter every key has an object. Otherwise
        // keys whose objects are all filtered out are left out.
        if (d_changeMap.isEmpty() || Predicates.alwaysTrue(d_filter)) 
        {
            return Collections.unmodifiableSet(d_changeMap.keySet());
        }

        return theUtil.map(
                theUtil.filter(d_changeMap.entrySet(), (entry) -> !filter(entry.getValue()).isEmpty()), 
                (entry) ->  entry.getKey()
                );
    }

    @Override
    public void getChanges(Object obj, Collection<Object> outKeys)
    {
        // outKeys is appended to, not cleared. An object rejected by the filter contributes no
        // keys.
        if (d_type.isInstance(obj) && !d_filter.test(d_type.cast(obj)))
            return;

        for (Map.Entry<Object, Set<ObjT>>entry : d_changeMap.entrySet())
            if (entry.getValue().contains(obj)) outKeys.add(entry.getKey());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<ObjT> filterChanges(Predicate<Object> keyFilter)
    {
        // rejectAll is recognized by identity only; other always-false predicates still go through
        // the loop.
        if (d_changeMap.isEmpty() || keyFilter == Filters.<Object>rejectAll())
            return Collections.emptySet();

        int i = 0;
        Set<ObjT> outObjs = Collections.emptySet(); 

        for (Map.Entry<Object, Set<ObjT>> entry : d_changeMap.entrySet())
            if (keyFilter.test(entry.getKey()))
            {
                // With one matching key, that key's filtered set is returned without copying. From
                // the second match on, a new set collects the union, so the channel's own set is
                // never added to.
                if (i == 0)
                    outObjs = filter(entry.getValue());
                else 
                {
                    if (i == 1) 
                    {
                        Set<ObjT> nextSet = newObjSet();
                        nextSet.addAll(filter(outObjs));
                        outObjs = nextSet;
                    }

                    outObjs.addAll(filter(entry.getValue()));
                }

                ++i;
            }

        return outObjs;
    }



    public Set<ObjT> getChangedObjs(final Object key)
    {
        final Set<ObjT> changes = d_changeMap.get(key);
        if (changes == null) 
        {
            return Collections.emptySet();
        }

        return filter(changes);
    }

    @Override
    public Set<ObjT> getChangedObjs(Object... keys)
    {
        if (d_changeMap.isEmpty()) 
        {
            return Collections.emptySet();
        }

        if (keys.length == 0) 
        {
            // A single key set is returned directly, without building a union.
            if (d_changeMap.size() == 1) 
                return filter(d_changeMap.values().iterator().next());

            Set<ObjT> allChanges = newObjSet();
            for (Set<ObjT> changeSet : d_changeMap.values())
                allChanges.addAll(filter(changeSet));

            return allChanges;
        }

        // Resolves to the single-key overload, not back to this varargs method.
        if (keys.length == 1) 
            return getChangedObjs(keys[0]);

        // if more than one key is requested, we aggregate.
        Set<ObjT> changes = newObjSet();

        for (Object key : keys)
        {
            Set<ObjT> changeSet = d_changeMap.get(key);
            if (changeSet != null) 
                changes.addAll(filter(changeSet));
        }

        return changes;
    }

    public boolean isChangedThisType(final ObjT obj) { return isChangedThisType(obj, Predicates.alwaysTrue()); }

    public boolean isChangedThisType(final ObjT obj, Predicate<Object> keyFilter)
    {
        // Changes under EVT_GENERAL count whatever keyFilter says.
        if (!d_filter.test(obj)) return false;

        return d_changeMap.entrySet().stream()
        .filter((e) -> e.getKey() == EVT_GENERAL || keyFilter.test(e.getKey()))
        .anyMatch((e) -> e.getValue().contains(obj));
    }


    @Override
    public boolean isChanged(final Object obj) { return d_type.isInstance(obj) && isChangedThisType(d_type.cast(obj)); }

    public boolean isChangedThisType(final ObjT obj, final Object key)
    {
        // No EVT_GENERAL fallback here; only the exact key is checked.
        if (!d_filter.test(obj)) return false;

        return d_changeMap.getOrDefault(key, Collections.emptySet())
                .contains(obj);
    }

    @Override
    public boolean isChanged(final Object obj, final Object key) { 
        return d_type.isInstance(obj) && isChangedThisType(d_type.cast(obj), key); 
    }

    @Override
    public boolean containsChange(final Object key)
    {
        final Set<ObjT> changes = d_changeMap.get(key);
        if (changes == null) return false;

        // A key whose objects are all filtered out counts as absent.
        return !filter(changes).isEmpty();
    }

    ///////////////////
    protected void eventDispatched() 
    {
        // The sets are shared with channels made by filter, so those are emptied too.
        d_adds.clear();
        d_removes.clear();
        d_changeMap.clear();
    }

    @Override
    public String toString() 
    {
        return "EventChannel of " + d_type;
    }

    // Internals /////////////////
    private Map<Object, Set<ObjT>> d_changeMap;
    /**
     * d_changeMap, d_adds and d_removes are not final because clone replaces them.
     */
    private Set<ObjT> d_adds;
    private Set<ObjT> d_removes;
    private final Class<ObjT> d_type;
    private final boolean d_identityObjHash;
    private final Predicate<? super ObjT> d_filter;

    public EventChannel(Class<ObjT> type, boolean useIdentityHash) 
    { 
        d_type = type;
        // Must be set before newObjSet is called below, since it picks the set type.
        d_identityObjHash = useIdentityHash;
        d_adds = newObjSet();
        d_removes = newObjSet();
        d_changeMap = new LinkedHashMap<>();
        d_filter = Predicates.alwaysTrue();
    }
}
