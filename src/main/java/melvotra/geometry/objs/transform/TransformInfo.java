package melvotra.geometry.objs.transform;

import java.util.Map;

import javax.vecmath.Matrix4d;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IGeom;
import melvotra.util.ListMap;

/**
 * Container holding a transform, and providing some faster access to commonly
 * used values.
 */
public class TransformInfo {

	/**
	 * The transform this object represents.
	 */
	public final ITransform xform;

	/**
	 * The transformer of this transform. Lazily calculated the
	 * first time it is needed.
	 */
	private ITransform.ITransformer d_transformer;
	
	/**
	 * The matrix version of this transform, if matrix-based. Lazily calculated the
	 * first time it is needed.
	 */
	private Matrix4d d_matrix;

	/**
	 * The vector matrix version of this transform. Lazily calculated the
	 * first time it is needed.
	 */
	private Matrix4d d_vectorMatrix;

	/**
	 * The determinant of this transform, if matrix-based. Lazily calculated the
	 * first time it is needed.
	 */
	private Double d_determinant;

	/**
	 * True if this transform is an identity transform. Lazily calculated the
	 * first time it is needed.
	 */
	private Boolean d_isIdentity;
	
	/**
	 * True if this transform includes negative scaling (involves reflection). 
	 * Lazily calculated the first time it is needed.
	 */
	private Boolean d_hasNegativeScale;
	
	/**
	 * Used to avoid recalculating dof checking.  Null until first use.
	 */
	private Map<IDOF, Boolean> d_dofCompatibility;
	
	/**
	 * True if this transform has an inverse. Lazily calculated the first time it is needed.
	 */
	private Boolean d_isInvertible;

	/**
	 * Calculates the matrix lazily, since none is supplied.
	 */
	protected TransformInfo(ITransform transform)
	{
		// Leaves the matrix unset so getMatrix() builds it from the transform on first call. The
		// negative-scale flag also stays unset, so it is later derived from the determinant.
		this(transform, null);
	}
	
	/**
	 * Will be matrix-based and calculate matrix values directly from the given transform.
	 * So it is particularly suitable when a matrix has been manually constructed.
	 */
	public TransformInfo(Matrix4d matrix)
	{
		// The given matrix is both wrapped and cached, so getMatrix() returns this same instance
		// and never rebuilds it from the wrapper.
		this(new MatrixXform(matrix), matrix);
	}

	/**
	 * Internal constructor.  The matrix, if not null, is expected to match the xform.
	 */
	protected TransformInfo(ITransform xform, Matrix4d matrix)
	{
		this.xform = xform;
		this.d_matrix = matrix;
	}
	
	/**
	 * This constructor is for non-matrix transforms.
	 */
	protected TransformInfo(ITransform xform, boolean hasNegativeScale)
	{
		this.xform = xform;
		this.d_matrix = null;
		// Presetting the flag means hasNegativeScale() never computes a determinant. A transform
		// that is not matrix-based is therefore never forced to build a matrix just to answer it.
		this.d_hasNegativeScale = hasNegativeScale;
	}

	/**
	 * Gets the shared transformation matrix this represents. Lazily calculated the
	 * first time it is called. Useful for matrix-based transforms, less so for others.
	 */
	public synchronized Matrix4d getMatrix() {
		
		if(d_matrix == null)
		{
			d_matrix = xform.toMatrix(false);
		}
		
		return this.d_matrix;
	}
	
	/**
	 * @see ITransform#toVectorMatrix(boolean)
	 */
	public synchronized Matrix4d getVectorMatrix() {
		
		if(d_vectorMatrix == null)
		{
			d_vectorMatrix = xform.toVectorMatrix(false);
		}
		
		return this.d_vectorMatrix;
	}

	/**
	 * Determinant of the transformation matrix. Lazily calculated the
	 * first time it is called.
	 */
	public synchronized double getDeterminant() {

		if(this.d_determinant == null)
		{
			// Builds the matrix first if it is not built yet. A NaN result is cached like any
			// other value.
			d_determinant = getMatrix().determinant();
		}
		
		return this.d_determinant;
	}

	/**
	 * Indicates whether this transform is an identity transform.
	 * If it is then {@link #getMatrix()}, if requested, will
	 * be an identity matrix.
	 */
	public synchronized boolean isIdentity() {
		
		if(this.d_isIdentity == null)
		{
			this.d_isIdentity = xform.isIdentity();
		}
		
		return this.d_isIdentity;
	}

	/**
	 * Indicates whether this transform is invertible.  
	 * If this returns true then you can call {@link ITransform#invert()} without worry.
	 */
	public synchronized boolean isInvertible() {
		
		if (this.d_isInvertible == null) {
			d_isInvertible = xform.isInvertible();
		}
		
		return this.d_isInvertible;
	}
	
	/**
	 * Time-saving access to the transformer (which is cached internally).
	 */
	public synchronized ITransform.ITransformer getTransformer() {
		
		if(d_transformer == null)
			d_transformer = xform.getTransformer();

		return d_transformer;
	}

	
	/**
	 * Cached lookup for degree-of-freedom checking.
	 */
	public synchronized boolean isAccepted(IDOF dof)
	{
		// FREE is accepted without touching the cache, so the map is only created once a real
		// constraint is checked.
		if(dof == IDOF.FREE) return true;
		
		if(d_dofCompatibility == null) d_dofCompatibility = new ListMap<IDOF, Boolean>();
		
		// Each dof's answer is computed at most once per info and reused after that. accept runs
		// while this object's lock is held.
		return d_dofCompatibility.computeIfAbsent(dof, (IDOF d) -> d.accept(this));
	}
	/**
	 * Returns the info of the xform that is the given transform multiplied by this one.  
	 * Returns this info if the concatenation leaves this xform unchanged.
	 */
	public TransformInfo concatenate(ITransform other)
	{
		ITransform x = this.xform.concatenate(other);
		
		//concatenation may return this xform itself, in which case this info still applies
		if(x == this.xform) return this;
		
		// A different transform gets its own info, so nothing cached here carries over to it.
		return x.getInfo();
	}

	  /**
	   * Lazy init and cache of whether this transform has a negative scale parameter = negative determinant of transformation matrix.
	   */
	public synchronized boolean hasNegativeScale() {
		
		if(this.d_hasNegativeScale == null)
		{
			double det = this.getDeterminant();
			// A NaN determinant counts as no reflection.
			this.d_hasNegativeScale = !Double.isNaN(det) && det < 0;
		}
		
		return this.d_hasNegativeScale;
	}

	/**
	 * Convenience method to call {@link GeomUtil#getTransformedBounds(TransformInfo, IGeom, AABox)}
	 * @see GeomUtil#getTransformedBounds(TransformInfo, IGeom, AABox)
	 */
	public AABox getBounds(IGeom geom, AABox box)
	{
		return GeomUtil.getTransformedBounds(this, geom, box);
	}

}
