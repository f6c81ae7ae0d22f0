package melvotra.scene3d.tools;

import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.SnapInfo;
import melvotra.util.theUtil;

/**
 * Records valid points received by a viewport-ish object as the mouse moves
 * around.
 *
 */
public class MouseHistory
{
	/**
	 * History of mouse moves. At any given time, may contain an "uncommitted"
	 * final point which might either be simply a move or an actual drawing
	 * point. It's up to the the drawing tools to assign meaning to points,
	 * e.g. 1st pt, 2nd pt....
	 */
	private final Deque<Point> d_history;

	/**
	 * Points that can be "redone" by the user
	 *
	 */
	private final Deque<Point> d_undoRedoStack;

	/**
	 * Notified when a new point is added/assigned (even if it's not yet
	 * "committed" as a drawing or anything else)
	 */
	private final List<IListener> d_listeners;

	/**
	 * Whether a point equal to the last point in the history may still be
	 * added.
	 */
	private boolean d_duplicatePointsAllowed;

	/**
	 * Creates an empty point history. This history is not cleared until
	 * {@link #reset()} is called, so users of this class control the history
	 * size.
	 */
	public MouseHistory()
	{
		d_history = new ArrayDeque<>();
		d_undoRedoStack = new ArrayDeque<>();
		d_listeners = new ArrayList<>();
		d_duplicatePointsAllowed = false;
	}

	/**
	 * Sets whether or not duplicate points can be added to the history. By
	 * default, this flag is <code>false</code>.
	 *
	 * @param ok
	 *            New flag value. <code>true</code> allows duplicate points.
	 */
	public synchronized void setDuplicatesAllowed(boolean ok)
	{
		d_duplicatePointsAllowed = ok;
	}

	/**
	 * Returns whether or not duplicate points will be added to the history.
	 *
	 * @return <code>true</code> if duplicate points will be added, otherwise
	 *         <code>false</code>. <code>false</code> by default.
	 */
	public synchronized boolean getDuplicatesAllowed()
	{
		return d_duplicatePointsAllowed;
	}

	/**
	 * Adds a listener to this history.
	 *
	 * @param listener
	 *            Non-null listener.
	 */
	public synchronized void addListener(IListener listener)
	{
		// Removing first keeps a listener registered at most once; re-adding an existing listener
		// moves it to the end of the notification order.
		d_listeners.remove(listener);
		d_listeners.add(listener);
	}

	/**
	 * Removes a listener from this history.
	 *
	 * @param listener
	 *            possibly-null listener.
	 */
	public synchronized void removeListener(IListener listener)
	{
		d_listeners.remove(listener);
	}

	/**
	 * Resets this point history to empty.
	 */
	public synchronized void reset()
	{
		d_history.clear();
		d_undoRedoStack.clear();
	}

	/**
	 * Gets the last user-committed point in the history.
	 *
	 * @return Point or <code>null</code> if there isn't one.
	 */
	public synchronized Point3d getLastCommitted()
	{
		Point result = getLastCommittedPoint();
		return result != null ? result.p : null;
	}

	/**
	 * Gets the last {@link Point} object for the last user-committed point.
	 *
	 * @return Point or <code>null</code> if there isn't one.
	 */
	public synchronized Point getLastCommittedPoint()
	{
		Point result = null;
		Point possiblyTemp = null;

		if(!d_history.isEmpty())
		{
			// try and remove it if it's not a committed point
			if(!d_history.peekLast().committed)
			{
				// Only the tail can be uncommitted, because addPoint drops a trailing temporary
				// point before appending. Popping it lets the point before it be read.
				possiblyTemp = d_history.removeLast();
			}

			// now peek the point past that one
			if(!d_history.isEmpty())
			{
				// Stays null when the temporary point was the only entry.
				result = d_history.peekLast();
			}

			// try and re-add possibly-temporary one
			if(possiblyTemp != null)
			{
				// Restoring the temporary point leaves the history unchanged when this method
				// returns.
				d_history.addLast(possiblyTemp);
			}
		}

		return result;
	}

	/**
	 * Mouse moved.
	 *
	 * @param tool
	 *            tool
	 * @param e
	 *            event
	 * @param info
	 *            Snap info. may be <code>null</code> if there was nothing to
	 *            snap to, in which case we really don't care...
	 */
	public synchronized void mouseMoved(CursorTool tool, MouseEvent e,
			SnapInfo info)
	{
		if(info == null)
		{
			return;
		}

		// a move only adds a temporary, non-dragged point
		addPoint(info, !info.snaps.isEmpty(), false, false);
	}

	/**
	 * Mouse pressed (as in "button down")
	 *
	 * @param tool
	 *            tool
	 * @param e
	 *            event
	 * @param info
	 *            Snap info. may be <code>null</code> if there was nothing to
	 *            snap to, in which case we really don't care...
	 */
	public synchronized void mousePressed(CursorTool tool, MouseEvent e,
			SnapInfo info)
	{
		if(info == null)
		{
			return;
		}

		// Only the left button commits. Other buttons leave the history untouched.
		if(e.getButton() == MouseEvent.BUTTON1)
		{
			// a press commits a point; we're not dragging yet
			addPoint(info, !info.snaps.isEmpty(), true, false);
		}
	}

