/*
 * A Swing dialog, modal by default, that puts caller content in a bordered center pane above a
 * right-aligned row of standard buttons chosen by a bit mask. Button presses, Escape and the close
 * box set d_status, notify registered DlgListener objects through fireButtonPressed, and then hide
 * the dialog where that button's rules allow. Hiding also disposes the dialog unless
 * setDisposeAfterModal(false) was called. OK and Apply first run validateData on the dialog pane,
 * and each cancel route first asks the cancel validator. doModal and doModeless both size, center
 * and show the dialog, and doModal returns the status left by whichever route closed it.
 */
package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import melvotra.Intl;
import melvotra.io.TeciLogging;

public class guiDialog extends JDialog implements Modifiable, Validateable {
  private static final long serialVersionUID = -6236922584833846339L;

  /**
   * The window the dialog is centered over in beginShowing.
   */
  private Window d_owner = null;
  /**
   * Vector.add keeps duplicates, so a listener added twice is notified twice per press, and
   * removeDlgListener removes only its first entry.
   */
  private final Vector d_listeners = new Vector();
  private guiPanel d_dialogPane, d_btnPanel;
  /**
   * Each stays null unless its flag was passed to the constructor, and getButton then returns null
   * for it.
   */
  private JButton d_okButton, d_applyButton, d_resetButton, d_cancelButton, d_closeButton, d_helpButton;
  private final WaitCursorMgr d_waitCursorMgr;

  /**
   * When true, prepareSize repacks on every show and makes the preferred size the minimum size,
   * and processComponentEvent keeps the dialog from shrinking below it.
   */
  private boolean d_minimumSizeEnabled = false;
  /**
   * True by default, so every hide through setVisible(false) also disposes the dialog.
   */
  private boolean d_disposeAfterModal = true;
  /**
   * One instance serves Escape, the close box and CancelBtn, so all three go through the same
   * cancel validator.
   */
  protected CancelListener d_cancelListener;
  
  /** Validator for the cancel button or window close.  Defaults to always cancel. */
  Predicate<guiDialog> d_validateCancel = (d) -> true;

  /**
   * Flags are combined with | for the constructor's buttons argument, but are passed one at a time
   * to getButton and fireButtonPressed. For example, OK | CANCEL is 0x0009 and creates an OK and a
   * Cancel button.
   */
  public static final int OK = 0x0001;
  public static final int APPLY = 0x0002;
  public static final int RESET = 0x0004;
  public static final int CANCEL = 0x0008;
  public static final int CLOSE = 0x0010;
  public static final int HELP = 0x0020;

  /**
   * Holds the flag of the button that last closed the dialog, or the value given to endModal.
   */
  public int d_status;

  public guiDialog(Window parent) {
    this(parent, "", 0);
  }
  public guiDialog(Window parent, String title) {
    this(parent, title, 0);
  }
  public guiDialog(Window parent, String title, int buttons) {
    // init runs before d_waitCursorMgr is assigned, so init must not use the wait cursor.
    super(parent, title, Dialog.DEFAULT_MODALITY_TYPE, Application.getDefaultGraphicsConfiguration());
    init(parent, buttons);
    d_waitCursorMgr = new WaitCursorMgr(this);
  }

