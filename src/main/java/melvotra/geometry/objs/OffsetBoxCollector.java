package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.util.Pair;

/**
 * Translates primitive offsets by a set value.
 */
public class OffsetBoxCollector extends ProxyBoxCollector {
    private int d_primOffset;
    
    /**
     * Constructor
     * @param ibc box collector to proxy and offset
     * @param primOffset the offset to pass to faces and non faces
     */
    public OffsetBoxCollector( IBoxCollector ibc, int primOffset ) {
        super( ibc );
        d_primOffset = primOffset;
    }
    
    /**
     * The new offset applies only to later add calls.
     */
    public void setPrimOffset( int primOffset ) {
        d_primOffset = primOffset;
    }
    
    public int getPrimOffset() {
        return d_primOffset;
    }
    
    @Override
    public void addFace(Object source, int primIx, Supplier<Pair<Point3d, Vector3d>> pointAndNormal, IPrimElements elements) throws CancelObjectPicking {
        super.addFace(source, d_primOffset + primIx, pointAndNormal, elements);
    }

    @Override
    public void addNonFace(Object source, int primIx, IPrimElements elements) throws CancelObjectPicking {
        // -1 passes through unchanged. With offset 5, 2 becomes 7 but -1 stays -1. addFace always
        // adds the offset.
        super.addNonFace(source, primIx != -1 ? d_primOffset + primIx : -1, elements);
    }
}
