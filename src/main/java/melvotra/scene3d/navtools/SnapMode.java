/*
 * Lists the snap modes, each flagging whether snapping goes through the tool's filter, so callers
 * can test requiresFilter instead of naming the filtered modes.
 */
package melvotra.scene3d.navtools;

/**
 * How the cursor snaps: not at all, to anything within reach, or to what the tool's filter
 * accepts (one pick, or a broad pick refined by a filtered second one).
 */
public enum SnapMode
{
	NONE(false),
	ANY(false),
	FILTERED_ONE_PASS(true),
	FILTERED_TWO_PASS(true);

	/** True when the mode snaps only through the tool's filter. */
	public final boolean requiresFilter;

	SnapMode(boolean requiresFilter) {
		this.requiresFilter = requiresFilter;
	}
}
