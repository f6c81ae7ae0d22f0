/*
 * Builds a playback control panel that both edits and mirrors one IAnimSession. The panel holds a
 * time slider, media buttons, a seconds field and optional reverse and loop checkboxes. User
 * actions write STATE, TIME, TIME_SCALE or TIME_LOOP into the session. update() refreshes the
 * play/pause, reverse and loop widgets from mediator events. A timer created in connect()
 * repeatedly calls syncTime to move the slider and field. Each sync method removes a widget's
 * listeners while it sets the value, so these updates are not written back into the session.
 */
package melvotra.gui.animate;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.Timer;

import org.jscience.physics.units.SI;

import melvotra.Intl;
import melvotra.animate.IAnimSession;
import melvotra.animate.IAnimSession.State;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagHelper.Anchor;
import melvotra.gui.IListenerStripper;
import melvotra.gui.Mediator;
import melvotra.gui.ValueField;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.BitOptions;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;
import melvotra.util.theUtil;

public class TimeView implements IAnimView, IEventObserver {
	/**
	 * The option values are bit flags that can be combined. For example, OPT_REVERSE | OPT_LOOP =
	 * 3 places both checkboxes, stacked in one small panel.
	 */
	public static final int OPT_REVERSE = 1;
	public static final int OPT_LOOP = 1 << 1;

	final private Mediator d_mediator;
	final IAnimSession d_session;
	final private BitOptions d_options;
	final private guiPanel d_panel;

	final JSlider d_timeSlider;
	final private ValueField<UnitDouble> d_timeField;
	final private JButton d_playPauseBtn;
	final private JButton d_stopBtn;
	final private JButton d_gotoStartBtn;
	final private JButton d_gotoEndBtn;
	final private JButton d_incSpeedBtn;
	final private JButton d_decSpeedBtn;
	final private guiCheckBox d_reverse;
	final private guiCheckBox d_loop;

	/**
	 * This field is non-null exactly while the view is connected. connect() and disconnect() use
	 * it as their guard, so a repeated call does nothing.
	 */
	private Timer d_sliderTimer;

	public TimeView(Mediator mediator, IAnimSession session, int options) {
		this(mediator, session, options, null);
	}

