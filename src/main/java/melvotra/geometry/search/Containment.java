/*
 * Each constant carries its positive flag, so a caller can test a match without a switch.
 */
package melvotra.geometry.search;

/**
 * How a searched volume relates to a test region. INSIDE and INTERSECTS count as positive.
 */
public enum Containment
{
	INSIDE(true),
	INTERSECTS(true),
	OUTSIDE(false);

	public final boolean positive;

	private Containment(boolean positive)
	{
		this.positive = positive;
	}
}
