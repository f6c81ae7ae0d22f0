/*
 * Attached to one radio button per mode. On click it stores that button's mode in the panel's
 * d_mode, then calls modeChanged so a subclass of the panel can react.
 */
package melvotra.license;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimulatorModePanel$ModeListener
	implements ActionListener
{
	private final int i_mode;

	final SimulatorModePanel panel;


	public SimulatorModePanel$ModeListener( SimulatorModePanel panel, int m )
	{
		this.panel = panel;

		i_mode = m;
	}


	@Override
	public void actionPerformed( ActionEvent ae )
	{
		panel.d_mode = i_mode;
		panel.modeChanged();
	}
}
