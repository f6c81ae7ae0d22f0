package melvotra.gui.wizard;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

import melvotra.gui.guiPanel;

/** An abstract card shown within the wizard dialog. Each concrete subclass takes care
    of initializing itself from the data bean, saving its inputs to the data bean,
    notifying observers if anything changes (e.g., validity of the Next and Finish buttons),
    and building the next card in the sequence.
    Subclasses provide their own subtitle to show in the banner of the wizard dialog.

    @see WizardDlg */
public abstract class AWizardCard<T> extends guiPanel {
	private static final long serialVersionUID = -8174783051897241401L;

	/** Action code -- cancel the wizard. */
  final static public int ACTION_CANCEL = 0;

  /** Action code -- navigate to the next page. */
  final static public int ACTION_NEXT = 1;

  /** Action code -- complete the wizard. */
  final static public int ACTION_FINISH = 4;

	/** The subtitle shown in the banner of the wizard dialog. */
	private String d_subTitle;

  /** Constructor.
  Supply the sub title; the text to display in the wizard banner when this card is visible. */
  public AWizardCard(String subTitle) {
    super();
    d_subTitle = subTitle;
  }

  /** Gets the subtitle displayed in the banner of the wizard. */
  public String getSubTitle() {
    return d_subTitle;
  }

  /** Set the subtitle displayed in the banner of the wizard.
      This is the equivalent of setTitle()
  but the banner of the wizard displays a different subtitle for each card, which should be informative about the current state of the wizard. */
  public void setSubTitle(String subTitle) {
    d_subTitle = subTitle;
    // The wizard reads the subtitle only in update() and switchTo(), so the change is flagged to
    // let an observing wizard refresh its banner.
    setModified(true);
  }

  /** Causes the card and wizard dialog to re-pack.
   * <p>
   * Some components of this framework cause cardlets to vary in size and/or state. For example, a table may have
   * rows added to it. If a card should be expanded to accommodate all of the information contained therein, it should
   * call repack() after updating its content.
   */
  protected void repack() {
    // getWizard() is null while the card is not yet inside a WizardDlg, for example during
    // construction. The assert reports that, and the if skips packing when asserts are off.
    final WizardDlg<T> wizard = getWizard();
    assert wizard != null;
    if (wizard != null) {
    	// Deferring the pack lets every layout change made in the current event reach the wizard
    	// before it measures.
    	SwingUtilities.invokeLater(()->{
      	wizard.pack();
    	});
    }
  }

  /** Gets the parent wizard box, if one exists. */
  protected WizardDlg<T> getWizard() {
    // The class literal cannot carry T, so the cast back to WizardDlg<T> is unchecked.
    return (WizardDlg<T>) SwingUtilities.<WizardDlg>getAncestorOfClass(WizardDlg.class, this);
  }

  /** Gets whether or not an action is enabled.
      Examine the current data and decides whether or not the buttons should be active.
  @param action one of the ACTION_* codes that the wizard can inquire about.
  @return true if the button should be enabled. */
  abstract public boolean isActionEnabled(T dataBean, int action);

  /** Initialize the card contents with values from the data bean.
  Called whenever this card becomes the current card, such as by clicking ‘Back’. */
  abstract public void initFrom(T dataBean);

	/** Save current inputs to the data bean.
	Called by the wizard before moving forward or finishing. */
  abstract public void saveTo(T dataBean);

  /** Gets the next card to display based on the current input in the wizard.
      This method is called whenever the user advances to the next card with this one as the current card.
  For example, maybe this card asks for a payment period and the next card asks for a rate. The next card should
  be one that's appropriate to the payment period selection. Therefore, these choices are made in this method.
	 @return the next card to display. */
  abstract public AWizardCard getNext();

  /** Returns the maximum card size as the preferred size of this component. */
  public Dimension getPreferredSize() {
    // Every card reports its maximum size, so packing fits the largest content rather than the
    // current one.
    return getMaxCardSize();
  }

  /** Gets the maximum size of the entire card. This is the preferred size used when packing the wizard dlg. */
  abstract protected Dimension getMaxCardSize();

  /** Convenience method for concrete subclasses to return the maximum of this card’s current size and the
      next card's initial size.
  @return the preferred size (sized as the largest of this card and the next card's preferred size). */
  protected Dimension getMaxSizeThisOrNext() {
    // getNext() is called here only to measure, so a subclass's getNext() must be free of
    // navigation side effects. A null result means a last card, and its own size is used.
    AWizardCard c = getNext();
    // This uses super.getPreferredSize() because this.getPreferredSize() would recurse through
    // getMaxCardSize() back into this method.
    return (c == null) ? super.getPreferredSize() : getMaxDimension(super.getPreferredSize(), c.getPreferredSize());
  }

  /** Actions taken when the wizard is canceled or the user navigates back from this card. */
  abstract public void cancel();

  /** Given an arbitrary set of dimensions and this card's dimensions, find the maximum size that can contain them all.
   * @param dimList list of dimensions.
  */
  public Dimension getMaxDimension(Dimension... dimList) {
    // The card's own layout size is the floor, so an empty list returns just that. Example: own
    // size 300x200 with argument 250x400 gives 300x400.
    Dimension preferredSize = super.getPreferredSize();
    int w = preferredSize.width;
    int h = preferredSize.height;
    for (Dimension dim: dimList) {
      // A null element throws NullPointerException.
      if (dim.width > w) w = dim.width;
      if (dim.height > h) h = dim.height;
    }

    return new Dimension(w, h);
  }
}
