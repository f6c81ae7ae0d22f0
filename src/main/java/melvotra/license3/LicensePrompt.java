/*
 * Builds a license dialog whose body text depends on whether the user is evaluating (PURCHASE) or
 * renewing (RENEW), and shows the days left as a row of labels over a progress bar. The
 * constructor reads the remaining days from the LicenseManager once and lays the parts out in
 * nested panels, with the product image and link on the left when an image is given. Register runs
 * the caller's action and then hides the dialog, while OK only hides it. checkRenewPrompt decides
 * from the remaining days and roaming state whether to build a RENEW dialog, hides the splash
 * screen first and then shows the dialog modally.
 */
package melvotra.license3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.SplashScreen;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiURLLabel;

/**
 * Dialog to be displayed when License is about to run out of days, has
 * already run out of days, or needs to be activated with a site code
 * 
 */
public class LicensePrompt extends guiDialog
{
  /**
   * PURCHASE chooses the evaluation wording and RENEW the renewal wording; both types use the same
   * notice text.
   */
  public static enum Type { PURCHASE, RENEW };

  private static final long serialVersionUID = 6973273359455994851L;

  private final JProgressBar progressBar;
  private final guiLabel labelImg, labelHeader, labelWelcome, labelNotice;
  private final guiURLLabel labelLink;
  private final JButton btnLicense, btnOK;