	public TimeView(Mediator mediator, IAnimSession session, int options, Component comp) {
		d_options = new BitOptions(options);
		d_mediator = mediator;
		d_session = session;

		d_panel = new guiPanel();

		// The button toggles only between PAUSED and PLAYING, and leaves any other state alone.
		// Its icon changes later, in syncState, once the session reports the new state.
		d_playPauseBtn = newMediaBtn(Intl.intl("Play"), "Play1", (event) -> {
			final State state = d_session.get(IAnimSession.STATE);

			switch (state) {
			case PAUSED:
				d_session.set(IAnimSession.STATE, State.PLAYING);
				break;
			case PLAYING:
				d_session.set(IAnimSession.STATE, State.PAUSED);
				break;
			default:
				break;
			}
		});

		// Stop pauses playback and also rewinds to the start of the time range.
		d_stopBtn = newMediaBtn(Intl.intl("Stop"), "Stop1", (event) -> {
			d_session.set(IAnimSession.STATE, State.PAUSED);
			d_session.set(IAnimSession.TIME, d_session.get(IAnimSession.TIME_RANGE)[0]);
		});

		d_gotoStartBtn = newMediaBtn(Intl.intl("Move to Beginning"), "SkipBack", (event) -> {
			d_session.set(IAnimSession.TIME, d_session.get(IAnimSession.TIME_RANGE)[0]);
		});
		d_gotoEndBtn = newMediaBtn(Intl.intl("Move to End"), "SkipForward", (event) -> {
			d_session.set(IAnimSession.TIME, d_session.get(IAnimSession.TIME_RANGE)[1]);
		});

		// The speed buttons multiply TIME_SCALE and keep its sign, so the reverse direction
		// survives. For example, -1.0 becomes -2.0.
		d_incSpeedBtn = newMediaBtn(Intl.intl("Increase Speed"), "ScanForward", (event) -> {
			scaleTime(2.0);
		});
		d_decSpeedBtn = newMediaBtn(Intl.intl("Decrease Speed"), "ScanBack", (event) -> {
			scaleTime(0.5);
		});
		d_reverse = new guiCheckBox(Intl.intl("Reverse"));
		// The checkbox negates the current scale instead of reading its own selected state. This
		// stays correct only because syncSpeed keeps the box matched to the sign of the scale.
		d_reverse.addItemListener((event) -> {
			d_session.set(IAnimSession.TIME_SCALE, -1 * d_session.get(IAnimSession.TIME_SCALE));
		});
		d_loop = new guiCheckBox(Intl.intl("Loop"));
		d_loop.addItemListener((event) -> {
			d_session.set(IAnimSession.TIME_LOOP, d_loop.isSelected());
		});

		d_timeField = new ValueField<UnitDouble>(
				new UnitDoubleFormat(new ConstantUnitSrc(SI.SECOND), true, 1), new UnitDouble(0.0, SI.SECOND));
		d_timeField.addValueCommitListener((event) -> {
			d_session.set(IAnimSession.TIME, d_timeField.getValue().get(SI.SECOND));
		});

		d_timeSlider = new JSlider();
		// The maximum of 2000 sets the slider's resolution over the time range. SliderListener and
		// syncTime both divide by getMaximum(), so this value can change without editing either of
		// them.
		d_timeSlider.setMaximum(2000);
		d_timeSlider.setFocusable(false);
		d_timeSlider.addChangeListener(new SliderListener(this));
		d_timeSlider.setMajorTickSpacing(0);
		d_timeSlider.setMinorTickSpacing(0);
		d_timeSlider.setPaintTicks(true);

		// Control Buttons
		final guiPanel controlPnl = new guiPanel();
		{
			final GridBagHelper btnHelper = new GridBagHelper(controlPnl);
			btnHelper.colSpace = 3;

			final List<Object> components = new ArrayList<Object>();
			components.addAll(Arrays.asList(new Component[] {
					d_playPauseBtn,
					d_stopBtn,
					Box.createHorizontalStrut(3),
					d_gotoStartBtn,
					d_decSpeedBtn,
					d_incSpeedBtn,
					d_gotoEndBtn,
					Box.createHorizontalStrut(3),
					d_timeField }));

			// Both checkboxes are always created and wired, but they appear in the layout only
			// when their option bit is set.
			if (d_options.get(OPT_LOOP) && d_options.get(OPT_REVERSE)) {
				components.add(Box.createHorizontalStrut(3));
				final guiPanel optPanel = new guiPanel();

				final GridBagHelper pnlHelper = new GridBagHelper(optPanel);
				pnlHelper.rowSpace = 0;
				pnlHelper.addRow(d_reverse);
				pnlHelper.addRow(d_loop);
				pnlHelper.finalizeRows();

				components.add(optPanel);
			} else if (d_options.get(OPT_REVERSE)) {
				components.add(Box.createHorizontalStrut(3));
				components.add(d_reverse);
			} else if (d_options.get(OPT_LOOP)) {
				components.add(Box.createHorizontalStrut(3));
				components.add(d_loop);
			}

			if (comp != null) {
				components.add(Box.createHorizontalStrut(3));
				components.add(comp);
			}

			components.add(0);
			btnHelper.addRow(theUtil.toArray(components, Object.class));
		}

		final GridBagHelper viewHelper = new GridBagHelper(d_panel, false);

		d_panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		viewHelper.rowSpace = 4;
		viewHelper.addRow(d_timeSlider, Anchor.CENTER, 0, 1.0);
		viewHelper.addRow(controlPnl, Anchor.CENTER, 0);

		// This first sync sets every widget from the session before any event or timer tick
		// arrives.
		sync();
	}

	@Override
	public void connect() {
		// Returning early stops a second connect from registering the observer twice and creating
		// a second timer.
		if (d_sliderTimer != null) {
			return;
		}

		d_mediator.getEvents().addObserver(this);

		d_sliderTimer = AnimUtil.newTimer(16, this, view -> {
			view.syncTime();
		});
	}

