package melvotra.scene3d.nativebuffered;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

/**
 * Mutable utility for incrementally calculating the bounds of several Object3Ds
 */
public class BoundsCalculator extends ANativeObject {
    private static final long serialVersionUID = -5701027896061338330L;

    /**
     * Fixed ids of the native methods; each value must match the native side's numbering.
     */
    private static final int method_getMin = 0;
    private static final int method_getMax = 1;
    private static final int method_reset = 2;
    private static final int method_addPoint3d = 3;
    private static final int method_addBoundingAABox = 4;
    private static final int method_addObject3D = 5;

    @Override
    public Class resolveNativeClass() {
        return BoundsCalculator.class;
    }

    /**
     * Creates a shallow copy
     * 
     * @param proxy shallow copy
     */
    protected BoundsCalculator(final Integer proxy, final long base) {
        super(proxy, base);
    }

    public BoundsCalculator() {
        super();
    }

    /**
     * Minimum corner of the bounds
     * 
     * @return the minimum point
     */
    public Point3d getMin() {
        // The lock spans request, flush and the read of three doubles, so another thread's call
        // cannot take the reply.
        Native.manager.lockWriteBuffer();
        double[] vals;
        try {
            Native.manager.execMethod(BoundsCalculator.class, this, method_getMin);
            Native.manager.flush();
            vals = Native.manager.readDoubles(3);
        } finally {
            Native.manager.unlockWriteBuffer();
        }
        // The reply holds x, y, z in that order.
        return new Point3d(vals[0], vals[1], vals[2]);
    }

    /**
     * Maximum corner of the bounds
     * 
     * @return the maximum point
     */
    public Point3d getMax() {
        Native.manager.lockWriteBuffer();
        double[] vals;
        try {
            Native.manager.execMethod(BoundsCalculator.class, this, method_getMax);
            Native.manager.flush();
            vals = Native.manager.readDoubles(3);
        } finally {
            Native.manager.unlockWriteBuffer();
        }
        return new Point3d(vals[0], vals[1], vals[2]);
    }

    /**
     * Makes two separate native round trips, one for each corner.
     */
    public AABox getBounds() {
        return new AABox(getMin(), getMax());
    }

    @Override
    public String toString() {
        return getBounds().toString();
    }

    /**
     * Update bounds with the point p
     * 
     * @param p point to include
     */
    public void add(final Point3d p) {
        Native.manager.execMethod(BoundsCalculator.class, this, method_addPoint3d, p.x, p.y, p.z);
    }

    /**
     * Update bounds from provided aabox
     * 
     * @param aabox box to include
     */
    public void add(final AABox aabox) {
        final Point3d p1 = aabox.getMin();
        final Point3d p2 = aabox.getMax();
        // The box goes as six doubles, the minimum x, y, z followed by the maximum x, y, z.
        Native.manager.execMethod(
                BoundsCalculator.class,
                this,
                method_addBoundingAABox,
                p1.x,
                p1.y,
                p1.z,
                p2.x,
                p2.y,
                p2.z);
    }

    /**
     * Update bounds for provided renderComponents
     * 
     * @param renderComponents objects to include
     */
    public void add(final Object3D... renderComponents) {
        // The count precedes the array so the native side knows how many objects to read; an empty
        // call sends 0.
        Native.manager.execMethod(
                BoundsCalculator.class,
                this,
                method_addObject3D,
                renderComponents.length,
                renderComponents);
    }
}
