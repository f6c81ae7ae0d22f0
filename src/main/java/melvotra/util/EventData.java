/*
 * Holds pending add, remove and change records, one EventChannel per exact runtime class, plus an
 * index from every superclass and interface to the channels below it, so a query by a base type
 * can reach every affected concrete channel. Objects are looked up by obj.getClass(), and channels
 * are created lazily by getSpecificChannel or copied in by mergeFrom, both of which also fill that
 * index. A nested pause counter decides whether recording is active, and clearEvents empties every
 * channel after dispatch.
 */
package melvotra.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

class EventData
{
    /**
     * Ordered by class name, so loops over channels in clearEvents and mergeFrom follow name order
     * rather than insertion order.
     */
    final Map<Class, EventChannel> d_typeChannelMap = 
            new SortedMap<>((Class t, Class o) -> 
            (t.getName()).compareTo(o.getName()));

    /**
     * Each key is a class or interface; its set holds the channel of that exact type and of every
     * registered subtype.
     */
    final Map<Class, Set<EventChannel>> d_superclassChannelMap = new HashMap<>();

    int d_pauseCounter = 0;
    boolean d_listening = true;
    /**
     * Pause depth at which a pause with reactivate set last kept listening on; resume compares the
     * counter against it.
     */
    private int d_lastListeningPos = 0;

    boolean d_changed = false;

    private <ObjT>boolean isChanged(final ObjT obj, final Object key)
    {
        if (obj == null) 
            return false;

        final EventChannel evc = d_typeChannelMap.get(obj.getClass());
        if (evc == null) return false;

        // Example: an object changed only under EVT_GENERAL still counts as changed when asked
        // about any other key; removed objects never count.
        return
                evc.isAddedThisType(obj) || evc.isChangedThisType(obj, key) || 
                (key != EventChannel.EVT_GENERAL && evc.isChangedThisType(obj, EventChannel.EVT_GENERAL));
    }

    private <ObjT>boolean isChanged(final ObjT obj, final Predicate<Object> keyFilter)
    {
        if (obj == null)
            return false;

        final EventChannel evc = d_typeChannelMap.get(obj.getClass());
        if (evc == null)
            return false;

        return
                evc.isAddedThisType(obj) || evc.isChangedThisType(obj, keyFilter);
    }

    final <ObjT>boolean isAdded(final ObjT obj)
    { 
        if (obj == null) return false;

        final EventChannel evc = d_typeChannelMap.get(obj.getClass());
        if (evc == null) return false;

        return evc.isAddedThisType(obj);
    }

    final <ObjT>boolean isRemoved(final ObjT obj)
    {
        if (obj == null) return false;

        final EventChannel evc = d_typeChannelMap.get(obj.getClass());
        if (evc == null) return false;

        return evc.isRemovedThisType(obj);
    }

    final <T> Set<EventChannel<? extends T>> getAffectedChannels(final Class<T> type, Class... exclusions)
    {
        // Modified channels under type are gathered first, then channels of each exclusion type
        // and its subtypes are dropped.
        Set<EventChannel<? extends T>> affectedChannels = new LinkedIdentityHashSet();
        Set<EventChannel> superclassChannels = d_superclassChannelMap.get(type);
        if (superclassChannels != null) 
        {
            for (EventChannel ec : superclassChannels) 
                if (ec.isModified()) affectedChannels.add(ec);
        }

        for (Class removeType : exclusions)
        {
            Set<EventChannel> removeChannels = d_superclassChannelMap.get(removeType);
            if (removeChannels != null) 
            {
                affectedChannels.removeAll(removeChannels);
            }
        }

        return affectedChannels;
    }

    final boolean mergeFrom(final EventData other)
    {
        boolean didChange = false;
        for (Map.Entry<Class, EventChannel> otherChannelEntry : other.d_typeChannelMap.entrySet())
        {
            final Class otherKey = otherChannelEntry.getKey();
            final EventChannel other_ec = otherChannelEntry.getValue();

            EventChannel this_ec = d_typeChannelMap.get(otherKey);

            // A channel new to this data is cloned so the two never share sets, and it counts as a
            // change even if it is empty.
            if (this_ec == null) 
            {
                this_ec = other_ec.clone();
                d_typeChannelMap.put(otherKey, this_ec);
                associateSuperclassesWithChannel(otherKey, this_ec);
                didChange = true;
                continue;
            }

            didChange |= this_ec.mergeFrom(other_ec);
        }

        return didChange;
    }

    final void pause(final boolean reactivate) 
    { 
        ++d_pauseCounter; 

        // Once a pause has turned listening off, nested pauses only deepen the counter.
        if (!d_listening) return;

        d_listening = reactivate;
        if (d_listening) d_lastListeningPos = d_pauseCounter;
    }

    final boolean resume()
    { 
        assert(d_pauseCounter > 0);

        // Trace: pause(false) gives counter 1, position 0; resume lowers the counter to 0, which
        // reaches the position, so listening turns on and false is returned. After pause(true),
        // counter and position are both 1, so resume lowers both and returns true.
        if (d_pauseCounter > d_lastListeningPos) 
        {
            --d_pauseCounter;
            if (d_pauseCounter == d_lastListeningPos) d_listening = true;
            return false;
        }

        --d_pauseCounter;
        --d_lastListeningPos;

        return true;
    }

    final void clearEvents()
    {
        // clear the events.
        for (final EventChannel<?> evc : d_typeChannelMap.values()) 
            evc.eventDispatched();

        d_changed = false;
    }

    final EventChannel getSpecificChannel(Object obj, boolean isIdentityHash) 
    {
        Class type = obj.getClass();
        // Keyed by exact class, so isIdentityHash only matters when the channel is first created.
        EventChannel evc = d_typeChannelMap.get(type);
        if (evc == null) 
        {
            evc = new EventChannel(type, isIdentityHash);
            d_typeChannelMap.put(type, evc);
            associateSuperclassesWithChannel(type, evc);
        }
        return evc;
    }

    private void associateSuperclassesWithChannel(Class inType, EventChannel channel)
    {
        if (inType == null) 
            return;

        Set<EventChannel> channels = d_superclassChannelMap.get(inType);
        if (channels == null) 
        {
            channels = new TreeSet<>(Events.classNameComparator);
            d_superclassChannelMap.put(inType, channels);
        }

        channels.add(channel);
        // Interfaces have no superclass, so this recursion ends at null; an interface reached by
        // several paths is added to a set that already holds the channel.
        associateSuperclassesWithChannel(inType.getSuperclass(), channel);

        Class[] interfaces = inType.getInterfaces();
        for (Class interfaceType : interfaces)
        {
            associateSuperclassesWithChannel(interfaceType, channel);
        }
    }
}
