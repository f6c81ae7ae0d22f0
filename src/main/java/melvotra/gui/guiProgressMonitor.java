package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import melvotra.Intl;
import melvotra.util.TaskProgress;

/**
 * Displays progress of an operation to the user. 
 * Allows invocation of changes to UI from non-event dispatch thread. 
 */
public class guiProgressMonitor {
  /** Default delay in ms before dialog shown to user */
  public static final int DEFAULT_DELAY_MS = 500;

  private final Window d_parent;
  private final boolean d_modal;
  private final String d_title;
  final TaskProgress d_progress;
  MonitorDlg d_dialog;
  private Timer d_showTimer;
  private int d_delayMS;
  private boolean d_confirmOnCancel;
  private Consumer<guiDialog> d_cancel;
  private String d_cancelText;

  /** Create with default dialog options */
  public guiProgressMonitor(Window parentFrame, String title, boolean modal, TaskProgress progress) {
    this(parentFrame, title, modal, progress, DEFAULT_DELAY_MS);
  }

  /** Create with delay option */
  public guiProgressMonitor(Window parentFrame, String title, boolean modal, TaskProgress progress, int delayMS) {
    this(parentFrame, title, modal, progress, delayMS, false);
  }

  /** Create with confirm option */
  public guiProgressMonitor(Window parentFrame, String title, boolean modal, TaskProgress progress, int delayMS,
      boolean confirmOnCancel) {
    d_modal = modal;
    d_title = title;
    d_parent = parentFrame;
    d_progress = progress;
    d_delayMS = delayMS;
    d_confirmOnCancel = confirmOnCancel;

    // By default, cancelling just cancels the TaskProgress; setCancelOp replaces this.
    d_cancel = (dlg) -> {
      if (d_progress != null) d_progress.cancel();
    };
  }

  /** Set operation to call on cancel */
  public void setCancelOp(Consumer<guiDialog> op) {
    d_cancel = op;
  }

  /** Set whether to put up a message dialog to confirm cancellation */
  public void setConfirmOnCancel(boolean confirm) {
    d_confirmOnCancel = confirm;
  }

  /** Get whether confirm on cancel */
  public boolean getConfirmOnCancel() {
    return d_confirmOnCancel;
  }

  /** Set how long to wait before popping up dialog */
  public void setPopupDelay(int delay) {
    d_delayMS = delay;
  }

  /** Get what how long to wait before popping up dialog */
  public int getPopupDelay() {
    return d_delayMS;
  }

  /** Set text for cancel button */
  public void setCancelText(String text) {
    if (d_dialog != null) {
      // Applies the text at once if the dialog exists; the stored value covers a dialog created
      // later.
      d_dialog.getButton(guiDialog.CANCEL).setText(text);
    }
    d_cancelText = text;
  }

  /** Begin monitoring progress */
  public void begin() {
    run(() -> beginEventThread());
  }

  /**
   * Run a PMRunnable and automatically begin and end the progress monitor when it runs and/or throws an exception. 
   * @param runnable the runnable to run
   * @throws ExecutionException see inner exception for what happened
   * NOTE this uses SecondaryLoop, so it does not consume CPU while waiting, and can nest or chain
   * */
  public void exec(PMRunnable runnable) throws ExecutionException {
    exec(() -> {
      runnable.run();
      return null;
    });
  }

  /**
   * Run a Callable and automatically begin and end the progress monitor when it runs and/or throws an exception. 
   * @param callable the callable to run
   * @throws ExecutionException see inner exception for what happened
   * NOTE this uses SecondaryLoop, so it does not consume CPU while waiting, and can nest or chain
   * */
  public <T> T exec(Callable<T> callable) throws ExecutionException {
    // exec must run on the event dispatch thread, because the secondary loop below keeps
    // dispatching events there while the worker runs.
    if (!EventQueue.isDispatchThread()) {
      throw new IllegalThreadStateException();
    }

    final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    // One-element arrays let the worker lambda hand back its result and exception, since captured
    // locals must be effectively final.
    final Throwable[] es = new Throwable[] { null };
    final Object[] os = new Object[] { null };

    // The worker begins the monitor, runs the task, and in finally ends it and exits the loop, so
    // loop.enter() returns even when the task throws.
    Runnable r = () -> {
      try {
        begin();
        os[0] = callable.call();
      } catch (Throwable ex) {
        es[0] = ex;
      } finally {
        end();
        loop.exit();
      }
    };

    // The wait cursor covers the whole time the loop is entered and is restored once the worker
    // has exited it.
    Application app = Application.getApp();
    if (app != null) {
      app.beginWaitCursor();
    }
    new Thread(r).start();
    loop.enter();
    if (app != null) {
      app.endWaitCursor();
    }

    // CancellationException is rethrown as it is, so callers can catch it apart from failures;
    // every other throwable is wrapped in ExecutionException.
    if (es[0] != null) {
      if (es[0] instanceof CancellationException) {
        throw (CancellationException)es[0];
      }
      throw new ExecutionException(es[0]);
    }

    // os[0] was set only from callable.call(), so the cast matches T; it stays null if the task
    // threw.
    @SuppressWarnings("unchecked")
    T retVal = (T)os[0];

    return retVal;
  }

  final void beginEventThread() {
    // Neither field is reset in this class, so the dialog is created at most once per monitor and
    // later begin calls do nothing.
    if (d_showTimer != null || d_dialog != null) {
      return;
    }

    if (d_delayMS > 0) {
      // Fires once after the delay and shows the dialog only if the task is still running, so
      // short tasks never flash a dialog; a null progress counts as running.
      d_showTimer = new Timer(d_delayMS, event -> {
        if (d_progress == null || d_progress.isRunning()) {
          showDialog();
        }
      });
      d_showTimer.setRepeats(false);
      d_showTimer.start();
    } else {
      // A delay of zero or less shows the dialog at once.
      showDialog();
    }
  }

