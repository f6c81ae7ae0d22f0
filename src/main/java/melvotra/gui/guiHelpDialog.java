package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import melvotra.Intl;

/**
 * On-line Help dialog: an HTML view with back/forward navigation and a button bar on the bottom.
 */
public class guiHelpDialog extends JDialog implements Validateable
{
   /**
    * Path of the fallback page shown when a help page cannot be loaded.
    */
   private static final long    serialVersionUID  = 416165702334760841L;

   private static final String  PAGE_NOT_FOUND    = "/melvotra/gui/pageNotFound.html";

   /** button panel that contains the different buttons of the dialog */
   private final guiPanel       d_btnPanel;
   /** panel that holds the general content of the dialog */
   private final guiPanel       d_dialogPane;

   private final Window         d_owner;
   /**
    * URLs of visited pages, oldest first. Back, forward and link commands read and change it
    * directly.
    */
   Vector                       d_history;
   /**
    * Index of the page on display in d_history. The navigation commands keep it between 0 and
    * d_history.size() - 1.
    */
   int                          d_historyPos;
   JEditorPane                  d_htmlView;
   CmdButton                    d_forward;
   CmdButton                    d_back;
   final URL                    d_notFoundURL;

   /**
    * Construct a new help dialog for an owner.
    * 
    * @param owner the owning dialog
    * @param url the page to show first
    */
   public guiHelpDialog(Dialog owner, URL url)
   {
      super(owner, Intl.intl("Help"));
      d_owner = owner;
      // add current url to the beginning of the history list
      d_history = new Vector(1); //create with capacity of one
      d_history.add(url);
      // The list holds only url, so the position starts at 0, even when url is null.
      d_historyPos = d_history.indexOf(url);
      // Class.getResource returns null when the page is not on the classpath. The navigation code
      // then falls back to empty text.
      d_notFoundURL = this.getClass().getResource(PAGE_NOT_FOUND);
      // initialize GUI-components in order to use this as an non-modal dialog
      getContentPane().setLayout(new BorderLayout());
      d_btnPanel = new guiPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

      JPanel panBtn = new JPanel(new GridLayout(1, 0, 5, 5));
      d_btnPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 11, 11));
      d_btnPanel.add(panBtn);
      JButton btnCancel = new JButton(Intl.intl("Cancel"));
      JButton btnOK = new JButton(Intl.intl("OK"));
      btnOK.setPreferredSize(btnCancel.getPreferredSize());

      btnOK.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // The dialog closes only when validation passes.
            if( validateData(true, true) )
               dispose();
         }
      });
      panBtn.add(btnOK);

      getRootPane().setDefaultButton(btnOK);

      d_dialogPane = new guiPanel(new BorderLayout());
      d_dialogPane.setBorder(BorderFactory.createEmptyBorder(8, 2, 12, 2));

      getContentPane().add(d_dialogPane, BorderLayout.CENTER);
      getContentPane().add(d_btnPanel, BorderLayout.SOUTH);

      // intercept the escape key
      getRootPane().registerKeyboardAction(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            dispose();
         }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

      d_dialogPane.add(getToolBar(), BorderLayout.NORTH);
      // With a null url no view is built and the dialog shows only the tool bar. History size 1 at
      // position 0 leaves both navigation buttons disabled.
      if( url != null )
      {
         try
         {
            d_htmlView = new JEditorPane(url);
            d_htmlView.addHyperlinkListener(new Hyperactive(this));
            d_htmlView.setEditable(false);

            JScrollPane scrollpane = new JScrollPane(d_htmlView);
            scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            scrollpane.setPreferredSize(new Dimension(600, 500));
            d_dialogPane.add(scrollpane, BorderLayout.CENTER);
         }
         catch(IOException ioe)
         {
            ioe.printStackTrace();
            // A page that fails to load disposes the dialog at once.
            dispose();
         }
      }
   }

   /**
    * Returns the tool bar with the help buttons
    */
   private JToolBar getToolBar()
   {
      JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
      toolBar.setFloatable(false);
      toolBar.setLayout(new GridBagLayout());

      d_back = new CmdButton(new HelpBackCmd(this));
      d_forward = new CmdButton(new HelpForwardCmd(this));
      d_back.setToolTipText("Back");
      d_forward.setToolTipText("Forward");
      // Sets the starting state: both buttons are disabled because the history holds one entry at
      // position 0.
      d_back.updateEnabled();
      d_forward.updateEnabled();
      GridBagUtil.add(toolBar, d_back, 0, 0, 1, 1, 2, 0, 2, 2, 0, 0.0, 0.0);
      GridBagUtil.add(toolBar, d_forward, 1, 0, 1, 1, 2, 0, 2, 12, 0, 0.0, 0.0);
      GridBagUtil.add(toolBar, Box.createGlue(), 10, 0, 1, 1, 0, 0, 0, 0, 1, 1.0, 1.0);
      return toolBar;
   }

   /**
    * Centers the dialog in its owner, or on the screen if there is no owner
    */
   public void center()
   {
      Dimension pSize = getSize();
      Dimension scrSize;
      Point backPt;

      if( d_owner == null )
      {
         scrSize = Toolkit.getDefaultToolkit().getScreenSize();
         backPt = new Point(0, 0);
      }
      else
      {
         scrSize = d_owner.getSize();
         backPt = d_owner.getLocation();
      }

      // Example: owner at (100, 50) sized 800x600 and dialog 600x500 gives (100 + 400 - 300, 50 +
      // 300 - 250) = (200, 100).
      setLocation(backPt.x + scrSize.width / 2 - pSize.width / 2, backPt.y + scrSize.height / 2 - pSize.height / 2);
   }

   /**
    * Will show the help 
    */
   public void showHelp()
   {
      // Packing first gives center() the dialog's final size.
      pack();
      center();
      setResizable(true);
      setModal(false);
      setVisible(true);         
   }
   
   /**
    * Validates the data of the dialog pane.
    * @return true if the data is considered valid
    */
   @Override
   public boolean validateData(boolean forInput, boolean fixup)
   {
      // Counts as valid when guiUtil says the pane need not be validated. Otherwise the pane
      // decides.
      return !guiUtil.shouldValidateChild(d_dialogPane, 0) || d_dialogPane.validateData(forInput, fixup);
   }

   /**
    * Keeps elements 0..pos and drops the forward entries after them, changing the vector in place.
    * Example: size 5 and pos 2 leaves 3 elements. A pos outside 0..size-1 leaves the vector
    * unchanged.
    */
   final Vector truncate(Vector vec, int pos)
   {
      // truncate vector from position 'pos' to the end
      if( pos >= 0 && pos < vec.size() )
         while( vec.size() > pos + 1 )
            vec.removeElementAt(pos + 1);
      return vec;
   }

}
