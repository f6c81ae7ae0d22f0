package melvotra.scene3d.tools.popupmenu;

import melvotra.gui.MenuBuilder;
import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Chooses between two popup menu builders based on whether or not the
 * viewport is using a {@link PerspectiveCamera}.
 *
 */
public class CameraMenuBuilder implements IPopupMenuBuilder
{
	public final IPopupMenuBuilder d_ortho;
	public final IPopupMenuBuilder d_persp;

	/**
	 * Creates an instance.
	 *
	 * @param ortho
	 *            builder to use when an orthographic camera is in play
	 * @param persp
	 *            builder to use when a perspective camera is in play
	 */
	public CameraMenuBuilder(IPopupMenuBuilder ortho, IPopupMenuBuilder persp)
	{
		d_ortho = ortho;
		d_persp = persp;
	}

	@Override
	public void buildMenu(IAdvancedTool tool, MenuBuilder builder)
	{
		IPopupMenuBuilder which = tool.getView()
				.getCamera() instanceof PerspectiveCamera ? d_persp
				: d_ortho;

		// A null builder for the current camera type leaves the menu unchanged.
		if(which != null)
		{
			which.buildMenu(tool, builder);
		}
	}
}
