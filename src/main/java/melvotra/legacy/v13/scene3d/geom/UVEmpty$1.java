/*
 * Any deserialized instance of this UVUniform subclass is replaced by the shared Elements.NO_UV
 * constant.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.ObjectStreamException;

import melvotra.geometry.objs.elem.Elements;

class UVEmpty$1 extends UVUniform
{
    static final long serialVersionUID = -8184088928483074446L;

    private Object readResolve() throws ObjectStreamException
    {
        return Elements.NO_UV;
    }
}
