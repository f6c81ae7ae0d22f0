/*
 * An Observer that calls the flow panel's updateModified on every notification, ignoring the
 * source and the argument.
 */
package melvotra.scene3d.gui.materialdlg;

import java.util.Observable;
import java.util.Observer;

class AMaterialDialog$FlowPanel$1 implements Observer {
	final AMaterialDialog$FlowPanel flowPanel;

	AMaterialDialog$FlowPanel$1(
		AMaterialDialog$FlowPanel flowPanel
	) {
		this.flowPanel = flowPanel;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void update(Observable o, Object arg) {
		flowPanel.updateModified();
	}
}
