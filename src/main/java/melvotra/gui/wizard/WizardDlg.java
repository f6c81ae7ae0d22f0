package melvotra.gui.wizard;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;

/** Button-driven multi-page wizard interface.
    A wizard, when modal, solicits input from the user, generally in order to create or modify an object.

    <p>The user interacts with the class in the doModal() method, and must finish with
       either a FINISH state or a CANCEL state.
*/
public class WizardDlg<T> extends JDialog implements Observer {
	/** Serialization ID */
	private static final long serialVersionUID = 796214836006351940L;

  /** Return state after doModal() -- final answer is FINISH (completed wizard, apply to data). */
  public final static int FINISH = 1;

  /** Return state after doModal() -- final answer is Cancel (user canceled, do no work). */
  public final static int CANCEL = 8;

  /** The previous cards in the order the user has viewed them. */
  private final Stack<AWizardCard> d_prevCards;

	/** Current card. */
	private AWizardCard <T>d_card;

  /** The top banner. */
  private final TopBanner d_banner;

  /** The bottom bar with back, next, cancel, and finish buttons. */
  private final ButtonBar d_buttonBar;

  /** Data bean. */
  private T d_data;

  /** Indicates completion status of the wizard, which is CANCEL (don't do work, don't apply to data)
  or FINISH (completed wizard, do work, apply to data).  When configured for modal use, this is the return value of the modal call. */
  private int d_status;

  /** Constructor.
  @param owner parent frame.
  @param title of the window.
  @param bannerTitle -- banner text displayed across the top.
  @param firstCard -- the initial wizard card to display. */
  public WizardDlg(final Window owner, String title, String bannerTitle, AWizardCard<T> firstCard) {
    // With the default modality, setVisible(true) in doModal() blocks until finish() or cancel()
    // hides the dialog.
    super(owner, title, DEFAULT_MODALITY_TYPE);
    d_prevCards = new Stack<AWizardCard>();
    d_card = firstCard;
    // The bean stays null until init(). Cards that receive it must cope with null.
    d_data = null;
    // -1 is neither FINISH nor CANCEL. doModal() replaces it before showing the dialog.
    d_status = -1;

    // initialize GUI components
    d_banner = new TopBanner();
    d_buttonBar = new ButtonBar();

    // lay out the dialog
    Container contentPane = getContentPane();
    GridBagHelper gbh = new GridBagHelper(contentPane);
    gbh.colSpace = 0;
    gbh.rowSpace = 0;

    gbh.addFilledRow(d_banner);
    gbh.addSeparator();
    // switchTo() re-adds each replacement card at column 0, row 2, so this row and that position
    // have to stay in step.
    gbh.addRow(d_card, new int[]{1, 1}, new double[]{1, 1});
    gbh.addSeparator();
    gbh.addFilledRow(d_buttonBar);

    // configure dialog
    d_banner.setTitle(bannerTitle);
    d_banner.setSubTitle(d_card.getSubTitle());
    // Observing the card lets its changes reach update(), which refreshes the banner and buttons.
    d_card.addObserver(this);

    // make sure we want to close if they try to blow us away
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener (new WindowAdapter()
    {
      public void windowClosing (WindowEvent we) {
        cancel();
      }
    });
  }

  /** Packs the wizard. */
  public void pack() {
    super.pack();
  }

  /** Gets the data associated with this wizard dialog.
      The data will be meaningful when FINISH occurs, which
  indicates that the chain of wizard cards has completed and the data can be read. */
  public T getData() { return d_data; }

  /** Initiates the wizard modal loop.
  @return completion status, which is guaranteed as being either CANCEL or FINISH. */
  public int doModal() {
    // Any exit other than finish() reports CANCEL.
    d_status = CANCEL;
    // The buttons follow the current card even when init() was never called, as in the demo.
    updateButtons();
    pack();
    setLocationRelativeTo(getParent());
    // This call blocks while the modal dialog is showing.
    setVisible(true);

    return d_status;
  }

  /** Initializes the wizard with a new/existing data.
   * @param data
   */
  public void init(T data) {
    d_data = data;
    // init() is where the first card first sees the bean, and the buttons then follow that bean.
    d_card.initFrom(d_data);
    updateButtons();
  }