  /**
   * The order here matters: d_cancelListener must exist before CancelBtn registers it, and OK must
   * be set up after Apply for OK to end up as the default button.
   */
  private void init(Window parent, int buttons) {
    d_owner = parent;
    setResizable(false);
    setModal(true);

    d_btnPanel = new guiPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    d_btnPanel.setBorder(BorderFactory.createEmptyBorder(6, 7, 11, 6));

    addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        // A graphics configuration change makes guiUtil recompute the sizes of the content pane's
        // components.
        if ("graphicsConfiguration".equals(evt.getPropertyName()))
          guiUtil.revalidateComponentSizes(getContentPane());
      }
    });
    d_dialogPane = new guiPanel(new BorderLayout());
    d_dialogPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
    getContentPane().add(d_dialogPane, BorderLayout.CENTER);
    getContentPane().add(d_btnPanel, BorderLayout.SOUTH);
    d_cancelListener = new CancelListener(this);
    // Escape anywhere in the focused window takes the same route as the Cancel button.
    getRootPane().registerKeyboardAction(
            d_cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    // The close box goes through the cancel listener, so the cancel validator can keep it open.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(d_cancelListener);

    // With APPLY alone, Enter triggers Apply. With OK | APPLY, Apply sits to the left of OK and
    // Enter presses OK.
    if ((buttons & APPLY) != 0) {
      d_applyButton = new ApplyBtn(this);
      addButton(d_applyButton);
      getRootPane().setDefaultButton(d_applyButton);
    }
    if ((buttons & OK) != 0) {
      d_okButton = new OkBtn(this);
      addButton(d_okButton);
      // This overrides setDefaultButton() above.
      getRootPane().setDefaultButton(d_okButton);
    }
    if ((buttons & RESET) != 0) { d_resetButton = new ResetBtn(this); addButton(d_resetButton); }
    if ((buttons & CANCEL) != 0) { d_cancelButton = new CancelBtn(this); addButton(d_cancelButton); }
    if ((buttons & CLOSE) != 0) { d_closeButton = new CloseBtn(this); addButton(d_closeButton); }
    if ((buttons & HELP) != 0) { d_helpButton = new HelpBtn(this); addButton(d_helpButton); }

    // A zero size marks the dialog as unsized, so prepareSize packs it on first show.
    setSize(0, 0);
  }

  /**
   * Notifies listeners only; it neither changes d_status nor hides the dialog.
   */
  public static class HelpBtn extends JButton {
    private static final long serialVersionUID = -5078089665456375571L;
    final guiDialog d_dlg;
    public HelpBtn(final guiDialog dlg) {
      super(Intl.intl("Help"));
      d_dlg = dlg;
      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          dlg.fireButtonPressed(HELP);
        }
      });
    }
  }
  /**
   * Close skips both validation and the cancel validator. Listeners run before the hide, so they
   * still see the dialog open and not yet disposed.
   */
  public static class CloseBtn extends JButton {
    private static final long serialVersionUID = 8787561999397553577L;
    final guiDialog d_dlg;
    public CloseBtn(final guiDialog dlg) {
      super(Intl.intl("Close"));
      d_dlg = dlg;
      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          dlg.d_status = CLOSE;
          dlg.fireButtonPressed(CLOSE);
          dlg.setVisible(false);
        }
      });
    }
  }

  public static class CancelListener extends WindowAdapter implements ActionListener {
    
    private final guiDialog dialog;

    CancelListener(guiDialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      cancel(true);
    }
    
    @Override
    public void windowClosing(WindowEvent e) {
      // Hidden here only when the cancel validator allows it.
      cancel(true);
    }
    
    /**
     * If the validator returns false, the status, the listeners and the visibility are all left as
     * they were. Both callers pass true.
     */
    private void cancel(boolean hide) {
      if (!dialog.d_validateCancel.test(dialog))
        return;
      dialog.d_status = CANCEL;
      dialog.fireButtonPressed(CANCEL);
      if (hide)
        dialog.setVisible(false);
    }
  }

  /**
   * Reads dlg.d_cancelListener while it is being built, so it relies on the dialog's init having
   * already created that listener.
   */
  public static class CancelBtn extends JButton {
    private static final long serialVersionUID = -3856647889207645831L;
    private final guiDialog d_dlg;
    public CancelBtn(final guiDialog dlg) {
      super(Intl.intl("Cancel"));
      d_dlg = dlg;
      addActionListener(d_dlg.d_cancelListener);
     }
  }

  public static class OkBtn extends JButton {
    private static final long serialVersionUID = 5288419225231272692L;
    final guiDialog d_dlg;
    public OkBtn(final guiDialog dlg) {
      super(Intl.intl("OK"));
      d_dlg = dlg;
      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // Validation posts its messages and moves focus. An invalid result leaves the dialog
          // open, d_status unchanged and listeners unnotified.
          boolean valid = dlg.validateData(true, true);
          if (valid) {
            dlg.d_status = OK;
            dlg.fireButtonPressed(OK);
            dlg.setVisible(false);
          }
        }
      });
    }
  }

  /**
   * Validates like OK but leaves the dialog open. Its APPLY status is overwritten by whichever
   * route later closes the dialog.
   */
  public static class ApplyBtn extends JButton {
    private static final long serialVersionUID = -5900679642675443611L;
    final guiDialog d_dlg;
    public ApplyBtn(final guiDialog dlg) {
      super(Intl.intl("Apply"));
      d_dlg = dlg;
      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          boolean valid = dlg.validateData(true, true);
          if (valid) {
            dlg.d_status = APPLY;
            dlg.fireButtonPressed(APPLY);
          }
        }
      });
    }
  }

  /**
   * Notifies listeners only, with no validation, status change or hide.
   */
  public static class ResetBtn extends JButton {
    private static final long serialVersionUID = 2856120676573873221L;
    final guiDialog d_dlg;
    public ResetBtn(final guiDialog dlg) {
      super("Reset");
      d_dlg = dlg;
      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          dlg.fireButtonPressed(RESET);
        }
      });
    }
  }

  /** @param validator Predicate that returns {@code true} to allow cancellation of the dialog. */
  public void setCancelValidator(Predicate<guiDialog> validator) {
    // The validator must not be null, because cancel calls test on it every time.
    d_validateCancel = validator;
  }

  public WaitCursorMgr getWaitCursorMgr() { return d_waitCursorMgr; }
  /**
   * Each wait-cursor call passes straight to d_waitCursorMgr, which was built for this dialog.
   */
  public void beginWaitCursor() { d_waitCursorMgr.beginWaitCursor(); }
  public void beginWaitCursor(boolean undoable) { d_waitCursorMgr.beginWaitCursor(undoable); }
  public void beginWaitCursor(int numTimes) { d_waitCursorMgr.beginWaitCursor(numTimes); }
  public void endWaitCursor() { d_waitCursorMgr.endWaitCursor(); }

  public void setHelpIDString(String helpID) {}

  /**
   * Adds to the center region of the dialog pane, where BorderLayout lays out only the most
   * recently added component.
   */
  public void setDialogComponent(JComponent field) { getDialogPane().add(field, BorderLayout.CENTER); }

  /**
   * Each field gets its own left-aligned panel with 12-pixel gaps, and becomes a tab titled by the
   * name at the same index. Fields {a, b} with names {"General", "Advanced"} give two tabs. The
   * asserts run only when assertions are enabled.
   */
  public void setDialogComponents(JComponent[] fields, String[] names) { 
    assert (fields != null && names != null);
    assert (fields.length == names.length);

    JTabbedPane jtp = new JTabbedPane();
    for (int i = 0; i < fields.length; i++) {
      FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 12, 12);
      guiPanel panel = new guiPanel(layout);
      panel.add(fields[i]);
      jtp.add(names[i], panel);
    }
    setDialogComponent(jtp);
  }

  /**
   * Expects a single flag. A combined value such as OK | CANCEL matches no case and returns null.
   */
  public JButton getButton(int button) {
    switch (button) {
      case guiDialog.OK:
        return d_okButton;
      case guiDialog.APPLY:
        return d_applyButton;
      case guiDialog.RESET:
        return d_resetButton;
      case guiDialog.CANCEL:
        return d_cancelButton;
      case guiDialog.CLOSE:
        return d_closeButton;
      case guiDialog.HELP:
        return d_helpButton;
    }
    return null;
  }

  /** Sets the components of the button panel. */
  public void setButtons(JComponent... comps) {
  	// The replacements go through addButton so they get the minimum width. getButton keeps
  	// returning the buttons made in the constructor.
  	d_btnPanel.removeAll();
    for (int i = 0; i < comps.length; i++)
      addButton(comps[i]);
  }

  public void addButton(JComponent button) {
    /** Keeps every button at least as wide as a 'Cancel' button. */
    Dimension min = new JButton(Intl.intl("Cancel")).getPreferredSize();
    // Only the widths are compared, but the whole preferred size is replaced. A button narrower
    // than Cancel, say 50 pixels against 75, becomes 75 wide and also takes Cancel's height.
    if (button.getPreferredSize().getWidth() < min.width)
      button.setPreferredSize(min);
    d_btnPanel.add(button);
  }

  public guiPanel getButtonPanel() { return d_btnPanel; }
  public guiPanel getDialogPane() { return d_dialogPane; }

  /**
   * The size is read before packing so that a size set earlier survives. With 400x300 already set
   * and minimum sizing enabled, the dialog packs, records the packed preferred size as its
   * minimum, and then goes back to 400x300.
   */
  public void prepareSize() {
    // Pack if no size has been set yet or minimum sizing is enabled.
    Dimension current = getSize();
    if (current.width == 0 || current.height == 0 || d_minimumSizeEnabled)
      pack();

    // Set the minimum size if minimum resizing has been enabled.
    if (d_minimumSizeEnabled)
      setMinimumSize(getPreferredSize());

    // An unsized dialog keeps its packed size. A sized one gets its earlier size back, so packing
    // only fed the minimum size.
    if (current.width != 0 && current.height != 0)
      setSize(current);
  }

  private void beginShowing() {
    // Starts as CANCEL, so a dialog hidden without any button reports CANCEL.
    d_status = CANCEL;
    prepareSize();
    setLocationRelativeTo(d_owner);
    // For a modal dialog this call blocks until the dialog is hidden, which is why doModal can
    // read d_status right afterwards.
    setVisible(true);
  }

  /** Used to popup the dialog as a modeless dialog.
   * @return true if dialog opened successfully, false if it was already opened.
   */
  public boolean doModeless() {
    // This prevents the modeless guiDialog from popping up twice.
    if (isVisible())
      return false;
    // Returns as soon as the dialog is shown. The outcome arrives later through the listeners or
    // getStatus.
    setModal(false);
    beginShowing();
    return true;
  }

  public int doModal() {
    setModal(true);
    beginShowing();
    // This is OK, CANCEL or CLOSE from the buttons, or any value passed to endModal. Apply never
    // closes the dialog.
    return d_status;
  }

  /**
   * Sets any status directly, with no validation and no listener notification, then hides the
   * dialog.
   */
  public void endModal(int status) {
    d_status = status;
    setVisible(false);
  }

  public void setDisposeAfterModal(boolean dispose) {
    d_disposeAfterModal = dispose;
  }

  /**
   * The same flag also makes prepareSize repack on every show.
   */
  public void setMinimumSizeEnabled(boolean enabled) {
    if (enabled) {
      enableEvents(101L);
    }
    else {
      disableEvents(101L);
    }
    d_minimumSizeEnabled = enabled;
  }

  /**
   * After default handling, width and height are each raised to the minimum separately. A 200x500
   * size with a 300x400 minimum becomes 300x500.
   */
  protected void processComponentEvent(ComponentEvent evt) {
    super.processComponentEvent(evt);
    Dimension curSize = getSize();
    Dimension min = getMinimumSize();
    if (curSize.width < min.width)
      curSize.width = min.width;
    if (curSize.height < min.height)
      curSize.height = min.height;
    setSize(curSize);
  }

  public int getStatus() { return d_status; }

  /** @deprecated Always throws; use {@link #validateData(boolean, boolean)}. */
  @Deprecated
  public final boolean validateData() throws Exception {
    throw new Exception("No. You lose.");
  }

  /** Performs data validation and returns true when all data within
   * the guiDialog is valid. */
  public boolean validateData(boolean postMessages, boolean focusField) {
    // When guiUtil says the pane should not be validated, the dialog counts as valid.
    if (!guiUtil.shouldValidateChild(d_dialogPane, 0))
      return true;
    return d_dialogPane.validateData(postMessages, focusField);
  }

  /** Returns true when the dialog pane reports being modified. */
  public boolean isModified() {
    return d_dialogPane.isModified();
  }

  /** Passes the modified flag on to the dialog pane. */
  public void setModified(boolean modified) {
    d_dialogPane.setModified(modified);
  }

  public void addDlgListener(DlgListener listener) {
    d_listeners.add(listener);
  }

  public void removeDlgListener(DlgListener listener) {
    d_listeners.remove(listener);
  }

  /**
   * Listeners are called in the order they were registered. A value with no matching case,
   * including a combined flag, calls nothing. Because size is read on every pass, a listener added
   * during dispatch is reached in the same loop.
   */
  public void fireButtonPressed(int button) {
    for (int index = 0; index < d_listeners.size(); index++) {
      DlgListener listener = (DlgListener)d_listeners.get(index);
      switch (button) {
        case guiDialog.APPLY:
          listener.applyPressed();
          break;
        case guiDialog.OK:
          listener.okPressed();
          break;
        case guiDialog.CLOSE:
          listener.closePressed();
          break;
        case guiDialog.CANCEL:
          listener.cancelPressed();
          break;
        case guiDialog.HELP:
          listener.helpPressed();
          break;
        case guiDialog.RESET:
          listener.resetPressed();
          break;
        default:
          break;
      }
    }
  }

  /** Disposes the dialog when it is hidden, if dispose-after-modal is set. */
  public void setVisible(boolean val) {
    // Every hide route ends here, so each one disposes the dialog unless dispose-after-modal was
    // turned off.
    super.setVisible(val);
    if (val == false && d_disposeAfterModal)
      dispose();
  }

  /** Deals with invalid data encountered during validation.
   * If postMessage is true, showMessageBox is called with the message.
   * @param field The field containing the bad data, which will receive
   * the focus when focusField is true.
   * @return false, to invalidate the dialog.
   */
  protected boolean invalidateFld(boolean postMessage, boolean focusField, guiField field,
                                  String message) {
    // Returning false lets validation code end with return invalidateFld(...). The field must be
    // non-null when focusField is true.
    if (postMessage)
      showMessageBox(message);
    if (focusField)
      field.requestFocus();
    return false;
  }

  /**
   * Same steps as invalidateFld, but for a formatted field.
   */
  protected boolean invalidateFormattedFld(boolean postMessage, boolean focusField, 
                                           guiFormattedFld fld, String errorMesg) {
    if (postMessage)
      showMessageBox(errorMesg);
    if (focusField)
      fld.requestFocus();
    return false;
  }

  protected void showMessageBox(String mesg) {
    showInvalidEntryMessage(this, mesg);
  }

  /** Shows a message box as shown by the invalidateFld calls.  Rather than
   using this method, it is better to use the invalidateFld...() routines,
   as these include focus positioning. */
  public static void showInvalidEntryMessage(Component parent, String mesg) {
    // Shows a warning modal over the parent, with a localized title, and blocks until it is
    // dismissed.
    JOptionPane.showMessageDialog(parent, mesg, Intl.intl("Invalid Entry"),
                                  JOptionPane.WARNING_MESSAGE);
  }

  protected void requestFocusHack() {
    // Requests focus for the dialog later on the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {
        // invokeLater runs the request only after the events already queued have been handled.
        public void run() { guiDialog.this.requestFocus(); }
    });
  }

  /**
   * Each dimension is read on its own, and a missing or unparsable value keeps the current one and
   * is logged. With the width key at 640, no height key and an unsized dialog, the size becomes
   * 640x0, and prepareSize then packs because the height is zero. Nothing happens when there is no
   * application.
   */
  public void loadPreferredSize(String widthKey, String heightKey) {
    if (Application.getApp() != null) {
      Dimension size = this.getSize();
      boolean sizeSet = false;
      String width = Application.getApp().getPreference(widthKey);
      if (width != null) {
        try {
          size.width = Integer.valueOf(width);
          sizeSet = true;
        } catch (Exception ex) {
          TeciLogging.logUnhandledException(ex);
        }
      }
      String height = Application.getApp().getPreference(heightKey);
      if (height != null) {
        try {
          size.height = Integer.valueOf(height);
          sizeSet = true;
        } catch (Exception ex) {
          TeciLogging.logUnhandledException(ex);
        }
      }
      if (sizeSet)
        this.setSize(size);
    }
  }

  public void savePreferredSize(String widthKey, String heightKey) {
    if (Application.getApp() != null) {
      Dimension size = this.getSize();
      // Stores both sizes as decimal strings, in the form loadPreferredSize parses back.
      Application.getApp().setPreference(widthKey, Integer.valueOf(size.width).toString());
      Application.getApp().setPreference(heightKey, Integer.valueOf(size.height).toString());
    }
  }

}
