package melvotra.gui;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Stack;
import java.util.logging.Logger;

import melvotra.util.Events;
import melvotra.util.IEventObserver;

/**
 * Base class for a mediator (for coupling listeners to actions).
 * 
 * Keeps track of events that need to be propagated. 
 * When resume() is called, this will fire a series of events to listeners via the Events class.
 */
public abstract class Mediator {
	
	private static final Logger LOGGER = Logger.getLogger(Mediator.class.getName());
	
	private transient Events d_events; // event handler can recreated, so don't persist it.
	
	/**
	 * Shared by all mediators. Started and ended calls must nest properly, because each end pops
	 * the most recent start.
	 */
	private static final Stack<ListenerResponse> s_eventResponses = new Stack<>();
	
	private static final DecimalFormat s_timeFormat;
	
	static {
		s_timeFormat = (DecimalFormat)DecimalFormat.getInstance(Locale.US); // always print commas and periods in same locations
		// Four decimals, so 0.00012345 prints as "0.0001".
		s_timeFormat.applyPattern("0.0000");
	}
	
	{
		// Runs before any constructor body, so every mediator has Events even if setEvents is
		// never called.
		d_events = new Events();
	}
	
	protected void setEvents(Events evt) {
		d_events = evt;
	}
	
	public Events getEvents() {
		return(d_events);
	}
	
	public boolean willFireOnResume() {
		return(d_events.willFireOnResume());
	}
	
	public void pauseUpdates() {
		pauseUpdates(true);
	}
	
	public void pauseUpdates(boolean v) {
		d_events.pause(v);
	}
	
	public boolean isListening() {
		return(d_events.isListening());
	}
	
	/**
	 * Resumes listening and propagates all updates to Events listeners.
	 * 
	 * @return the result of Events.resume()
	 */
	public boolean resumeUpdates() { 
		return(d_events.resume()); 
	}

	public static void debugResponseStarted(IEventObserver listener) {
		ListenerResponse lr = new ListenerResponse(listener);
		s_eventResponses.push(lr);
		lr.startResponse();
	}
	
	public static void debugResponseEnded() {
		assert(!s_eventResponses.isEmpty());
		// With assertions off, an unmatched end throws EmptyStackException here.
		ListenerResponse lr = s_eventResponses.pop();
		lr.endResponse();
	}
	
	public static void debugPrintEvents(String listenerType) {
		// Supplier form: the message is built only when FINE is enabled.
		LOGGER.fine(() -> "----"+listenerType+" Responding to event...");
	}

	public static void debugPrintElapsedTimeForEvents(String listenerType, double response_time) {
		LOGGER.fine(() -> "----"+listenerType+" Response to event took "+s_timeFormat.format(response_time)+" sec.");
	}
	
	static class ListenerResponse {
		protected long d_timeStarted;
		protected final IEventObserver d_listener;
		
		public ListenerResponse(IEventObserver listener) {
			d_listener = listener;
		}
		
		public void startResponse() {
			d_timeStarted = System.nanoTime();
			debugPrintEvents(d_listener.getClass().getSimpleName());
		}
		
		public void endResponse() {
			// Converts nanoseconds to seconds, so 1,500,000,000 ns becomes 1.5 and prints as
			// "1.5000".
			double response_time = (System.nanoTime() - d_timeStarted)*1e-9;
			debugPrintElapsedTimeForEvents(d_listener.getClass().getSimpleName(), response_time);
		}
	}
}
