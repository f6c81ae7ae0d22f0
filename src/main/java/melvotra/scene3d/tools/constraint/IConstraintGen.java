/*
 * Strategy that supplies a tool's snap constraint on demand, from the tool itself.
 */
package melvotra.scene3d.tools.constraint;

import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Gives the snap constraint a tool works with; null for none.
 */
public interface IConstraintGen
{
	ISnapConstraint getConstraint(IAdvancedTool tool);
}