	/**
	 * Mouse dragged.
	 *
	 * @param tool
	 *            tool
	 * @param e
	 *            event
	 * @param info
	 *            Snap info. may be <code>null</code> if there was nothing to
	 *            snap to, in which case we really don't care...
	 */
	public synchronized void mouseDragged(CursorTool tool, MouseEvent e,
			SnapInfo info)
	{
		if(info == null)
		{
			return;
		}

		// a drag adds a temporary, dragged point, but only once the drag is
		// above the tolerance so tiny mouse jitter doesn't count as a drag
		if(tool.isDragging(MouseEvent.BUTTON1) && tool.aboveTolerance(0))
		{
			addPoint(info, !info.snaps.isEmpty(), false, true);
		}
	}

	/**
	 * Mouse released.
	 *
	 * @param tool
	 *            tool
	 * @param e
	 *            event
	 * @param info
	 *            Snap info. may be <code>null</code> if there was nothing to
	 *            snap to, in which case we really don't care...
	 */
	public synchronized void mouseReleased(CursorTool tool, MouseEvent e,
			SnapInfo info)
	{
		if(info == null)
		{
			return;
		}

		// releasing after a drag above the tolerance commits a dragged point
		if(e.getButton() == MouseEvent.BUTTON1 && tool.dragAboveTolerance(0))
		{
			addPoint(info, !info.snaps.isEmpty(), true, true);
		}
	}

	/**
	 * Drops the trailing temporary point, if any, and marks the point before
	 * it as committed. This will do NOTHING if the last received point was a
	 * "commit" point.
	 */
	public synchronized void finalizePoints()
	{
		if(d_history.isEmpty())
		{
			return;
		}

		if(!d_history.peekLast().committed)
		{
			// If the temporary point was the only entry, the history ends up empty.
			d_history.removeLast();

			if(!d_history.isEmpty())
			{
				// The point before the dropped temporary point is committed. If it was already
				// committed, setting the flag again changes nothing.
				d_history.peekLast().committed = true;
			}
		}
	}

	/**
	 * Helper API. Adds a point marked as snapped and not dragged.
	 *
	 * @param info
	 *            Point information.
	 * @param committed
	 *            Whether the point is committed; its meaning depends on the
	 *            tool.
	 */
	public synchronized void addPoint(SnapInfo info, boolean committed)
	{
		// Snapped is forced to true and dragged to false, whatever the snap info holds.
		addPoint(info, true, committed, false);
	}

	/**
	 * Adds a point.
	 *
	 * @param info
	 *            Point information.
	 * @param snapped
	 *            Whether or not the point actually "snapped" to something or
	 *            not.
	 * @param committed
	 *            Whether the point is committed; its meaning depends on the
	 *            tool.
	 * @param dragged
	 *            @see Point#dragged
	 */
	protected void addPoint(SnapInfo info, boolean snapped, boolean committed,
			boolean dragged)
	{
		// An empty constrained collection means the snap produced no usable location.
		if(info == null || info.constrained.isEmpty())
		{
			// nothing to add
			return;
		}

		// first, toss the last point if it's temporary
		if(!d_history.isEmpty() && !d_history.peekLast().committed)
		{
			// The temporary point is dropped even if the new point turns out to be a duplicate.
			// Moving back onto the last committed location therefore leaves no temporary point.
			d_history.removeLast();
		}

		// now add the newly-received point, unless it duplicates the last one
		if(d_history.isEmpty() || d_duplicatePointsAllowed
				|| !d_history.peekLast().p.equals(info.getFinalSnapLocation()))
		{
			Point point = new Point(info, snapped, dragged, committed);
			d_history.addLast(point);

			// clear the redo stack if this was a commit
			if(point.committed)
			{
				// A new commit starts a new branch, so earlier undone points can no longer be
				// redone.
				d_undoRedoStack.clear();
			}

			// notify listeners
			for(IListener listener : d_listeners)
			{
				// Listeners run while this history's lock is held. A listener must not add or
				// remove listeners here, because d_listeners is being iterated.
				listener.pointAdded(this, point);
			}
		}
	}

	/**
	 * @return size of the history (includes any potential temporary point).
	 */
	public synchronized int size()
	{
		return d_history.size();
	}

	/**
	 * @return size of the history only considering committed points.
	 */
	public synchronized int committedSize()
	{
		// This relies on at most the last point being uncommitted.
		return !d_history.isEmpty() && !d_history.getLast().committed
				? d_history.size() - 1 : d_history.size();
	}

	/**
	 * @return The original interactive point history. May be empty but is never
	 *         <code>null</code>.
	 */
	public synchronized Deque<Point> getHistory()
	{
		// This is the live deque, not a copy. Changes made through it alter the history and are
		// not guarded by this object's lock.
		return d_history;
	}

