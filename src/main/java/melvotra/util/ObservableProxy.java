package melvotra.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Implementation of the observable interface.
 * If constructor exposed, may be used as a base class instead.
 */
public class ObservableProxy implements IObservable {

    // fields
    private final IObservable d_owner;
    private boolean d_changed;
    private int d_pauseCounter;
    private List<Object> d_observers;
    private Set<Object> d_events;


    // construction
    /**
     * Constructor that specifies object that is being observed.
     */
    public ObservableProxy(IObservable owner) {
        super();

        // Observers receive the owner, not this proxy, as the source of updates.
        d_owner = owner;
        d_pauseCounter = 0;
        d_changed = false;

        d_observers = null;
        // An empty set means no events have been collected since the last notification.
        d_events = Collections.emptySet();
    }


    // methods
    /**
     * Adds an observer that will be called when this object has changed.
     */
    @Override
    public synchronized void addObserver(IObserver obs, boolean weak) {
        // A weak entry lets the observer be collected without deleting it, and its cleared entry
        // still counts in countObservers.
        Object objRef = weak ? new WeakReference<>(obs) : obs;

        if (d_observers == null) {
            // Allocated on first add; null means there are no observers.
            d_observers = new ArrayList<>(5);
        }
        d_observers.add(objRef);
    }
    

    /**
     * Removes an observer from the watch list.
     */
    @Override
    public synchronized void deleteObserver(IObserver obs) {
        if (d_observers != null) {
            Iterator<Object> it = d_observers.iterator();
            while (it.hasNext()) {
                Object cur = it.next();
                
                if (cur instanceof WeakReference<?>) {
                    @SuppressWarnings("unchecked")
                    WeakReference<IObserver> weak = (WeakReference<IObserver>)cur;

                    // take null refs while we make a pass
                    cur = weak.get();
                    // Entries that are live but hold another observer are kept; only the first
                    // match is removed, so an observer added twice stays once.
                    if (cur != null && cur != obs) {
                        continue;
                    }

                    // remove null ref or the given obs
                    it.remove();
                    if (cur == null) {
                        continue;
                    }
                    break;
                }

                // we compare straight instances
                if (cur == obs) {
                    it.remove();
                    break;
                }
            }

            if (d_observers.isEmpty()) {
                // Resets to null so an empty list is not kept.
                d_observers = null;
            }
        }
    }


    /**
     * Clears all references to observers.
     */
    public synchronized void deleteObservers() {
        d_observers = null;
    }


    /**
     * Retreives number of observers.
     * This is actually just the size of the watch list.
     * So, not all have to exist.
     */
    public synchronized int countObservers() {
        return d_observers == null ? 0 : d_observers.size();
    }


    /**
     * Notifies observers that this object has something new!
     */
    private synchronized void fireNotification(Set<Object> events) {
        if (d_observers == null) {
            return;
        }
        
        // we want to avoid changing the observer list if anyone is iterating over it
        // a copy made while synchronized may give conflicting data during the notification,
        // but the lists making up the copy remain constant and probably be discarded soon anyway.
        Object[] curObservers = d_observers.toArray(new Object[d_observers.size()]);
        
        // notify
        for (Object obsObj : curObservers) {
            IObserver obs;
            // Observers are taken from a snapshot array, so an observer that adds or removes
            // observers during update does not disturb this loop.
            if (obsObj instanceof WeakReference<?>) {
                @SuppressWarnings("unchecked")
                IObserver cast = ((WeakReference<IObserver>)obsObj).get();
                obs = cast;

                // don't bother calling null reference
                if (obs == null) {
                    continue;
                }
            }
            else {
                // we actually know it is an observer
                obs = (IObserver)obsObj;
            }

            if (events.isEmpty()) {
                obs.update(d_owner, null);
            }
            else {
                for (Object event : events) {
                    // Each observer gets one update per collected event, in collection order.
                    obs.update(d_owner, event);
                }
            }
        }
    }


    /**
     * Increments nesting level of pauses.
     */
    public void pause() {
        // Pauses nest, so every pause needs its own resume before notifications fire.
        ++d_pauseCounter;
    }


    /**
     * Decrements nesting level of pauses and passes out notification if unpaused.
     * Returns true iff notification was fired.
     * false otherwise.
     */
    public boolean resume() {
        --d_pauseCounter;
        assert(d_pauseCounter >= 0);

        // This adds a null event. If modified("a") was called while paused, observers get "a" and
        // then null.
        return tryFireNotification(null);
    }


    /**
     * Notifies observers if dirty and unpaused.
     * Returns true iff notification was fired.
     * false otherwise.
     */
    protected boolean tryFireNotification() {
        return tryFireNotification(null);
    }


    /**
     * Notifies observers with given event if dirty and unpaused.
     * Returns true iff notification was fired.
     * false otherwise.
     */
    protected boolean tryFireNotification(Object event) {
        // collect events since last notification
        if (d_events.isEmpty()) {
            // start with common singleton
            d_events = Collections.singleton(event);
        }
        else {
            // Repeated events collapse. Calling modified("a") twice while paused gives a single
            // "a".
            if (d_events.size() > 1 || !Objects.equals(event, d_events.iterator().next())) {
                // we now need a set to contain multiple possible events

                // switch from singleton to an actual set
                if (d_events.size() == 1) {
                    // The singleton set is immutable, so it is copied into an ordered set before
                    // adding.
                    d_events = new LinkedHashSet<>(d_events);
                }
                d_events.add(event);
            }
        }
        
        // don't notify if paused or clean
        if (d_pauseCounter != 0 || !d_changed) {
            // Collected events are kept while paused or unchanged and delivered with the next
            // firing.
            return false;
        }

        Set<Object> events = d_events;
        
        // now clean
        d_changed = false;
        // Reset before observers run, so events added during delivery are collected anew.
        d_events = Collections.emptySet();

        // notify
        fireNotification(events);
        return true;
    }


    /**
     * Marks this object as changed and notifies the observers while unpaused.
     */
    public void setChanged() {
        setChanged(true);
    }


    /**
     * Sets changed to a particular state and attempts a notify.
     */
    public void setChanged(boolean isChanged) {
        // optionally clear changed state
        d_changed = isChanged;

        // notify
        tryFireNotification();
    }


    /**
     * Marks this object as changed and notifies the observers while unpaused.
     * 
     * Optionally provide an event for the notification.
     */
    public void modified(Object event) {
        // The flag is set before trying, so an unpaused call always notifies.
        d_changed = true;

        tryFireNotification(event);
    }
}
