package melvotra.scene3d.navtools;

/**
 * How the cursor snaps: not at all, to anything within reach, or to what the tool's filter
 * accepts (one pick, or a broad pick refined by a filtered second one).
 */
public enum SnapMode
{
	NONE,
	ANY,
	FILTERED_ONE_PASS,
	FILTERED_TWO_PASS
}
