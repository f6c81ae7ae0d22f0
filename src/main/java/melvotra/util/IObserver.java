package melvotra.util;

/**
 * Is told when an {@link IObservable} it watches has changed.
 */
public interface IObserver {

	/**
	 * @param o   The object that changed.
	 * @param arg What changed, or null.
	 */
	public void update(IObservable o, Object arg);
}
