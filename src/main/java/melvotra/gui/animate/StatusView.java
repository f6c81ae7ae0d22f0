/*
 * Shows an animation session's play state, speed, current time and frame rate in four panes of a
 * status bar. The constructor fills every pane once through sync. connect subscribes to session
 * events and starts two timers from AnimUtil.newTimer: one polls the frame rate every 1000 ms and
 * one polls the time every 16 ms. Events refresh only speed and state. disconnect stops both
 * timers and unsubscribes, and a non-null d_fpsTimer marks the connected state. Before writing
 * text, each pane is sized to fit a large sample message, so its width does not jitter as values
 * change.
 */
package melvotra.gui.animate;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.Timer;

import melvotra.Intl;
import melvotra.animate.IAnimSession;
import melvotra.animate.IAnimSession.State;
import melvotra.gui.Mediator;
import melvotra.gui.guiLabel;
import melvotra.gui.guiStatusBar;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;

public class StatusView implements IAnimView, IEventObserver {

  private final Mediator     d_mediator;
  private final IAnimSession d_session;
  private final BarInfo      d_barInfo;
    
  private Timer            d_fpsTimer;
  private Timer            d_timeTimer;
    
  /**
   * Starts at negative infinity so the first syncFPS never matches a real reading and always
   * writes the pane.
   */
  private double           d_lastFPS = Double.NEGATIVE_INFINITY;
  private double           d_lastTime = Double.NEGATIVE_INFINITY;

  /**
   * Starts as an empty range. Only element 1, the end of the range, is compared in syncTime, which
   * replaces this with the session's own array.
   */
  private double[]         d_lastTimeRange = { 
     Double.POSITIVE_INFINITY, 
     Double.NEGATIVE_INFINITY
    };

  /**
   * Animate status bar index information: which indices are used, and the
   * status bar itself.
   */
  public static class BarInfo {
    public final guiStatusBar bar;
    public final int          statusIx;
    public final int          timeIx;
    public final int          speedIx;
    public final int          fpsIx;

    public BarInfo() {
      bar      = new guiStatusBar();
      statusIx = 0;
      // The default bar treats pane 0 as the status pane and appends three labels, taking their
      // indices from addPane.
      timeIx   = bar.addPane(new guiLabel(), 0.0);
      speedIx  = bar.addPane(new guiLabel(), 0.0);
      fpsIx    = bar.addPane(new guiLabel(), 0.0);
    }

    /**
     * Generate status info, given a bar and pane indices
     */
    public BarInfo(guiStatusBar bar, int statusIx, int timeIx, int speedIx,
    int fpsIx) {
      this.bar      = bar;
      this.statusIx = statusIx;
      this.timeIx   = timeIx;
      this.speedIx  = speedIx;
      this.fpsIx    = fpsIx;
    }
  }

  /////////////////////////////////////////////////////////////////////////
  // ctors
  /////////////////////////////////////////////////////////////////////////

  public StatusView(Mediator mediator, IAnimSession session) {
    this(mediator, session, new BarInfo());
  }

  public StatusView(Mediator mediator, IAnimSession session,
    BarInfo barInfo) {
    d_mediator = mediator;
    d_session = session;
    d_barInfo = barInfo;

    // Fills the panes right away so the bar shows values even before connect is called.
    sync();
  }

  public BarInfo getBarInfo() {
    return d_barInfo;
  }

  /////////////////////////////////////////////////////////////////////////
  // Connect/disconnect
  /////////////////////////////////////////////////////////////////////////

  @Override
  public void connect() {
    // Already connected, so a second connect adds no second observer or timers.
    if (d_fpsTimer != null) return;

    d_mediator.getEvents().addObserver(this);

    // The timers hold this view only weakly, and AnimUtil's cleaner stops them if the view becomes
    // unreachable without a disconnect.
    d_fpsTimer = AnimUtil.newTimer(1000, this, StatusView::syncFPS);
    // Time changes on every frame and is not read from events, so it is polled at about 60 Hz, and
    // syncTime skips unchanged readings.
    d_timeTimer = AnimUtil.newTimer(16, this, StatusView::syncTime);
  }

  @Override
  public void disconnect() {
    if (d_fpsTimer == null) return;

    // d_timeTimer is left non-null, but the next connect replaces it.
    d_timeTimer.stop();
    d_fpsTimer.stop();
    d_fpsTimer = null;

    d_mediator.getEvents().removeObserver(this);
  }

  @Override
  public Component getViewUI() {
    return d_barInfo.bar;
  }
  
  /////////////////////////////////////////////////////////////////////////
  // Sync
  /////////////////////////////////////////////////////////////////////////

  public void sync() {
    syncFPS();
    syncSpeed();
    syncTime();
    syncState();
  }

  /////////////////////////////////////////////////////////////////////////
  // Format strings
  /////////////////////////////////////////////////////////////////////////

  private static String formatFPS(double fps) {
    return String.format(Intl.intl("Framerate: %.1f fps"), fps);
  }

  private static  String formatTime(double t) {
    // Splits whole seconds into minutes and seconds, e.g. 125.7 floors to 125 and gives 2 and 5,
    // printed as "2:05".
    int seconds = (int) Math.floor(t);
    int minutes = seconds / 60;
    seconds -= 60 * minutes;

    return String.format(Intl.intl("%d:%02d"), minutes, seconds);
  }

