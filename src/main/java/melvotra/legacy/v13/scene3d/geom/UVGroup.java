/*
 * readResolve converts each stored entry in order and returns an ElementGroup of them, built with
 * numPrims and Elements.NO_UV.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.ElementGroup;
import melvotra.geometry.objs.elem.Elements;

/**
 * Legacy class to support serialized objects saved in older formats.
 */
public class UVGroup implements Serializable
{
    static final long serialVersionUID = 1L;
    
    private int numPrims;
    
    private UVGroup$Entry[] entries;
    
    private Object readResolve() throws ObjectStreamException
    {
        // One converter instance is shared by all entries, so every IUVPrim conversion in this
        // group goes through the same object.
        PrimConverter conv = new PrimConverter();
        ElementGroup.Entry<Point2d>[] entries = new ElementGroup.Entry[this.entries.length];
        for (int i = 0; i < this.entries.length; ++i)
            entries[i] = this.entries[i].convert(conv);
        return new ElementGroup<>(entries, numPrims, Elements.NO_UV);
    }
}
