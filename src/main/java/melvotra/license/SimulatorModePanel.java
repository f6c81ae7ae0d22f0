/*
 * Panel of radio buttons, one for each entry of LicenseManager.OPT_NAMES, paired by index with
 * LicenseManager.OPTS. The button whose value equals the starting mode is selected, and
 * ModeListener keeps d_mode current, so getMode returns the latest choice.
 */
package melvotra.license;

import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;

public class SimulatorModePanel
	extends guiPanel
{

	private static final long	serialVersionUID	= 8884834933976196887L;
	
	
	private final LicenseManager d_ck;
	int d_mode;
	
	public SimulatorModePanel( LicenseManager ck, int mode )
	{
		d_ck = ck;
		d_mode = mode;

		final String[] modeName = LicenseManager.OPT_NAMES;
		int[] modeArray = LicenseManager.OPTS;
		
		ButtonGroup bg = new ButtonGroup();
		setLayout( new GridBagLayout() );

		// OPTS must have at least as many entries as OPT_NAMES, or indexing fails.
		for ( int i = 0; i < modeName.length; ++i )
		{
			guiRadioButton rb = new guiRadioButton( modeName[i],
										  		 	 d_mode == modeArray[i] );
			bg.add( rb );
			rb.addActionListener( new SimulatorModePanel$ModeListener( this, modeArray[i] ) );
			// A mode can be picked only when getOption returns exactly 1 for it.
			rb.setEnabled( d_ck.getOption( modeArray[i] ) == 1 );
			GridBagUtil.add( this, rb, 0, i, 1, 1, 0, 0, 0, 0 );
		}

		GridBagUtil.addGlue( this );
	}


	public int getMode()
	{
		return d_mode;
	}


	/**
	 * Empty hook called after each mode change; override it to react.
	 */
	public void modeChanged()
	{}
}
