/*
 * Callback that fills a MenuBuilder with the entries of one tool's popup menu.
 */
package melvotra.scene3d.tools.popupmenu;

import melvotra.gui.MenuBuilder;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Adds a tool's items to its popup menu.
 */
public interface IPopupMenuBuilder
{
	void buildMenu(IAdvancedTool tool, MenuBuilder builder);
}
