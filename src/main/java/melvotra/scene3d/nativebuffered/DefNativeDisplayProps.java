package melvotra.scene3d.nativebuffered;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.util.PropertySet;

/**
 * Maps materials to their native counterparts, sharing one NativeMaterial per
 * attributes object.
 */
public class DefNativeDisplayProps extends PropertySet implements INativeDisplayProps {
	private static final long serialVersionUID = 1L;
	
	private final Predicate<Object> d_isWireframe;
	/**
	 * Weak keys let a material or attributes object drop out once nothing else holds it. Materials
	 * whose attributes are equal share one NativeMaterial through d_attrMats.
	 */
	private final Map<IMaterial, NativeMaterial> d_materials;
	private final Map<IMatAttrs , NativeMaterial> d_attrMats;
	private       double d_curveError, d_faceError;

	public DefNativeDisplayProps(Predicate<Object> isWireframe) {
		// Default tolerances are 0.01 for curves and 0.1 for faces.
		this(isWireframe, .01, .1);
	}

	public DefNativeDisplayProps(Predicate<Object> isWireframe, double curveError, double faceError) {
		this.d_isWireframe = isWireframe;
		d_materials = new WeakHashMap<>();
		d_attrMats  = new WeakHashMap<>();
		this.d_curveError = curveError;
		this.d_faceError  = faceError;
	}
	
	@Override
	public boolean isWireframe(Object obj) { return d_isWireframe.test(obj); }

	@Override
	public double getCurveError() { return d_curveError; }
	public void setCurveError(double curveError) { this.d_curveError = curveError; }
	
	@Override
	public double getFaceError() { return d_faceError; }
	public void setFaceError(double faceError) { this.d_faceError = faceError; }

	/**
	 * Returns the native material of the given material, creating it if needed.
	 */
	public NativeMaterial registerMat(IMaterial mat) { return updateMat(mat, false); }
	
	/**
	 * Resolves the native material again from the material's current
	 * attributes object.
	 */
	public NativeMaterial updateMat(IMaterial mat) { return updateMat(mat, true); }
	
	/**
	 * With force, the attributes are read again even when a mapping exists. The NativeMaterial
	 * built for the old attributes stays in d_attrMats while those attributes are reachable.
	 */
	private NativeMaterial updateMat(IMaterial mat, boolean force) {
		NativeMaterial nativeMat = d_materials.get(mat);
		if(nativeMat==null || force) {
			IMatAttrs atts = mat.getAttributes();
			nativeMat = d_attrMats.get(atts);
			if(nativeMat==null) {
				nativeMat = new NativeMaterial(atts);
				d_attrMats.put(atts, nativeMat);
			}
			d_materials.put(mat, nativeMat);
		}
		return nativeMat;
	}

	/**
	 * Forgets the native material of the given material.
	 * @param mat   material to deregister.
	 */
	public void removeMat(IMaterial mat) { d_materials.remove(mat); }
	
	/**
	 * Forgets the native materials of all materials.
	 */
	public void clearMaterials() { d_materials.clear(); }

	@Override
	public NativeMaterial getNativeMat(IMaterial mat) {
		// Returns null for a material that has not been registered.
		return d_materials.get(mat);
	}
}
