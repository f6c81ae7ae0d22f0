/*
 * A pickable region of a pick session, searched by box test.
 */
package melvotra.scene3d.picking;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;

/**
 * One pickable part of a session (e.g. a rendered layer): its clipping region and a search over
 * its pickables.
 */
public interface IPickConfig
{
	/** A hull that accepts all when nothing is clipped. */
	ConvexHull getClippingRegion();
	/**
	 * Reports to result the pickables whose boxes pass test, stopping after the first one when
	 * stopOnFirstFound is true.
	 */
	void find(ITest<AABox> test, IResult<IPickable> result, boolean stopOnFirstFound);
}
