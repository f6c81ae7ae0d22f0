/*
 * A view that supplies a component and starts or stops following an animation session through
 * connect and disconnect.
 */
package melvotra.gui.animate;

import java.awt.Component;

/**
 * A view of an animation session.
 */
public interface IAnimView {
	/** Starts following the session. */
	void connect();

	/** Stops following the session. */
	void disconnect();

	Component getViewUI();
}
