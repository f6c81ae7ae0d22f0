package melvotra.geometry.objs.transform;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Tuple3d;

import melvotra.geometry.Plane3d;
import melvotra.io.TeciLogging;

/** 
 * A grab-bag of commonly used transform-related methods. 
 */
public class TransformUtil {

	/**
	 * The identity transform instance.
	 */
	public static final IdentityXform IDENTITY = IdentityXform.INSTANCE;
	
	/**
	 * The info instance for the identity transform instance.
	 */
	public static final TransformInfo IDENTITY_INFO = IDENTITY.getInfo();

	/**
     * Creates a rotation-transform around an arbitrary axis through the origin.  
     * Rotation follows the "right hand rule", meaning point your thumb in the 
     * direction of the given axis and curl your fingers - that is the direction
     * of rotation. 
     *
     * @param x The x-coordinate of the axis of rotation
     * @param y The y-coordinate of the axis of rotation
     * @param z The z-coordinate of the axis of rotation
     * @param thetaRadians The angle to rotate about the above axis.
     */
	public static ITransform rotate(double x, double y, double z, double thetaRadians)
	{
		// Only an angle of exactly 0 gives the shared identity, whatever the axis. Any other
		// angle, including a full turn, builds a RotateXform.
		return thetaRadians == 0 ? IDENTITY : new RotateXform(x, y, z, thetaRadians);
	}
	
    /**
     * Constructs and initializes a transform from an axis and angle AxisAngle4d class.
     *
     * Following "right hand rule" rotation - point your right-hand thumb in the
     * direction of the axis and curl your fingers.  That is the direction your
     * fingers circle about the origin.
     *
     * @param a1 The axis and angle of rotation
     */
	public static ITransform rotate(AxisAngle4d a1)
	{
		// Same rule as above: only an angle of exactly 0 short-circuits to the identity.
		return a1.angle == 0 ? IDENTITY : new RotateXform(a1);
	}

    /**
     * Constructs and initializes a transform from a quaternion.
     *
     * @param q1 The quaternion used to create the new transform.
     */
	public static ITransform rotate(Quat4d q1)
	{
		// Only a w of exactly 1 is taken as no rotation. Every other quaternion builds a
		// RotateXform.
		return q1.w == 1 ? IDENTITY : new RotateXform(q1);
	}

	
    /**
     * Creates a scale-transform using the provided x,y,z scale factors.  Order of
     * scaling is undefined.
     *
     * @param x scale factor along the x-axis
     * @param y scale factor along the y-axis
     * @param z scale factor along the z-axis
     */
	public static ITransform scale(double x, double y, double z)
	{
		// Exact comparison: a factor like 1.0000001 still builds a ScaleXform. A zero factor is
		// accepted as given.
		return (x == 1.0 && y == 1.0 && z == 1.0) ? IDENTITY : new ScaleXform(x, y, z);
	}
	
	public static ITransform translate(Tuple3d vector)
	{
		return translate(vector.x, vector.y, vector.z);
	}
 
	public static ITransform translate(double x, double y, double z)
	{
		// Only an exact zero offset returns the shared identity. Tiny offsets build a real
		// translate.
		return (x == 0 && y== 0 && z == 0) ? IDENTITY : new TranslateXform(x, y, z);
	}
    
	public static ITransform mirror(Plane3d mirrorPlane)
	{
		// Always builds a new transform; there is no identity shortcut for mirrors.
		return new MirrorXform(mirrorPlane);
	}

	/**
	 * Visits each child of a concatenation transform, in order of last to first - which is the 
	 * order in which the operations will actually be performed.  Non-concatenation transforms
	 * will be visited instead.
	 */
	public static void iterateLastToFirst(ITransform t, Consumer<ITransform> action) {
		
		if(t instanceof ConcatTransform)
		{
			ConcatTransform c = (ConcatTransform)t;
			// Nested concatenations are flattened depth-first: the whole left subtree is visited
			// before any of the right.
			iterateLastToFirst(c.left, action);
			iterateLastToFirst(c.right, action);
		}
		else
		{
			action.accept(t);
		}
	}
	
	/**
	 * Like {@link #iterateLastToFirst(ITransform, Consumer)} but visits in first-to-last order.
	 */
	public static void iterateFirstToLast(ITransform t, Consumer<ITransform> action) {
		
		if(t instanceof ConcatTransform)
		{
			ConcatTransform c = (ConcatTransform)t;
			// Mirror of the method above: the right subtree is visited before the left.
			iterateFirstToLast(c.right, action);
			iterateFirstToLast(c.left, action);
		}
		else
		{
			action.accept(t);
		}
	}
	
	/**
	 * Vists each child of a concatenation transform in order of last to first, returning the first
	 * found child transform (starting from the end) that matches the given predicate. If none are found,
	 * returns null;
	 * 
	 * This is useful because in cases where concatenate() wasn't able to reduce or cancel
	 * a transformation, you can track down the results using this method.  I.e., transform T
	 * may not have an inverse, but the transform S that occurs AFTER T where S is the 
	 * inverse of T may be inverted and used to cancel out T.
	 */
	public static ITransform findTransformLastToFirst(ITransform transform, Predicate<ITransform> predicate) {
		
		// One-element array so the lambda can store the match; a lambda cannot assign a local
		// variable.
		ITransform[] result = {null};

		try {
			iterateLastToFirst(transform, x -> {
				if(predicate.test(x)) {
					result[0] = x;
					// Throwing stops the recursion at the first match. Only this exception is
					// caught below; anything else thrown by the predicate propagates to the
					// caller.
					throw new CancellationException();
				}
			});
		} catch(CancellationException e) {
			// The match is already stored, so this exception is only logged as flow control.
			TeciLogging.logFlowControlException(e);
		}
		
		// Null when no leaf matched.
		return result[0];
	}
	
	/**
	 * Filter to identify stuff that could affect scaling.
	 * <pre>
	 *  transform instanceof TranslateXform            not scaling
	 *  transform instanceof RotateXform               not scaling
	 *  transform instanceof MirrorXform               not scaling
	 *  transform.isIdentity()                         not scaling
	 *  otherwise                                      may affect scaling
	 *  </pre>
	 */
	public final static Predicate<ITransform> SCALING_FILTER = (ITransform transform) ->
		!(transform instanceof TranslateXform)
		&& !(transform instanceof RotateXform)
		&& !(transform instanceof MirrorXform)
		&& !transform.isIdentity();
}
