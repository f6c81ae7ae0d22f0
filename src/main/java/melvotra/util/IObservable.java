/*
 * Lets observers register, held strongly or weakly, to be told of changes, and unregister.
 */
package melvotra.util;

/**
 * An object that tells its {@link IObserver}s when it has changed.
 */
public interface IObservable {

	/**
	 * @param weak If true, the observer is held weakly and does not keep itself alive.
	 */
	public void addObserver(IObserver obs, boolean weak);

	public void deleteObserver(IObserver obs);
}
