package melvotra.geometry;

/**
 * Marks parametric 3D curves that are splines and adds no members.
 */
public interface Spline3D extends IParametric3D { }
