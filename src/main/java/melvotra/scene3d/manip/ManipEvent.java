/*
 * An immutable notice sent by a ManipMgr. Each static factory fixes the event type and fills only
 * the field that belongs to that type, leaving the rest null or false. Listeners read getType
 * first and then read the matching field: isCommitted and getNewNode for an ended manipulation,
 * getOldHandle for an active-handle change, getOldSource for a source change.
 */
package melvotra.scene3d.manip;

import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.node.IGeomNode;

public class ManipEvent {

	public enum Type {
		MANIP_STARTED, MANIP_ENDED,
		HANDLES_MODIFIED,
		SOURCE_CHANGED,
		ACTIVE_HANDLE_CHANGED
	}


	private final ManipMgr d_mgr;
	private final Type d_type;
	/**
	 * Only manipEnded can set this to true.
	 */
	private final boolean d_committed;
	/**
	 * Set only by manipEnded; the factory passes whatever node it is given.
	 */
	private final IGeomNode d_newNode;
	/**
	 * Holds the handle that was active before an ACTIVE_HANDLE_CHANGED event.
	 */
	private final IHandle d_oldHandle;
	/**
	 * Holds the source that was replaced in a SOURCE_CHANGED event.
	 */
	private final IMutableGeomSrc d_oldSource;


	/** Manip has just started. */
	public static ManipEvent manipStarted(ManipMgr mgr) {
		return new ManipEvent(mgr, Type.MANIP_STARTED, false, null, null, null);
	}


	/** List of handles has been modified */
	public static ManipEvent handlesModified(ManipMgr mgr) {
		return new ManipEvent(mgr, Type.HANDLES_MODIFIED, false, null, null, null);
	}


	/** Manip has ended; commit refers to if changes to source requested */
	public static ManipEvent manipEnded(ManipMgr mgr, boolean commit, IGeomNode newNode) {
		return new ManipEvent(mgr, Type.MANIP_ENDED, commit, newNode, null, null);
	}


	/** Manip source has changed */
	public static ManipEvent sourceChanged(ManipMgr mgr, IMutableGeomSrc oldSrc) {
		return new ManipEvent(mgr, Type.SOURCE_CHANGED, false, null, null, oldSrc);
	}


	/** Active handle, if one exists, has changed. */
	public static ManipEvent activeHandleChanged(ManipMgr mgr, IHandle oldHandle) {
		return new ManipEvent(mgr, Type.ACTIVE_HANDLE_CHANGED, false, null, oldHandle, null);
	}


	/**
	 * Private, so each event is built by one of the factories and carries a consistent combination
	 * of type and fields.
	 */
	private ManipEvent(ManipMgr mgr, Type type, boolean committed, IGeomNode newNode,
			IHandle oldHandle, IMutableGeomSrc oldSource) {
		this.d_mgr = mgr;
		this.d_type = type;
		this.d_committed = committed;
		this.d_newNode = newNode;
		this.d_oldHandle = oldHandle;
		this.d_oldSource = oldSource;
	}


	public ManipMgr getSource() {
		return d_mgr;
	}


	public Type getType() {
		return d_type;
	}


	public boolean isCommitted() {
		return d_committed;
	}


	public IHandle getOldHandle() {
		return d_oldHandle;
	}


	public IMutableGeomSrc getOldSource() {
		return d_oldSource;
	}


	public IGeomNode getNewNode() {
		return d_newNode;
	}
}
