/*
 * Rebuilds a legacy UV mesh as an ElementMesh that uses per-primitive-vertex mapping over the
 * stored coordinates and indices.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.elem.ElementMesh;

/**
 * Legacy class to support serialized objects saved in older formats.
 */
public class UVMesh implements Serializable
{
    static final long serialVersionUID = 1L;
    
    private byte primType;

    private Point2d[] texuv;
    
    private int[] indices;
    
    private Object readResolve() throws ObjectStreamException
    {
        // The primitive type code is used only to supply the vertex count per element, through
        // Mesh.getNumVertsPerElement.
        return new ElementMesh<>(ElementMesh.Mapping.PER_PRIM_VERTEX, texuv, indices,
                Mesh.getNumVertsPerElement(primType));
    }
}
