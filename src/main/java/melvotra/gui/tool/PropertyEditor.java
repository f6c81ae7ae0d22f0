/*
 * A tool that opens an editor for its own properties.
 */
package melvotra.gui.tool;

/**
 * A tool with properties the user can edit; ToolManager's Tool Properties action calls it.
 */
public interface PropertyEditor {
	void editProperties();
}
