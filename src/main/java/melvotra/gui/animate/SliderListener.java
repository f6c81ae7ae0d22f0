/*
 * Turns movement of the time slider into a new animation time on the shared session, and pauses
 * playback for the length of a drag. Each change event checks whether the slider's adjusting flag
 * has changed since the last event. It then maps the slider's position onto the session's time
 * range.
 */
package melvotra.gui.animate;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import melvotra.animate.IAnimSession;
import melvotra.animate.IAnimSession.State;

class SliderListener implements ChangeListener {

	final TimeView view;
	private boolean d_slidingTime;
	/**
	 * Holds the session state captured when a drag began, so that it can be restored when the drag
	 * ends. It starts as PAUSED.
	 */
	private State d_stateBeforeSliding;

	SliderListener(TimeView view) {
		this.view = view;
		d_slidingTime = false;
		d_stateBeforeSliding = State.PAUSED;
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// pause playback while the user drags the slider, then restore the previous state
		if (d_slidingTime != view.d_timeSlider.getValueIsAdjusting()) {
			d_slidingTime = view.d_timeSlider.getValueIsAdjusting();

			if (d_slidingTime) {
				d_stateBeforeSliding = view.d_session.get(IAnimSession.STATE);
				view.d_session.set(IAnimSession.STATE, State.PAUSED);
			} else {
				view.d_session.set(IAnimSession.STATE, d_stateBeforeSliding);
			}
		}

		final double percent = (double) view.d_timeSlider.getValue() / view.d_timeSlider.getMaximum();

		final double[] timeRange = view.d_session.get(IAnimSession.TIME_RANGE);

		// With a slider maximum of 2000 and a value of 500, percent is 0.25. With a range of [2,
		// 10], the time is 2 + 0.25 * 8 = 4.0.
		final double animTime = timeRange[0] + percent * (timeRange[1] - timeRange[0]);
		view.d_session.set(IAnimSession.TIME, animTime);
	}
};
