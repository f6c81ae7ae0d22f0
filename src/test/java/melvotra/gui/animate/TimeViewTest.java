/*
 * Checks TimeView against a live AnimSession over the time range 10 to 30. Its buttons set the
 * session's state, speed, direction, loop flag and time. Its controls follow the session's
 * changes, such as Play turning into Pause and the slider tracking the time.
 */
package melvotra.gui.animate;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import melvotra.animate.AnimSession;
import melvotra.animate.IAnimSession;
import melvotra.animate.IAnimSession.State;

/** The time view drives an animation session and follows it. */
class TimeViewTest {

	/**
	 * Finds a button by its tooltip, which changes with state, so a lookup can fail while a button
	 * is switching; the waits below catch that failure.
	 */
	static AbstractButton tip(java.awt.Container root, String tip) throws Exception {
		return find(root, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	@Test
	void controlsSetTheSessionAndFollowIt() throws Exception {
		AnimSession session = new AnimSession();
		// the program's animation loop: a posted event starts the session's next frame
		session.addListener(s -> EventQueue.invokeLater(s::animate));
		session.setTimeRange(10, 30);
		JFrame f = onEdt(() -> {
			TimeView tv = new TimeView(session, session, TimeView.OPT_LOOP | TimeView.OPT_REVERSE);
			tv.connect();
			JFrame fr = new JFrame("time");
			fr.add(tv.getViewUI());
			fr.pack();
			fr.setVisible(true);
			return fr;
		});
		try {
			assertFalse(onEdt(() -> tip(f, "Stop").isEnabled()));
			onEdt(() -> { tip(f, "Play").doClick(); return null; });
			assertEquals(State.PLAYING, session.get(IAnimSession.STATE));
			waitUntil("pause shown", () -> { try { return tip(f, "Pause") != null; } catch (Throwable e) { return false; } });

			// Two increases and one decrease leave the time scale at 2.0.
			onEdt(() -> { tip(f, "Increase Speed").doClick(); tip(f, "Increase Speed").doClick(); tip(f, "Decrease Speed").doClick(); return null; });
			assertEquals(2.0, session.get(IAnimSession.TIME_SCALE));
			click(f, "Reverse");
			// Reverse flips the sign of the scale, from 2.0 to -2.0.
			waitUntil("reversed", () -> session.get(IAnimSession.TIME_SCALE) == -2.0);
			click(f, "Loop");
			waitUntil("loop", () -> session.get(IAnimSession.TIME_LOOP));

			// the slider follows the session's time, and moving it sets the time
			javax.swing.JSlider slider = find(f, javax.swing.JSlider.class, s -> true);
			onEdt(() -> { session.set(IAnimSession.TIME, 15.0); return null; });
			// The slider counts 100 per second from the range start. 15 s gives (15 - 10) × 100 =
			// 500, and 1500 below gives 10 + 15 = 25 s.
			waitUntil("slider at 15 s", () -> slider.getValue() == 500);
			assertTrue(onEdt(() -> tip(f, "Stop").isEnabled()));
			onEdt(() -> { slider.setValue(1500); return null; });
			assertEquals(25.0, session.get(IAnimSession.TIME), 1e-9);

			onEdt(() -> { tip(f, "Move to End").doClick(); return null; });
			assertEquals(30.0, session.get(IAnimSession.TIME));
			// Stop pauses the session and returns the time to the range start, 10.
			onEdt(() -> { tip(f, "Stop").doClick(); return null; });
			assertEquals(State.PAUSED, session.get(IAnimSession.STATE));
			assertEquals(10.0, session.get(IAnimSession.TIME));
			waitUntil("play shown", () -> { try { return tip(f, "Play") != null; } catch (Throwable e) { return false; } });
		} finally {
			onEdt(() -> { f.dispose(); return null; });
		}
	}
}
