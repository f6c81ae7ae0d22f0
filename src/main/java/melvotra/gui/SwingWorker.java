/*
 * Runs construct on a new thread each time start is called, then queues finished on the event
 * dispatch thread.
 */
package melvotra.gui;

import javax.swing.SwingUtilities;

/**
 * Runs construct on its own thread, then finished on the event dispatch thread.
 */
public abstract class SwingWorker {
	private Thread d_thread;

	/** The work; runs on the worker thread. */
	public abstract Object construct();

	/** Runs on the event dispatch thread after construct returns. */
	public void finished() {}

	public void start() {
		d_thread = new Thread(() -> {
			construct();
			// finished is queued only after construct returns. If construct throws, finished does
			// not run, and the value construct returns is not kept.
			SwingUtilities.invokeLater(this::finished);
		});
		d_thread.start();
	}

	public void interrupt() {
		// Before start there is no thread, so nothing is interrupted.
		if (d_thread != null) d_thread.interrupt();
	}
}
