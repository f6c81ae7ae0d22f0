package melvotra.gui;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** guiFrame is a JFrame with a few additional features (Java really does seem to leave some stuff out).
 Notably, these are setting the size to a percent of the screen and centering on the screen.
 */
public class guiFrame extends JFrame {
	private static final long	serialVersionUID	= -4316939412685210299L;
	View						d_view;
	private Command				d_closeCommand;
	private final WaitCursorMgr	d_waitCursorMgr;
	final FrameProps			d_frameProps;

	/**
	 ctor
	 */
	public guiFrame() {
		this(null);
	}

	/**
	 guiFrame. */
	public guiFrame(String title) {
		super(title, Application.getDefaultGraphicsConfiguration());
		// Closing is routed through close(), which can veto it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				Application app = Application.getApp();
				if (app != null) {
					// d_view may be null, and it is passed on as is.
					app.setActiveView(d_view);
				}
			}

			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		d_waitCursorMgr = new WaitCursorMgr(this);
		d_frameProps = new FrameProps();
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				saveBounds(e);
			}

			@Override
			public void componentResized(ComponentEvent e) {
				saveBounds(e);
			}

			private void saveBounds(ComponentEvent e) {
				// Records state and bounds on every move and resize.
				d_frameProps.update(guiFrame.this);
			}
		});
	}

	/**
	 setExtendedState. @param state */
	@Override
	public void setExtendedState(int state) {
		super.setExtendedState(state);
		d_frameProps.update(this);
	}

	/**
	getFrameProps. @return the frame properties
	*/
	public FrameProps getFrameProps() {
		return d_frameProps;
	}

	/**
	 getWaitCursorMgr. */
	public WaitCursorMgr getWaitCursorMgr() {
		return d_waitCursorMgr;
	}

	/** Always call endWaitCursor after beginWaitCursor.
	 */
	public void beginWaitCursor() {
		d_waitCursorMgr.beginWaitCursor();
	}

	/** Always call endWaitCursor after beginWaitCursor.
	@param shownow passed on to the wait cursor manager
	*/
	public void beginWaitCursor(boolean shownow) {
		d_waitCursorMgr.beginWaitCursor(shownow);
	}

	/** Always call endWaitCursor after beginWaitCursor.
	 */
	public void beginWaitCursor(int milliseconds) {
		d_waitCursorMgr.beginWaitCursor(milliseconds);
	}

	/** Always call endWaitCursor after beginWaitCursor.
	 */
	public void endWaitCursor() {
		d_waitCursorMgr.endWaitCursor();
	}

	/**
	 Closes and disposes of the frame. 
	 @return false if the frame close is aborted
	 */
	public boolean close() {
		if (d_closeCommand != null) {
			d_closeCommand.execute();
			// With a close command, this method never disposes the frame. It returns false when
			// the command breaks the chain.
			return !d_closeCommand.breakCommandChain();
		} else if (d_view != null) {
			if (!d_view.close()) {
				return false;
			}
			// Reached only after the view agreed to close.
			Application.getApp().getDocument().removeView(d_view);
		}
		dispose();
		return true;
	}

	/**
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose() {
		Application app = Application.getApp();
		if (app != null) {
			// Unregistered from the application before the window is released.
			app.removeFrame(this);
		}
		super.dispose();
	}

	public void setSize(double percentYHeight) {
		//Note: Beware of anything attachinged to 'size' notifications!
		if (percentYHeight <= 0.0) {
			setExtendedState(ICONIFIED);
		} else if (percentYHeight > 1.0) {
			setExtendedState(MAXIMIZED_BOTH);
		} else {
			// Set to normal first so the size applies to an unmaximized window.
			setExtendedState(NORMAL);
			int yHeight = (int) (percentYHeight * Toolkit.getDefaultToolkit().getScreenSize().height);
			setSize(yHeight * 4 / 3, yHeight);
		}
	}

	/**
	 center. */
	public void center() {
		setLocationRelativeTo(null);
	}

	/**
	 setView. @param view */
	public void setView(View view) {
		d_view = view;
	}

	/**
	 getView. @return the view */
	public View getView() {
		return d_view;
	}

	/** Overrides window's close method with the supplied command.
	 @param cmd The close command to execute instead of the default close.
	 */
	public void setCloseCommand(Command cmd) {
		d_closeCommand = cmd;
	}

	/**
	 * Helper class for frame properties attached to a guiFrame
	 */
	public static class FrameProps {
		public Rectangle	lastBounds;
		public int			lastExtendedState	= Frame.NORMAL;

		public FrameProps() {
			// Stays null until the frame is first seen in the normal state.
			lastBounds = null;
		}

		protected void update(guiFrame from) {
			int currentState = from.getExtendedState();
			// The iconified state is never recorded, so the state remembered is the one before
			// minimizing.
			if ((currentState & Frame.ICONIFIED) == 0) {
				lastExtendedState = currentState;
			}
			// Bounds are saved only in the normal state, so maximizing does not overwrite the
			// remembered window size.
			if (currentState == Frame.NORMAL) {
				lastBounds = from.getBounds();
			}
		}
	}
}
