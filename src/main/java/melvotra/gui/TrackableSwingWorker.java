package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Timer;

import melvotra.util.Stopwatch;

/**
 * This implements a swing worker that tracks progress as that is needed for our
 * progress bar management system.
 */
public abstract class TrackableSwingWorker extends SwingWorker implements Trackable {
	public final static int ProgressCheckInterval = 250;
	private final Timer d_progressTimer;
	private final BoundedRangeModel d_brModel;
	public Stopwatch d_sw = new Stopwatch();
	private boolean d_isFinished;

	/**
	 * Create the default model and our timer for updating it
	 */
	public TrackableSwingWorker() {
		// javax.swing.Timer fires on the event dispatch thread, so the progress model is refreshed
		// there every 250 ms while the worker runs.
		d_progressTimer = new Timer(ProgressCheckInterval, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkProgress();
			}
		});
		d_brModel = new DefaultBoundedRangeModel(0, 0, 0, 100);
	}

	/**
	 * Reset the model to a value of zero in the range 0 to 100
	 */
	private void initProgressModel() {
		d_brModel.setRangeProperties(0, 0, 0, 100, false);
	}

	/**
	 * Start the timer and then call the super.
	 */
	@Override
	public void start() {
		// Reset before starting so a reused worker does not report the previous run's finished
		// flag or full bar.
		d_isFinished = false;
		initProgressModel();
		d_progressTimer.start();
		super.start();
	}

	/**
	 * Clean up the timer and set the values
	 */
	@Override
	public void finished() {
		d_progressTimer.stop();
		System.out.println("Task completed!!!");
		// The maximum is set before the value because DefaultBoundedRangeModel clamps the value to
		// the current maximum.
		d_brModel.setMaximum(getTotal());
		d_brModel.setValue(getTotal());
		d_isFinished = true;
	}

	public boolean isFinished() {
		return d_isFinished;
	}

	@Override
	public void interrupt() {
		d_progressTimer.stop();
		super.interrupt();
	}

	/**
	 * Update the model from the current progress values
	 */
	public void checkProgress() {
		// Same order as in finished(): raise the maximum first, or a larger current value is
		// clamped to the old maximum.
		d_brModel.setMaximum(getTotal());
		d_brModel.setValue(getCurrent());
	}

	public BoundedRangeModel getProgressModel() {
		return d_brModel;
	}
}
