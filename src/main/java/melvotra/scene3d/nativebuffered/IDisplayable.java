package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;

/**
 * An object that a ModelScene displays.
 */
public interface IDisplayable extends INativeObject
{

}
