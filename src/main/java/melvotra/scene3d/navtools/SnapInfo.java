package melvotra.scene3d.navtools;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.Function;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.util.CachedValue;
import melvotra.util.IFilteredCollection;
import melvotra.util.theUtil;

/**
 * 	Info pertaining to a snaplocation w/in a 3d scene
 */
public class SnapInfo
{		
	public final 	long						timestamp;
	public final	Point3d						referenceSnap;
	public final	Point2d						referenceSnapSc;
	public final	Collection<IsectInfo>				snaps;
	/**
	 * The last collection is the final constraint set; each set is expected to be non-empty, since
	 * its first element is read.
	 */
	public final	Deque<Collection<IsectInfo>>	constrained;
	
	private final	CachedValue<ISnapConstraint>	d_firstSnapConstraint	=new CachedValue<ISnapConstraint>();
	
	/**
	 * The default has no snaps but one constraint set holding a vertex at the origin, so
	 * getFinalSnapLocation returns the origin, not null.
	 */
	public SnapInfo()
	{
		this (Long.MAX_VALUE,new Point2d(),new Point3d(),Collections.<IsectInfo>emptyList(),
				Collections.<IsectInfo>singleton(new IsectInfo(GeomType.VERTEX,null,new Point3d())));
	}
	public SnapInfo(long timestamp, Point2d referenceSnapSc,Point3d referenceSnap, Collection<IsectInfo> snaps, Collection<IsectInfo>... constrained) 
	{
		this(timestamp,referenceSnapSc,referenceSnap,snaps,Arrays.asList(constrained));
	}
	public SnapInfo(long timestamp, Point2d referenceSnapSc, Point3d referenceSnap,Collection<IsectInfo> snaps,
				Collection<Collection<IsectInfo>> constrained) 
	{
		super();
		
		this.timestamp=timestamp;
		// The constraint sets are copied into a new deque; ArrayDeque rejects null elements. snaps
		// is kept as given.
		this.constrained=new ArrayDeque<>(constrained);
		this.referenceSnapSc=referenceSnapSc;
		this.referenceSnap=referenceSnap;
		this.snaps=snaps;
	}
	/**
	 *	@return whether this SnapInfo describes an actually snapped location (as opposed to a "don't care" point)
	 */
	public boolean isSnapped()
	{
		// Needs a constraint set; then it counts as snapped if any snap exists or the final
		// location differs exactly from the reference point.
		if (constrained.isEmpty()) return false;
		
		if (!snaps.isEmpty()) return true;
			
		if (!getFinalSnapLocation().equals(referenceSnap)) return true;
		
		return false;
	}
	/**
	 *	@return xyz location of the snap point, or null if there is no constraint set
	 */
	public Point3d	getFinalSnapLocation()
	{
		// An empty last set throws NoSuchElementException here.
		Collection<IsectInfo> 	lastConstraintSnapSet = constrained.peekLast();
		
		return lastConstraintSnapSet==null
				? (Point3d)null
				: (lastConstraintSnapSet.iterator().next()).isectPoint;
	}
	/**
	 *	@return the first snap of the last constraint set, or null if there is no constraint set
	 */
	public IsectInfo	getFinalSnap()
	{
		Collection<IsectInfo> 	lastConstraintSnapSet = constrained.peekLast();
		
		return lastConstraintSnapSet==null
				?(IsectInfo)null
				:lastConstraintSnapSet.iterator().next();
	}
	/**
	 * @return the snaps of the last constraint set, or an empty collection if there is no constraint set
	 */
	public Collection<IsectInfo> getFinalSnaps()
	{
		Collection<IsectInfo> lastConstraintSnapSet=constrained.peekLast();
		
		if (lastConstraintSnapSet==null) return Collections.emptyList();
		
		return lastConstraintSnapSet;
	}
	/**
	 * The result is held in d_firstSnapConstraint; the view only matters when the supplier runs.
	 */
	public ISnapConstraint getFirstConstraint(final View v)
	{
		return d_firstSnapConstraint.get(() -> 
		{
			// With no view every point maps to (0,0), so every constraint snap matches the first
			// snap's screen point.
			Function<Point3d,Point2d>	sFn = (Point3d locHint) -> 
										{
											Point3d locSc=	v!=null
																? v.worldToScreen(locHint)
																: new Point3d();	
											return new Point2d(locSc.x,locSc.y);
										};
			IsectInfo ii=null;

			Iterator<IsectInfo> itr=snaps.iterator();
			
			if (!itr.hasNext()) return null;

			// If the first snap is itself a constraint it is returned directly.
			if ((ii=itr.next()).obj instanceof ISnapConstraint) 
			{
				return (ISnapConstraint)ii.obj;
			}

			Point3d		downsamplePt	=ii.isectPoint;

			final Point2d	downsampleSc	=sFn.apply(downsamplePt);

			assert snaps instanceof IFilteredCollection : "The snaps should have been filtered "+
															"by an occlusion filter. If not, something is probably weird "+
															"with how we're storing snaps and needs to be revisited.";			

			// first constraint snap that lands on the same screen point as the first snap
			Iterator<IsectInfo> 	itrConstr=theUtil.preFilter(snaps,IsectInfo.class,(IsectInfo i) -> 
			{
				if (i.obj instanceof ISnapConstraint)
				{
					Point2d	downsampleSc2=sFn.apply(i.isectPoint);

					// A 1e-9 tolerance in screen units means effectively the same projected point.
					return downsampleSc2.epsilonEquals(downsampleSc,1e-9);
				}
				return false;					
			}).iterator();

			// Null when no constraint snap projects onto that point.
			return itrConstr.hasNext()?((ISnapConstraint)itrConstr.next().obj):null;				
		});
	}
}