  /**
   * Builds a sign, a "1/" prefix for slow motion and a rounded factor, e.g. -0.25 becomes "-",
   * then abs 0.25 < 1 gives "1/" and 1/0.25 = 4, printed as "-1/4 X". 1.5 rounds to "2 X".
   */
  private static  String formatSpeed(double s) {
    String slash = "";
    if (s < 0) // negative speed
      slash += "-";

    s = Math.abs(s);
    if (s < 1.0) { // slow motion
      slash += "1/";
      s = 1.0 / s;
    }

    slash += Math.round(s) + " X";

    return slash;
  }

  private static String formatSpeedMsg(double s) {
    String speedStr = formatSpeed(s);
    return String.format(Intl.intl("Speed: %s"), speedStr);
  }

  private static String formatTime(double cur, double dur) {
    return String.format(Intl.intl("Time: %s / %s"),
      formatTime(cur), formatTime(dur));
  }

  /////////////////////////////////////////////////////////////////////////
  // Utilities
  /////////////////////////////////////////////////////////////////////////

  private static int getDesiredWidth(guiStatusBar bar, int paneIx,
    String msg) {
    // bracket existing message
    guiLabel label = (guiLabel) bar.getPane(paneIx);
    String oldMsg = label.getText();

    // compute and store largest message needed for entry
    label.setText(msg);
    label.setPreferredSize(null);
    Dimension prefSize = label.getPreferredSize();

    // restore old message
    label.setText(oldMsg);

    return prefSize.width;
  }

  private static void setWidth(guiStatusBar bar, int paneIx, int width) {
    JComponent comp = bar.getPane(paneIx);
    
    // Fixes only the width and keeps the pane's current preferred height.
    comp.setPreferredSize(new Dimension(width, comp.getPreferredSize().height));
  }

  /////////////////////////////////////////////////////////////////////////
  // Synchronizers
  /////////////////////////////////////////////////////////////////////////

  private void syncSpeed() {
    guiStatusBar bar = d_barInfo.bar;
    int speedIx = d_barInfo.speedIx;

    // set a conservative width for the speed pane
    int width = getDesiredWidth(bar, speedIx, formatSpeedMsg(128));
    width = Math.max(width,
      getDesiredWidth(bar, speedIx, formatSpeedMsg(1.0 / 32)));

    setWidth(bar, speedIx, width);

    // set the speed pane's message
    double s = d_session.get(IAnimSession.TIME_SCALE).doubleValue();
    bar.setMessage(speedIx, formatSpeedMsg(s));
  }

  private void syncFPS() {
    double fps = d_session.getFPS();

    // Skips relayout and repaint when the rate has not changed since the last poll.
    if (fps == d_lastFPS) return;

    guiStatusBar bar = d_barInfo.bar;
    int fpsIx = d_barInfo.fpsIx;

    // set a conservative width for the FPS pane
    int width1 = getDesiredWidth(bar, fpsIx, formatFPS(9999.9));
    setWidth(bar, fpsIx, width1);

    // set the FPS pane's message
    bar.setMessage(fpsIx, formatFPS(fps));

    d_lastFPS = fps;
  }

  private void syncTime() {
    double cur = d_session.get(IAnimSession.TIME).doubleValue();
    double[] tr = d_session.get(IAnimSession.TIME_RANGE);

    // Whether time or range changed, get the new duration
    double duration = tr[1];

    // A change to only the start of the range does not redraw the time pane.
    if (cur == d_lastTime && duration == d_lastTimeRange[1]) return;

    guiStatusBar bar = d_barInfo.bar;
    int timeIx = d_barInfo.timeIx;

    // set a conservative width for the time pane
    double bigNum = 9999.9;
    // 9999.9 floors to 9999 s, printed as "166:39", so the width fits any time below 10000 s.
    int width1 = getDesiredWidth(bar, timeIx, formatTime(bigNum, bigNum));
    setWidth(bar, timeIx, width1);

    // set the time pane's message
    bar.setMessage(timeIx, formatTime(cur, duration));

    d_lastTime = cur;
    d_lastTimeRange = tr;
  }

  private void syncState() {
    State state = d_session.get(IAnimSession.STATE);
    double cur = d_session.get(IAnimSession.TIME).doubleValue();
    double[] tr = d_session.get(IAnimSession.TIME_RANGE);

    // Extract the message for the state
    String msg;
    if (state == State.PAUSED) {
      // A pause at the start of the range reads as "Stopped"; every state other than PAUSED reads
      // as "Playing".
      msg = (cur == tr[0])
          ? Intl.intl("Stopped")
          : Intl.intl("Paused");
    }
    else {
      msg = Intl.intl("Playing");
    }

    // set the status pane's new message
    d_barInfo.bar.setMessage(d_barInfo.statusIx, msg);
  }

  /////////////////////////////////////////////////////////////////////////
  // IEventObserver
  /////////////////////////////////////////////////////////////////////////

  @Override
  public void update(Events events) {
    // Only speed and state respond to events here, because time and frame rate are kept current by
    // the timers started in connect.
    IEventRecord record = events.getEvents(IAnimSession.class);
    
    if (record.isChanged(d_session, IAnimSession.TIME_SCALE)) {
      syncSpeed();
    }

    if (record.isChanged(d_session, IAnimSession.STATE)) {
      syncState();
    }
  }

}
