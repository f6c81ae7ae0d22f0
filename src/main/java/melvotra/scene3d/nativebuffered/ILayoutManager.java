package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeObject;

/**
 * Lays out the render components of a RenderPanel.
 */
public interface ILayoutManager extends INativeObject
{

}