	/**
	 * @return all {@link Point} objects that are committed, in order (assuming
	 *         the underlying history is ordered)
	 */
	public synchronized Collection<Point> getCommittedHistory()
	{
		// The filtered result is wrapped read-only, but the Point objects inside are the ones in
		// the history.
		return Collections.unmodifiableCollection(theUtil.filter(d_history,
				(pt) -> pt.committed));
	}

	/**
	 * @return all ordered points the user has interacted with thus far
	 */
	public synchronized List<Point3d> getAllPoints()
	{
		List<Point3d> result = new ArrayList<Point3d>(d_history.size());

		for(Point point : d_history)
		{
			result.add(point.p);
		}

		return result;
	}

	/**
	 * @return all "committed" ordered points the user has interacted with thus
	 *         far (will not contain any temporary points).
	 */
	public synchronized List<Point3d> getCommittedPoints()
	{
		List<Point3d> result = new ArrayList<Point3d>(d_history.size());

		for(Point point : d_history)
		{
			if(point.committed)
			{
				result.add(point.p);
			}
		}

		return result;
	}

	/**
	 * @return The last point in the history if it is temporary, or
	 *         <code>null</code> if there isn't one. NOT a defensive copy!
	 */
	public synchronized Point3d getTemporaryPoint()
	{
		// get the LAST point in the history buffer
		return !d_history.isEmpty() && !d_history.getLast().committed
				? d_history.getLast().p : null;
	}

	/**
	 * Removes the last committed point from the history and pushes it on the
	 * redo stack.
	 */
	public synchronized void undo()
	{
		if(!isUndoAvailable())
		{
			// With assertions enabled, calling undo with nothing to undo throws AssertionError.
			// Otherwise the call does nothing.
			assert false;
			return;
		}

		Point pt = getLastCommittedPoint();
		d_undoRedoStack.push(pt);
		// The temporary tail point, if any, is set aside so the committed point itself is
		// removed, then restored after it.
		Point temp = !d_history.peekLast().committed ? d_history.removeLast() : null;
		d_history.removeLast();
		if(temp != null)
		{
			d_history.addLast(temp);
		}
		// Removal is also reported through pointAdded, with the removed point, because IListener
		// has no separate removal callback.
		d_listeners.forEach(listener -> listener.pointAdded(this, pt));
	}

	/**
	 * @return Whether or not {@link #undo()} would do anything.
	 */
	public synchronized boolean isUndoAvailable()
	{
		return getLastCommittedPoint() != null;
	}

	/**
	 * Pops the last undone point from the redo stack and appends it to the
	 * history, preserving what was previously a temporary point after it.
	 */
	public synchronized void redo()
	{
		if(!isRedoAvailable())
		{
			assert false;
			return;
		}

		Point temp = null;

		// The temporary point is set aside so the redone committed point goes before it, keeping
		// it the only uncommitted point at the tail.
		if(!d_history.isEmpty() && !d_history.peekLast().committed)
		{
			temp = d_history.removeLast();
		}

		Point pt = d_undoRedoStack.pop();
		d_history.addLast(pt);

		if(temp != null)
		{
			d_history.addLast(temp);
		}

		d_listeners.forEach(listener -> listener.pointAdded(this, pt));
	}

	/**
	 * @return Whether or not {@link #redo()} would do anything.
	 */
	public synchronized boolean isRedoAvailable()
	{
		// ArrayDeque cannot hold null, so a null peek means the redo stack is empty.
		return d_undoRedoStack.peek() != null;
	}

	/**
	 * Notified when a point is added to or removed from a history.
	 */
	public interface IListener
	{
		public abstract void pointAdded(MouseHistory history, Point point);
	}

	/**
	 * A point in the history.
	 */
	public static class Point
	{
		/**
		 * Final snap location.
		 */
		public final Point3d p;

		/**
		 * Snap information.
		 */
		public final SnapInfo snap;

		/**
		 * Whether or not a snap took place.
		 */
		public final boolean snapped;

		/**
		 * Whether or not the user dragged with a mouse button during this
		 * point.
		 */
		public final boolean dragged;

		/**
		 * Whether or not this point is committed
		 */
		public boolean committed;

		public Point(SnapInfo snap, boolean snapped, boolean dragged,
				boolean committed)
		{
			// The location is fixed at construction. Later changes to the snap info do not move
			// this point.
			this.p = snap.getFinalSnapLocation();
			this.snap = snap;
			this.snapped = snapped;
			this.committed = committed;
			this.dragged = dragged;
		}

		@Override
		public boolean equals(Object o)
		{
			// Equality ignores the committed, snapped and dragged flags. Coordinates may differ by
			// up to 1e-9 each, so (0,0,0) equals (5e-10,0,0).
			return o == this || o instanceof Point
					&& ((Point) o).p.epsilonEquals(p, 1e-9);
		}
	}
}
