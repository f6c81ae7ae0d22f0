/*
 * Callback that a CursorTool runs to pick what lies under a mouse event.
 */
package melvotra.scene3d.navtools;

import java.awt.event.MouseEvent;

/**
 * A tool function that selects what is under the mouse.
 */
public interface ISelector<T extends CursorTool>
{
	void select(T tool, MouseEvent evt);
}
