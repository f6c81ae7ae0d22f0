package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;

/**
 * A transform applied to a displayed object's primitives while it animates.
 */
public interface IPrimTransformAnim extends INativeObject
{

}
