package melvotra.scene3d.tools.constraint;

import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Always returns the same constraint.
 * 
 *
 */
public class ConstantConstraintGen implements IConstraintGen
{
	public final ISnapConstraint d_constraint;
	
	/**
	 * Creates an instance
	 * @param constraint constraint to return
	 */
	public ConstantConstraintGen(ISnapConstraint constraint)
	{
		d_constraint = constraint;
	}
	
	@Override
	public ISnapConstraint getConstraint(IAdvancedTool tool)
	{
		// The tool is ignored, and the same instance is returned on every call. That instance is
		// null if the constructor was given null.
		return d_constraint;
	}
}
