/*
 * An Observable that also keeps weakly held observers and will only notify while not paused. The
 * public notifyObservers methods do nothing; callers mark a change with setChanged and call
 * tryFireNotification, which reaches both the normal and the weak observers only when the pause
 * counter is zero. Each pause must be matched by one resume, and the last resume sends any pending
 * change.
 */
package melvotra.util;

import java.util.Observable;
import java.util.Observer;

public class theObservable extends Observable {
	
	/**
	 * Pause counter. Initially zero (not paused). Observers only notified when zero.
	 */
	private int d_pauseCounter = 0;
	
	private WeakHashSet<Observer> d_weakObservers = null;
	
	public synchronized void addWeakObserver(Observer o) {
		if (d_weakObservers == null)
			d_weakObservers = new WeakHashSet<Observer>();
		d_weakObservers.add(o);
	}
	
	@Override
	public synchronized void deleteObserver(Observer o) {
		// An observer that is not in the weak set is looked up in the normal observer list
		// instead.
		if (d_weakObservers == null ||
			!d_weakObservers.remove(o)) {
			super.deleteObserver(o);
			return;
		}
		// An emptied weak set is dropped so it is recreated lazily by addWeakObserver.
		if (d_weakObservers.isEmpty())
			d_weakObservers = null;
	}
	
	@Override
	public synchronized void deleteObservers() {
		super.deleteObservers();
		if (d_weakObservers != null)
			d_weakObservers.clear();
	}
	
	@Override
	public synchronized int countObservers() {
		return super.countObservers() +
			(d_weakObservers != null ?
				d_weakObservers.size() :
				0);
	}
	
	@Override
	@Deprecated
	public void notifyObservers() {
	}
	
	@Override
	@Deprecated
	public void notifyObservers(Object arg) {
	}
	
	private void fireNotification(Object arg) {
		// The base notifyObservers does nothing unless changed is set, and it clears the flag
		// afterward, so it is set again here.
		setChanged();
		super.notifyObservers(arg);
		
		if (d_weakObservers != null) {
			for (Observer o : d_weakObservers) {
				o.update(this, arg);
			}
		}
	}
	
	public void pause() {
		++d_pauseCounter;
	}
	
	public boolean resume() {
		--d_pauseCounter;
		assert d_pauseCounter >= 0;
		// Returns true only when this resume reaches zero and a pending change is sent.
		return tryFireNotification();
	}
	
	protected boolean tryFireNotification() {
		return tryFireNotification(null);
	}
	
	protected boolean tryFireNotification(Object arg) {
		if (d_pauseCounter != 0 || !this.hasChanged())
			return false;
		fireNotification(arg);
		return true;
	}
}
