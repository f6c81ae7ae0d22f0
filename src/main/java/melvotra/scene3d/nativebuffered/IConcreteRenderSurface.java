package melvotra.scene3d.nativebuffered;

/**
 * A render surface with its own pixels and depth buffer.
 */
public interface IConcreteRenderSurface extends IRenderSurface
{
	/** The depth buffer's value at pixel (x, y). */
	float getZValue(int x, int y);
}