  /** Switches the wizard contents to a new sub card and makes that the current focus.
  @param newCard the new card to make current. */
  private void switchTo(final AWizardCard newCard) {
    // swap out old card with the new card
    Container contentPane = getContentPane();

    // The old card leaves the grid cell before the new card takes the same cell.
    contentPane.remove(d_card);

    GridBagUtil.add(contentPane, newCard, 0, 2, 1, 1, 0, 0, 0, 0, 1, 1.0, 1.0);

    // The dialog is already showing, so the layout must be revalidated to place the new card.
    contentPane.validate();
    contentPane.repaint();

    // stop observing the old card
    d_card.removeObserver(this);

    // switch out to display new card
    d_card = newCard;
    // initFrom runs on every arrival, including Back, so a card always refills from the bean.
    d_card.initFrom(d_data);
    d_card.addObserver(this);

    // update the banner subtitle and the buttons
    updateBanner();
    updateButtons();
  }

  /** Cancels the current card and navigates back to the previous card. */
  public void back() {
    // pop() throws EmptyStackException on an empty history. The Back button is enabled only when
    // the history holds a card.
    d_card.cancel();
    switchTo(d_prevCards.pop());
  }

  /** Performs necessary work, validates input, saves data to data bean, and then moves to the next card. */
  public void next() {
    next(true);
  }

  /** Like next(), but the current card is not remembered for navigating back. */
  public void skip() {
    next(false);
  }

  private void next(boolean canGoBack) {
    // A card that fails validation stays current, and the history is left untouched.
    if (! d_card.validateData(true, true)) return;
    // Saving happens before leaving, so a later Back reloads these inputs through initFrom.
    d_card.saveTo(d_data);
    // Skipped cards are not pushed, so Back jumps past them.
    if (canGoBack) d_prevCards.push(d_card);

    switchTo(d_card.getNext());
  }

  /** Performs necessary work, validates input, saves data to data bean, and then completes the wizard. */
  public void finish() {
    if (! d_card.validateData(true, true)) return;
    d_card.saveTo(d_data);
    // The status must be set before hiding, since hiding releases doModal(), which returns
    // d_status.
    d_status = FINISH;
    setVisible(false);
  }

