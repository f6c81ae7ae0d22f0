/*
 * Funnels events from java.util observables, IObservable sources, actions, documents, table models
 * and property changes into one java.util.Observable. Every listener method hands its event to
 * touch, so an observer registered on one Comm hears every source the Comm listens to. The event
 * or the forwarded argument is what observers receive.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import melvotra.util.IObservable;
import melvotra.util.IObserver;

/**
 * Gathers the change notifications of many components into one: every event it listens to
 * touches it, which tells its observers, with the event as argument.
 */
@SuppressWarnings("deprecation")
public class Comm extends Observable implements Observer, IObserver, ActionListener, DocumentListener,
		TableModelListener, PropertyChangeListener {

	/** Tells the observers that something changed. */
	public void touch(Object arg) {
		// setChanged must come first: notifyObservers does nothing unless the changed flag is set,
		// and it clears the flag afterwards, so each touch notifies exactly once.
		setChanged();
		notifyObservers(arg);
	}

	@Override public void update(Observable o, Object arg) { touch(arg); }
	@Override public void update(IObservable o, Object arg) { touch(arg); }
	@Override public void actionPerformed(ActionEvent e) { touch(e); }
	@Override public void insertUpdate(DocumentEvent e) { touch(e); }
	@Override public void removeUpdate(DocumentEvent e) { touch(e); }
	@Override public void changedUpdate(DocumentEvent e) { touch(e); }
	@Override public void tableChanged(TableModelEvent e) { touch(e); }
	@Override public void propertyChange(PropertyChangeEvent evt) { touch(evt); }
}
