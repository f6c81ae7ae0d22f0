/*
 * Ocean theme for Metal that changes only its reported name.
 */
package melvotra.gui;

import javax.swing.plaf.metal.OceanTheme;

/**
 * The application's theme for the Metal look and feel.
 */
public class guiTheme extends OceanTheme {
	@Override
	public String getName() {
		return "melvotra";
	}
}
