package melvotra.gui.tool;

/**
 * An interactive tool: while it is current in a ToolManager, it receives the target's mouse and
 * key events.
 */
public interface Tool extends IDeviceListener {
	/** Called when the tool becomes current. */
	void activate();

	/** Called when another tool (or none) becomes current. */
	void deactivate();

	/** Abandons the operation in progress. @return true if there was one to cancel */
	boolean cancel();

	/** Redraws what the tool shows on its target. */
	void repaintSurface();

	/** Releases what the tool holds once it is no longer used; nothing by default. */
	default void dispose() {}
}