	@Override
	public void disconnect() {
		if (d_sliderTimer == null) {
			return;
		}

		d_sliderTimer.stop();
		d_sliderTimer = null;

		d_mediator.getEvents().removeObserver(this);
	}

	private void scaleTime(double scale) {
		final double speed = scale * d_session.get(IAnimSession.TIME_SCALE);
		d_session.set(IAnimSession.TIME_SCALE, speed);
	}

	private static JButton newMediaBtn(String tooltip, String iconName, ActionListener listener) {
		return guiUtil.newMediaBtn(tooltip, "media/" + iconName, listener);
	}

	private static void setMediaIcons(JButton btn, String iconName) {
		guiUtil.setMediaIcons(btn, "media/" + iconName);
	}

	@Override
	public guiPanel getViewUI() {
		return d_panel;
	}

	@Override
	public void update(Events events) {
		IEventRecord scenes = events.getEvents(IAnimSession.class);

		// update() refreshes only the widgets whose session property changed. TIME is not handled
		// here, because the timer polls it.
		if (scenes.isChanged(d_session, IAnimSession.STATE)) {
			syncState();
		}

		if (scenes.isChanged(d_session, IAnimSession.TIME_SCALE)) {
			syncSpeed();
		}

		if (scenes.isChanged(d_session, IAnimSession.TIME_LOOP)) {
			syncLoop();
		}
	}

	public void sync() {
		syncState();
		syncLoop();
		syncSpeed();
		syncTime();
	}

	private void syncState() {
		final State state = d_session.get(IAnimSession.STATE);

		switch (state) {
		case PAUSED:
			d_playPauseBtn.setToolTipText(Intl.intl("Play"));
			setMediaIcons(d_playPauseBtn, "Play1");
			break;
		default:
			d_playPauseBtn.setToolTipText(Intl.intl("Pause"));
			setMediaIcons(d_playPauseBtn, "Pause");
			break;
		}
	}

	private void syncSpeed() {
		final double speed = d_session.get(IAnimSession.TIME_SCALE);

		// The item listener is removed first because setSelected can fire it, and it would then
		// negate TIME_SCALE a second time.
		final IListenerStripper cacher = guiUtil.stripListeners(d_reverse);
		d_reverse.setSelected(speed < 0);
		cacher.restore();
	}

	private void syncLoop() {
		final boolean loop = d_session.get(IAnimSession.TIME_LOOP);

		final IListenerStripper cacher = guiUtil.stripListeners(d_loop);
		d_loop.setSelected(loop);
		cacher.restore();
	}

	private void syncTime() {
		final double time = d_session.get(IAnimSession.TIME);
		final double[] timeRange = d_session.get(IAnimSession.TIME_RANGE);

		// Stop is enabled only when the time has moved past the start of the range.
		d_stopBtn.setEnabled(time > timeRange[0]);

		{ // sync slider
			// For a time of 4 in the range [2, 10] with a maximum of 2000, the value is (2 / 8) *
			// 2000 = 500. The int cast truncates any fraction.
			final int newValue = (int) ((time - timeRange[0]) / (timeRange[1] - timeRange[0]) * d_timeSlider.getMaximum());

			// Without removing the change listeners, setValue would run SliderListener, which
			// would write a time derived from the slider position back into the session.
			final IListenerStripper cacher = guiUtil.stripListeners(
					d_timeSlider::addChangeListener,
					d_timeSlider::getChangeListeners,
					d_timeSlider::removeChangeListener);
			d_timeSlider.setValue(newValue);
			cacher.restore();
		}

		{ // sync field
			// Comparing values first means the field is rewritten only when the time has actually
			// changed, not on every timer tick.
			if (d_timeField.getValue().get(SI.SECOND) != time) {

				final IListenerStripper cacher = guiUtil.stripListeners(
						d_timeField::addValueCommitListener,
						d_timeField::getValueCommitListeners,
						d_timeField::removeValueCommitListener);
				d_timeField.setTypedValue(new UnitDouble(time, SI.SECOND));
				cacher.restore();
			}
		}
	}
}
