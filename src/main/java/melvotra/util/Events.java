/*
 * Collects add, remove and change notifications into per-class channels held in an EventData. It
 * then hands the whole record to every observer through update(this), and observers query it with
 * getEvents. Recording and dispatch depend on a pause counter: record fires at once when the count
 * is zero, and resume fires when the count returns to zero with changes pending. During a
 * dispatch, new events go to a separate EventData. They are merged into the cleared record
 * afterwards and trigger another dispatch, which repeats until observers raise nothing.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Records which objects were added, removed and changed, in one {@link EventChannel} per class, and
 * dispatches them to the {@link IEventObserver}s: at once, or when the last {@link #pause()} is
 * resumed. Events raised by observers during a dispatch are dispatched after it.
 */
public class Events {

	/** Key under which a change is recorded when no specific key is given. */
	public static final Object EVT_GENERAL = new Object();

	/** Orders channels by the name of their object class. */
	static final Comparator<EventChannel> classNameComparator =
			Comparator.comparing((EventChannel c) -> c.getObjectType().getName());

	private final EventData d_data = new EventData();
	/**
	 * Kept free of duplicates by addObserver.
	 */
	private final List<IEventObserver> d_observers = new ArrayList<>();
	/** Collects the events raised during a dispatch; null when not dispatching. */
	private EventData d_raised;

	public void addObserver(IEventObserver observer) {
		if (!d_observers.contains(observer))
			d_observers.add(observer);
	}

	public void removeObserver(IEventObserver observer) {
		d_observers.remove(observer);
	}

	public boolean isObserver(IEventObserver observer) {
		return d_observers.contains(observer);
	}

	/** Holds back dispatching, and keeps recording events, until the matching {@link #resume()}. */
	public void pause() {
		pause(true);
	}

	/**
	 * Holds back dispatching until the matching {@link #resume()}.
	 * @param reactivate If false, events are not recorded until this pause is resumed.
	 */
	public void pause(boolean reactivate) {
		d_data.pause(reactivate);
	}

	/**
	 * Ends the latest pause, and dispatches the recorded events when it was the last one.
	 * @return True iff the ended pause had kept recording events.
	 */
	public boolean resume() {
		boolean result = d_data.resume();
		// Nested pauses fire nothing until the outermost resume brings the counter back to zero.
		if (d_data.d_pauseCounter == 0 && d_data.d_changed)
			fireAndClearEvents();
		return result;
	}

	/** @return True iff events are being recorded. */
	public boolean isListening() {
		return d_data.d_listening;
	}

	/** @return True iff the next {@link #resume()} dispatches recorded events. */
	public boolean willFireOnResume() {
		return d_data.d_changed && d_data.d_pauseCounter == 1;
	}

	public boolean added(Object obj) {
		return obj != null && d_data.d_listening && record(channel(obj).added(obj));
	}

	public boolean added(Collection<?> objs) {
		boolean didChange = false;
		// When not listening, the loop is skipped and record(false) returns false; null elements
		// are ignored.
		if (d_data.d_listening) for (Object obj : objs)
			didChange |= obj != null && channel(obj).added(obj);
		return record(didChange);
	}

	public boolean removed(Object obj) {
		return obj != null && d_data.d_listening && record(channel(obj).removed(obj));
	}

	public boolean removed(Collection<?> objs) {
		boolean didChange = false;
		if (d_data.d_listening) for (Object obj : objs)
			didChange |= obj != null && channel(obj).removed(obj);
		return record(didChange);
	}

	/**
	 * Records that {@code obj} changed, under each of {@code keys}, or under {@link #EVT_GENERAL} if none are given.
	 */
	public boolean changed(Object obj, Object... keys) {
		return obj != null && d_data.d_listening && record(channel(obj).changed(obj, keys));
	}

	/**
	 * @return The events recorded for objects of {@code type} and its subtypes, less those of {@code exclusions}.
	 */
	@SuppressWarnings("unchecked")
	public <T> IEventRecord<T> getEvents(Class<T> type, Class... exclusions) {
		Set<EventChannel<? extends T>> channels = d_data.getAffectedChannels(type, exclusions);
		if (channels.isEmpty())
			return EmptyEventRec.INSTANCE;
		// A single channel is returned directly rather than wrapped; several are combined in a
		// CompositeEvtRec.
		if (channels.size() == 1)
			return (IEventRecord<T>) channels.iterator().next();
		return new CompositeEvtRec<T>(new ArrayList<>(channels));
	}

	private EventChannel channel(Object obj) {
		// During a dispatch, events land in d_raised, so the record that observers are reading
		// does not change under them.
		return (d_raised != null ? d_raised : d_data).getSpecificChannel(obj, true);
	}

	private boolean record(boolean didChange) {
		// Nothing fires while a dispatch is running; raised events wait for the merge in
		// fireAndClearEvents.
		if (didChange && d_raised == null) {
			d_data.d_changed = true;
			if (d_data.d_pauseCounter == 0)
				fireAndClearEvents();
		}
		return didChange;
	}

	/**
	 * Tells every observer, then clears the recorded events. Events raised meanwhile are recorded
	 * apart and dispatched next.
	 */
	protected void fireAndClearEvents() {
		d_raised = new EventData();
		EventData raised;
		try {
			// Iterates a copy, so observers may add or remove observers during update.
			for (IEventObserver observer : new ArrayList<>(d_observers))
				observer.update(this);
		} finally {
			// Runs even if an observer throws; in that case the merge below is skipped.
			raised = d_raised;
			d_raised = null;
			d_data.clearEvents();
		}
		// Example: an observer calls changed(x) during update. x goes to raised and is merged into
		// the cleared record, and record(true) dispatches again with only x.
		if (d_data.mergeFrom(raised))
			record(true);
	}
}
