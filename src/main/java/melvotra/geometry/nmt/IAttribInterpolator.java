package melvotra.geometry.nmt;

import melvotra.geometry.ITriInterpolator3d;
import melvotra.geometry.objs.transform.ITransform.ITransformer;

/**
 * Cool way to interpolate between various standard attributes.
 * <p>Provides interpolation AND default values per-attribute
 *
 * <p><b>ITriInterpolator3d</b> - triangle interpolator for bary coord
 * <p><b>double[]</b> - parametric coords map to model space
 */
public interface IAttribInterpolator<T> {
  /** interpolates attribute using barycentric coords of tri, values on triangle, and a param to 3D map */
  T interpolate(ITriInterpolator3d baryTri, double[] tc, T a, T b, T c);

  /**
   * Transform handler; ITransformer can be called for multiple purposes at once
   * wantTransform        - transform this value
   * wantInvTranspose     - return transform related to *outward-facing normal*; use extreme care in this case!
   * wantScaleFactor      - return scale metric (like 'length' of line through transform)
   **/
  T transform(T a, ITransformer xform);

  /**
   * Default value of attributes for invalid, unhandled, or unavailable cases
   */
  T getDefault();
}