  public LicensePrompt(JFrame owner, LicenseManager licMgr, Type type,
                       String prodName, String link,
                       int DAYS_ELIGIBLE_FOR_RENEW,
                       Icon prodImg, final Action licenseRegisterAction)
  {
    // The title is the product name put into the translated "%s License" pattern, so "Foo" gives
    // "Foo License" when that pattern is left untranslated.
    super(owner, String.format(Intl.intl("%s License"), prodName), 0);
    guiPanel mainPanel = getDialogPane();

    mainPanel.setLayout(new BorderLayout());

    String welcome = Intl.intl("Welcome");
    String bodyText;
    String labelConsequences;

    if(type == Type.PURCHASE){
      bodyText = String.format(Intl.intl("<html>Thank you for evaluating %1$s.<br><br>"+
                                           "If you have already purchased %1$s, please enter your site<br>"+
                                           "code using the <b>Register</b> button below.</html>"), prodName);
      labelConsequences = String.format(Intl.intl("<html><b>NOTICE:</b>&nbsp;&nbsp;"+
                                                    "%s will stop functioning when your license expires.</html>"), prodName);
    }
    else{
      bodyText = String.format(Intl.intl("<html>Thank you for using %1$s.<br><br>"+
                                           "To renew your %1$s license, click the <b>Register</b> button below.</html>"), 
                               prodName);
      labelConsequences = String.format(Intl.intl("<html><b>NOTICE:</b>&nbsp;&nbsp;"+
                                                    "%s will stop functioning when your license expires.</html>"), 
                                        prodName);
    }                                                                     

    // Read once here and used by both the progress bar and the days-left label, so the two always
    // show the same count.
    int daysLeft = licMgr.getDaysRemaining();

    // header
    labelHeader = new SmoothLabel(welcome);
    labelHeader.setFont(labelHeader.getFont().deriveFont(Font.BOLD, 18f));

    // register button
    btnLicense = new JButton(Intl.intl("Register"));

    // welcome
    labelWelcome = new guiLabel(bodyText);

    // consequences
    labelNotice = new guiLabel(labelConsequences);

    btnLicense.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        licenseRegisterAction.actionPerformed(e);
        // The register action runs before the dialog hides, so it still sees the dialog as visible
        // while it runs.
        setVisible(false);
      }
    });

    // product image, if available
    labelImg = new guiLabel(prodImg);
    // product image link
    labelLink = new guiURLLabel(link);
    labelLink.setHorizontalAlignment(JLabel.CENTER);

    // Number of days left
    progressBar = new JProgressBar(0, DAYS_ELIGIBLE_FOR_RENEW);
    // The bar fills as expiry nears rather than as days remain: with 30 eligible days and 10 left,
    // the value is 20, so the bar is two-thirds full.
    progressBar.setValue(DAYS_ELIGIBLE_FOR_RENEW - daysLeft);
    progressBar.setStringPainted(false);
    progressBar.setForeground(Color.BLUE);

    // OK button
    btnOK = new JButton(Intl.intl("OK"));
    // Gives OK the same preferred size as Register so the two buttons match even though their
    // labels differ in length.
    btnOK.setPreferredSize(btnLicense.getPreferredSize());
    btnOK.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){setVisible(false);}
    });

    // The count comes from the same daysLeft as the bar; the " days left" suffix is appended
    // untranslated.
    guiLabel labelDaysLeft = new guiLabel(String.valueOf(daysLeft) + " days left");
    labelDaysLeft.setHorizontalAlignment(JLabel.CENTER);

    // Three cells: "0" on the left and the eligible-day count on the right, with the centred
    // days-left label stretched horizontally between them. This marks the two ends of the progress
    // bar below.
    guiPanel panelDays = new guiPanel(new GridBagLayout());
    GridBagUtil.add(panelDays, new guiLabel(String.valueOf(0)), 0, 0, 1, 1, 0, 0, 0, 0);
    GridBagUtil.add(panelDays, labelDaysLeft, 1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1f, 0f);
    GridBagUtil.add(panelDays, new guiLabel(String.valueOf(DAYS_ELIGIBLE_FOR_RENEW)), 2, 0, 1, 1, 0, 0, 0, 0);

    guiPanel body = new guiPanel(new MigLayout("insets 0, gap 6"));
    body.add(labelHeader, "span, grow, wrap");
    body.add(labelWelcome, "span, grow, wrap");
    body.add(labelNotice, "span, grow, wrap");
    body.add(panelDays, "span, grow, wrap");
    body.add(progressBar, "span, grow, wrap");

    guiPanel imgLinkPanel = new guiPanel(new GridBagLayout());
    // With an image, the image and link are stacked in their own column. Without one, the link
    // goes at the bottom of the text body instead, so it is added in exactly one place.
    if(prodImg != null){
      GridBagUtil.add(imgLinkPanel, labelImg, 0, 0, 1, 1, 0, 0, 12, 0, GridBagConstraints.NONE, 1f, 0f);
      GridBagUtil.add(imgLinkPanel, labelLink, 0, 1 , 1, 1, 0, 0, 12, 0, GridBagConstraints.HORIZONTAL, 1f, 0f);
    }
    if(prodImg == null)
      body.add(labelLink, "span, grow, wrap");

    setButtons(new JButton[]{btnLicense, btnOK});

    guiPanel content = new guiPanel(new MigLayout("fill, insets 0, gap 6"));
    if(prodImg != null)
      content.add(imgLinkPanel, "grow");
    content.add(body, "grow, wrap");

    guiPanel panelAll = new guiPanel(new MigLayout("insets 0, gap 6"));
    panelAll.add(content, "grow, wrap");
    panelAll.add(new JSeparator(SwingConstants.HORIZONTAL), "grow, wrap");

    // Placed at NORTH, so the content keeps its preferred height and does not stretch when the
    // dialog grows.
    mainPanel.add(panelAll, BorderLayout.NORTH);
  }

  /**
   * Used to draw smooth text on a panel.
   */
  static class SmoothLabel extends guiLabel{
    /**
     * Sets text antialiasing on the Graphics before the normal label painting, so the large bold
     * header is drawn smoothly.
     */
    private static final long serialVersionUID = -8373797081321065252L;

    public SmoothLabel(String text){super(text);}

    @Override
    public void paintComponent(Graphics g){
      Graphics2D g2 = (Graphics2D)g;
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      super.paintComponent(g);
    }
  }

  /**
   * Displays the LicensePrompt renew dialog modally if the license is not roaming and
   * at most the given number of days (but not zero) remain until expiry.
   * 
   * Hides the splash screen before showing the dialog.
   */
  public static void checkRenewPrompt(JFrame mainApp, LicenseManager licMgr,
                                      String prodName, String link,
                                      Icon prodImg, final Action licenseRegisterAction,
                                      final int DAYS_ELIGIBLE_FOR_RENEW,
                                      SplashScreen splash){

    // A local flag that is always false here, so the suppress branch never skips the check.
    boolean SUPPRESS_RENEW_CHECK = false;

    assert licMgr.isAuthorized();

    int daysRemaining = licMgr.getDaysRemaining();

    // Zero remaining days is excluded; a negative count still passes the <= test. With 30 eligible
    // days, 30 or 5 remaining qualifies, while 31 and 0 do not.
    boolean NEEDS_RENEW = daysRemaining <= DAYS_ELIGIBLE_FOR_RENEW && daysRemaining != 0;

    boolean SHOW_RENEW = false;

    if(SUPPRESS_RENEW_CHECK == false){
      if(NEEDS_RENEW)
        SHOW_RENEW = true;
    }

    // Returns unless the prompt is needed and the license is not roaming, so roaming licenses
    // never see the renew dialog.
    if(SHOW_RENEW == false || SHOW_RENEW == true && licMgr.isRoaming()) return;

    // close splash if showing
    if(splash != null)
      splash.hideSplash();

    // Like the earlier assert, this check runs only when assertions are enabled.
    assert licMgr.isAuthorized();

    LicensePrompt renewDialog = new LicensePrompt(mainApp, licMgr, Type.RENEW, prodName, link,
                                                  DAYS_ELIGIBLE_FOR_RENEW,
                                                  prodImg,
                                                  licenseRegisterAction);
    renewDialog.doModal(); // display dialog in modal mode (blocks)
  }
}