  /** Cancels the wizard and indicates this as the status so the caller can ignore the user data.
  @return true, if actually canceled (may not be if the user does not confirm the cancel). */
  public boolean cancel() {
    // confirm
    int rc = JOptionPane.showConfirmDialog(this,
            Intl.intl("Are you sure you want to cancel?"),
            Intl.intl("Confirm Cancel"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
    // No, and closing the confirmation box, both keep the wizard open.
    if (rc != JOptionPane.YES_OPTION) return false;
    d_card.cancel();
    d_status = CANCEL;
    setVisible(false);

    return true;
  }

  /** Coming from update in observable pattern, this is notified whenever the card on display changes.
  This allows the wizard to keep updated on the sub title and relative action button available. */
  public void update(java.util.Observable o, Object arg) {
    updateBanner();
    updateButtons();
    // The banner setters only store strings, so a repaint is needed to show them.
    repaint();
  }

  /** Updates the banner subtitle so the user knows what they are seeing. */
  private void updateBanner() {
    d_banner.setSubTitle(d_card.getSubTitle());
  }

  /** Updates the relative action buttons, based on the current sub card's notion of whether- or not the action is currently available. */
  private void updateButtons() {
    // Back depends only on the history, never on the card.
    d_buttonBar.back.setEnabled(! d_prevCards.isEmpty());
    d_buttonBar.next.setEnabled(d_card.isActionEnabled(d_data, AWizardCard.ACTION_NEXT));
    d_buttonBar.finish.setEnabled(d_card.isActionEnabled(d_data, AWizardCard.ACTION_FINISH));
    d_buttonBar.cancel.setEnabled(d_card.isActionEnabled(d_data, AWizardCard.ACTION_CANCEL));
  }

  public void setBannerIcon(Icon icon) {
  	d_banner.setIcon(icon);
  }

  /** Nested panel to contain all of the buttons drawn across the bottom of the wizard. */
  class ButtonBar extends guiPanel
    implements ActionListener
  {
	private static final long serialVersionUID = 1392918317787332300L;

	/** Constructor. */
    public ButtonBar() {
      // The button fields are initialized before this body runs, so they can be wired here even
      // though they are declared below.
      super();

      // configure buttons
      back.addActionListener(this);
      next.addActionListener(this);
      finish.addActionListener(this);
      cancel.addActionListener(this);

      setLayout(new GridBagLayout());

      GridBagUtil.add(this, Box.createGlue(), 0, 0, 1, 1, 0, 0, 0, 0, 2, 1.0, 0.0);
      GridBagUtil.add(this, Box.createHorizontalStrut(100), 1, 0, 1, 1, 0, 0, 0, 0, 0, 1.0, 0.0);
      GridBagUtil.add(this, back, 2, 0, 1, 1, 12, 0, 12, 2, 0, 0.0, 0.0);
      GridBagUtil.add(this, next, 3, 0, 1, 1, 12, 0, 12, 12, 0, 0.0, 0.0);
      GridBagUtil.add(this, finish, 4, 0, 1, 1, 12, 0, 12, 12, 0, 0.0, 0.0);
      GridBagUtil.add(this, cancel, 5, 0, 1, 1, 12, 0, 12, 12, 0, 0.0, 0.0);
    }

    /** Responds to button clicks. */
    public void actionPerformed(ActionEvent e) {
      // Buttons are matched by identity against the four fields.
      if (e.getSource() == back) {
        WizardDlg.this.back();
        return;
      }
      if (e.getSource() == next) {
        WizardDlg.this.next();
        return;
      }
      if (e.getSource() == finish) {
        WizardDlg.this.finish();
        return;
      }
      if (e.getSource() == cancel) {
        WizardDlg.this.cancel();
        return;
      }
    }

    /** Navigates back to the previous card. */
    final JButton back = new JButton(Intl.intl("< Back"));

    /** Moves to the next card. */
    final JButton next = new JButton(Intl.intl("Next >"));

    /** Completes the wizard. */
    final JButton finish = new JButton(Intl.intl("Finish"));

    /** Cancels the wizard. */
    final JButton cancel = new JButton(Intl.intl("Cancel"));
  }

  /** Banner across the top of the wizard showing the title, the current card's subtitle and an optional icon. */
  static class TopBanner extends guiPanel {
	/** Serialization ID */
	private static final long serialVersionUID = 6315463571342349651L;

	/** Main title. */
    private String d_title;

    /** Subtitle. */
    private String d_subTitle;

    /** The icon at the right of the banner graphic. */
    private Icon d_icon;

    /** Constructs a new TopBanner. */
    public TopBanner() {
      super();

      // A narrow preferred width keeps the banner from widening the dialog. The filled row
      // stretches it across. The height is fixed at 59.
      setPreferredSize(new Dimension(10, 59));
      this.setMinimumSize(getPreferredSize());

      d_title = null;
      d_subTitle = null;
      d_icon = null;
    }

    /** Sets the title for this panel. */
    public void setTitle(String title) { d_title = title; }

    /** Sets the subtitle for this panel. */
    public void setSubTitle(String subTitle) { d_subTitle = subTitle; }

    /** Sets the icon for this panel. */
    public void setIcon(Icon icon) { d_icon = icon; }

    /** Paints the gradient background, the icon and the titles. */
    public void paintComponent(Graphics g) {
      super.paintComponent(g);

      // set up the background paint
      // We want the full 0.61, 0.76, 0.93 if we are on the right side of the width
      float widthPercent = 1f;
      // The gradient runs from white at the left edge to the blue at full width.
      GradientPaint gp = new GradientPaint(0, 0, Color.WHITE, getWidth() * widthPercent, 0, new Color(0.61f, 0.76f,0.93f));
      Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(gp);
      g2.fillRect(0, 0, getWidth(), getHeight());

      if (d_icon != null) {
	      // the icon is centered vertically
	      int imageWidth = d_icon.getIconWidth();
	      int imageHeight = d_icon.getIconHeight();
	
	      // the right margin equals the top margin, or 8 if the icon is too tall
	      int y = (getHeight() - imageHeight) / 2;
	      // Example: with a height of 59 and a 32-pixel icon, y is 13 and x is width - 45. A
	      // taller icon gives y <= 0 and a right margin of 8.
	      int x = getWidth() - (y > 0 ? y : 8) - imageWidth;

	      d_icon.paintIcon(this, g2, x, y);
      }

      // position the text relative to the size of an "M"
      g2.setFont(getFont());
      Rectangle2D nameBounds = g2.getFontMetrics().getStringBounds("M", g2);
      g2.setColor(Color.BLACK);
      // Offsets scale with the font. Example: an M of 10x15 puts the title at (20, 22) and the
      // subtitle at (40, 40).
      long M_widthPixels = (int) nameBounds.getWidth();
      long M_heightPixels = (int) nameBounds.getHeight();
      int x = (int) M_widthPixels * 2;
      int y = (int) M_heightPixels * 3 / 2;
      g2.setFont(getFont().deriveFont(Font.BOLD));
      // drawString rejects null, so both the title and the card subtitle must be non-null while
      // the banner paints.
      g2.drawString(d_title, x, y);
      x += (int) M_widthPixels * 2;
      y += (int) M_heightPixels * 5/4;

      g2.setFont(getFont());
      g2.drawString(d_subTitle, x, y);
    }
  }
}
