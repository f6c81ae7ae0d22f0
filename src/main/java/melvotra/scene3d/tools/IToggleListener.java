/*
 * Callback for a tool's mode toggle, receiving the toggled tool.
 */
package melvotra.scene3d.tools;

/**
 * Told when the user toggles a tool's mode (the Ctrl key).
 */
public interface IToggleListener
{
	void toolToggled(IAdvancedTool tool);
}
