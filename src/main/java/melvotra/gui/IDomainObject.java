/*
 * Gives objects that hold a mediator default methods that forward pausing, resuming and add,
 * remove and change events to it. With no mediator set, the void methods do nothing and the
 * boolean ones return false.
 */
package melvotra.gui;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Convenience interface for linking an object to a domain mediator
 *
 * @param <T> Mediator type to link to
 */
public interface IDomainObject<T extends Mediator>
{
	public void setDomain(T d);
	public T getDomain();
	
	default public boolean isListening() {return getDomain() != null ? getDomain().isListening() : false;};
	default public void pauseUpdates() {if (getDomain() != null) getDomain().pauseUpdates();};
	default public void pauseUpdates(boolean doFireEvts) {if (getDomain() != null) getDomain().pauseUpdates(doFireEvts);};
	default public boolean resumeUpdates() {return getDomain() != null ? getDomain().resumeUpdates() : false;};
	default public boolean willFireOnResume() {return getDomain() != null && getDomain().willFireOnResume();};
	/**
	 * The single-element and varargs forms wrap their arguments, so every path ends in the
	 * Collection overload.
	 */
	default public boolean addedEvt(Object elm) {return addedEvt(Collections.singleton(elm));}
	default public boolean addedEvt(Object... elms) {return addedEvt(Arrays.asList(elms));}
	default public boolean addedEvt(Collection<?> items) {return getDomain() != null && getDomain().getEvents().added(items);};
	default public boolean removedEvt(Object elm) {return removedEvt(Collections.singleton(elm));}
	default public boolean removedEvt(Object... elms) {return removedEvt(Arrays.asList(elms));}
	default public boolean removedEvt(Collection<?> items) {return getDomain() != null && getDomain().getEvents().removed(items);};
	/**
	 * The object itself is passed as the source of the change, together with the given parameters.
	 */
	default public boolean changedEvt(Object... params) {return getDomain() != null && getDomain().getEvents().changed(this, params);};
}
