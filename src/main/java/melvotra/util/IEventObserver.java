package melvotra.util;

/**
 * Is told when {@link Events} dispatches the events recorded since the last dispatch.
 */
public interface IEventObserver {

	/** Reads the recorded events through {@link Events#getEvents}; they are cleared afterwards. */
	public void update(Events events);
}
