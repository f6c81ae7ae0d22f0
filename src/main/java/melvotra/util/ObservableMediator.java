/*
 * Makes Observable's protected setChanged public, so another object can flag a change before
 * observers are notified.
 */
package melvotra.util;

import java.util.Observable;

/**
 * An {@link Observable} that its owner can mark as changed from outside.
 */
@SuppressWarnings("deprecation")
public class ObservableMediator extends Observable {

	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}
}
