package melvotra.scene3d.tools.constraint;

import melvotra.scene3d.nativebuffered.PerspectiveCamera;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.tools.IAdvancedTool;

/**
 * Chooses between two snap constraints based on whether the surface is using a
 * {@link PerspectiveCamera}. The constraints are requested from the underlying
 * generators each time {@link #getConstraint(IAdvancedTool)} is called.
 * 
 * @param <T>
 *            tool type
 */
public class CameraConstraintGen<T extends IAdvancedTool>
		implements IConstraintGen
{
	public final IConstraintGen d_ortho;
	public final IConstraintGen d_persp;

	/**
	 * Creates an instance which uses constant constraints.
	 * 
	 * @param c1
	 *            ortho constraint (used when currently rendering by
	 *            orthographic projection)
	 * @param c2
	 *            persp constraint (used when currently rendering by
	 *            perspective projection)
	 * 
	 */
	public CameraConstraintGen(ISnapConstraint c1, ISnapConstraint c2)
	{
		// Each constant constraint is wrapped so both camera branches share the generator path.
		this(new ConstantConstraintGen(c1), new ConstantConstraintGen(c2));
	}

	/**
	 * Creates an instance.
	 * 
	 * @param ortho
	 *            ortho constraint generator
	 * @param persp
	 *            persp constraint generator
	 */
	public CameraConstraintGen(IConstraintGen ortho, IConstraintGen persp)
	{
		d_ortho = ortho;
		d_persp = persp;
	}

	@Override
	public ISnapConstraint getConstraint(IAdvancedTool tool)
	{
		// Any PerspectiveCamera, subclasses included, selects d_persp. Every other camera, or a
		// null one, selects d_ortho. The chosen generator is asked again on every call, so nothing
		// is cached.
		return tool.getView().getCamera() instanceof PerspectiveCamera
				? d_persp.getConstraint(tool) : d_ortho.getConstraint(tool);
	}
}
