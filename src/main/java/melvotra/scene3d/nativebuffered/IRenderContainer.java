/*
 * Holds the layout manager that arranges its child components.
 */
package melvotra.scene3d.nativebuffered;

/**
 * A render component that lays out others.
 */
public interface IRenderContainer extends IRenderComponent
{
	void setLayoutManager(ILayoutManager layouter);
	ILayoutManager getLayoutManager();
}
