/*
 * Stateless constraint source, shared through INSTANCE, that reads the working-plane constraint
 * off an AdvancedTool.
 */
package melvotra.scene3d.tools.constraint;

import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.AdvancedTool;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Constrains an advanced tool to its working plane, when it has one.
 */
public class WorkingPlaneConstraintGen implements IConstraintGen
{
	public static final WorkingPlaneConstraintGen INSTANCE = new WorkingPlaneConstraintGen();

	@Override
	public ISnapConstraint getConstraint(IAdvancedTool tool)
	{
		// Any other IAdvancedTool gets null, which means no constraint.
		return tool instanceof AdvancedTool ? ((AdvancedTool) tool).getWorkingPlaneConstraint() : null;
	}
}