  final void showDialog() {
    d_dialog = new MonitorDlg(d_parent, d_title, d_progress, this);
    // The window's close control alone does not dismiss the dialog; it closes through the cancel
    // validator or end().
    d_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // Returning false keeps the dialog open when the user declines; confirmation is asked only
    // while the task is running.
    d_dialog.setCancelValidator((dlg) -> {
      if (d_confirmOnCancel && (d_progress == null || d_progress.isRunning())) {
        int answer = JOptionPane
            .showConfirmDialog(d_dialog, Intl.intl("Are you sure you want to cancel?"), Intl.intl("Cancel?"),
                JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      d_cancel.accept(dlg);
      return true;
    });

    if (d_cancelText != null) {
      d_dialog.getButton(guiDialog.CANCEL).setText(d_cancelText);
    }

    if (d_modal) {
      d_dialog.doModal();
    } else {
      d_dialog.doModeless();
    }
  }

  /** Stop received updates and close dialog */
  public void end() {
    run(() -> {
      endEventThread();
    });
  }

  final void endEventThread() {
    if (d_dialog != null) {
      if (!EventQueue.isDispatchThread()) {
        EventQueue.invokeLater(() -> {
          d_dialog.setVisible(false);
        });
      } else {
        d_dialog.setVisible(false);
      }
    }

    // Stopping the timer keeps a pending show from popping up the dialog after end().
    if (d_showTimer != null) {
      d_showTimer.stop();
    }
  }

  /**
   * Runs r now on the event thread, otherwise queues it there; queued work runs later, not before
   * this returns.
   */
  private void run(Runnable r) {
    if (!EventQueue.isDispatchThread()) {
      EventQueue.invokeLater(r);
    } else {
      r.run();
    }
  }

  /** Monitor dialog encapsulating a guiProgressMonitor for actual display */
  static class MonitorDlg extends guiDialog {
    private static final long serialVersionUID = 1L;

    private final guiLabel d_messageLbl;
    private final JProgressBar d_progBar;
    private final TaskProgress d_progress;
    private final guiProgressMonitor d_guiProgressMonitor;

    public MonitorDlg(Window parent, String title, final TaskProgress progress, guiProgressMonitor pm) {
      super(parent, title, CANCEL);

      d_progress = progress;
      d_guiProgressMonitor = pm;

      // build icon panel
      Icon icon = UIManager.getIcon("OptionPane.informationIcon");
      guiLabel iconLabel = new guiLabel(icon);

      // create text panel 
      d_messageLbl = new guiLabel("testtext");
      d_messageLbl.setMinimumSize(new Dimension(200, d_messageLbl.getPreferredSize().height));
      d_messageLbl.setText("");

      d_progBar = new JProgressBar();
      int h = d_progBar.getPreferredSize().height;
      // The bar is 200 wide and at least 12 pixels tall.
      d_progBar.setPreferredSize(new Dimension(200, h > 12 ? h : 12));

      // create progress panel
      guiPanel progressPanel = new guiPanel(new BorderLayout());
      progressPanel.add(iconLabel, BorderLayout.NORTH);

      // label progress panel
      guiPanel prog2Panel = new guiPanel();
      prog2Panel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));

      GridBagHelper gbh = new GridBagHelper(prog2Panel);
      gbh.addFilledRow(d_messageLbl);
      gbh.addFilledRow(d_progBar);

      // add panels to dialog
      guiPanel dlgPane = getDialogPane();
      dlgPane.setLayout(new BorderLayout());
      dlgPane.add(progressPanel, BorderLayout.WEST);
      dlgPane.add(prog2Panel, BorderLayout.CENTER);

      // add timer to keep updated
      setResizable(true);

      Timer t = new Timer(16, (e) -> {
        update();
      }); // assume 60 fps ;)
      // Stops the refresh timer once the window is closed, so update is no longer called.
      addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          t.stop();
        }
      });
      t.start();
      // The first update runs now, so the dialog shows current state before the first timer tick.
      update();
    }

    /**
     * Ends the monitor once the task stops, but still refreshes the display in the same call.
     */
    public void update() {
      if (d_progress != null && !d_progress.isRunning()) {
        d_guiProgressMonitor.end();
      }

      int[] amounts = d_progress == null ? null : d_progress.getProgress();
      // Null progress shows an indeterminate bar; otherwise amounts holds done and total, e.g. {3,
      // 10} shows 30%.
      if (amounts == null) {
        d_progBar.setStringPainted(false);
        d_progBar.setIndeterminate(true);
      } else {
        d_progBar.setStringPainted(true);
        d_progBar.setIndeterminate(false);
        d_progBar.setMaximum(amounts[1]);
        d_progBar.setValue(amounts[0]);
      }

      d_messageLbl.setText(d_progress == null ? "" : d_progress.getMessage());

      Dimension ps = getPreferredSize();
      Dimension cs = getSize();
      // Packs only when the content outgrows the dialog, so it grows for long messages but never
      // shrinks, and a size the user enlarged is kept.
      if (ps.getWidth() > cs.getWidth() || ps.getHeight() > cs.getHeight()) {
        pack();
      }

      repaint();
    }
  }

  /** Convenience runnable to allow exceptions */
  public interface PMRunnable {
    /**
     * Lets checked exceptions through; exec wraps them in ExecutionException.
     */
    void run() throws Exception;
  }
}
