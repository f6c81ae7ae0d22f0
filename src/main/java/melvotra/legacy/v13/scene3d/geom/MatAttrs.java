/*
 * Holds an old material's diffuse, specular and normal settings as fixed fields. On read it passes
 * all eight values to the current MatAttrs constructor.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.awt.Color;
import java.io.ObjectStreamException;
import java.io.Serializable;

import melvotra.scene3d.geom.Texture;

/**
 * Legacy class to support serialized objects saved in older formats: material attributes with
 * fixed fields.
 */
public class MatAttrs implements Serializable
{
    static final long serialVersionUID = 1L;

    private Color d_diffuseColor;
    private Texture d_diffuseTex;
    private double d_diffuseFade;

    private Color d_specularColor;
    private Texture d_specularTex;
    private double d_specularFade;

    private Texture d_normal;
    /**
     * The option bits are passed on unchanged, without being read here.
     */
    private int d_options;

    private Object readResolve() throws ObjectStreamException
    {
        // The argument order must match the current constructor: the diffuse group, then the
        // specular group, then the normal texture and the options.
        return new melvotra.scene3d.geom.MatAttrs(d_diffuseColor, d_diffuseTex, d_diffuseFade,
                d_specularColor, d_specularTex, d_specularFade, d_normal, d_options);
    }
}
