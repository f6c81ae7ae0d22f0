package melvotra.scene3d.gui.materialdlg;

import java.io.File;

import melvotra.gui.ImageBtn;

/**
 * Chooses the texture images of the material editor's image buttons.
 */
public interface IImageBtnListener
{
	/** Lets the user choose a new image for the channel; false when none was chosen. */
	boolean chooseNewImage(ImageBtn btn, String channel);
	/** The folder the image chooser starts in. */
	void setDefaultFile(File dir);
}
