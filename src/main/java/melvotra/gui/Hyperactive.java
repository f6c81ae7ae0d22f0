/*
 * Handles clicks on links in the help view. Frame links are routed through the HTML document, and
 * other links are loaded into the clicked pane with the dialog's not-found fallbacks. Every
 * activated link is then recorded in the dialog's shared history, and the back and forward buttons
 * are refreshed.
 */
package melvotra.gui;

import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * A class which performs action when a hyper link is clicked.
 */
class Hyperactive implements HyperlinkListener
{
   final guiHelpDialog dialog;

   Hyperactive( guiHelpDialog dialog)
   {
      this.dialog = dialog;
   }

   /**
    * What action to perform when a hyperlink is clicked.
    *
    * @param e model event for this action
    */
   @Override
   public void hyperlinkUpdate(HyperlinkEvent e)
   {
      if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
      {
         JEditorPane pane = (JEditorPane) e.getSource();

         if( e instanceof HTMLFrameHyperlinkEvent )
         {
            HTMLFrameHyperlinkEvent hfhe = (HTMLFrameHyperlinkEvent) e;
            HTMLDocument doc = (HTMLDocument) pane.getDocument();
            doc.processHTMLFrameHyperlinkEvent(hfhe);
         }
         else
         {
            try
            {
               pane.setPage(e.getURL());
            }
            catch(Throwable t)
            {
               if( dialog.d_notFoundURL != null )
                  try
                  {
                     dialog.d_htmlView.setPage(dialog.d_notFoundURL);
                  }
                  catch(IOException ioe)
                  {
                     dialog.d_htmlView.setText("");
                  }
               else
                  dialog.d_htmlView.setText("");
            }
         }

         // Pushing a new page first drops every entry after the current position, so forward
         // history is lost: with [A, B, C] at position 1, clicking D gives [A, B, D] at position
         // 2. The URL is recorded even when loading it failed.
         dialog.d_history = dialog.truncate(dialog.d_history, dialog.d_historyPos);
         dialog.d_history.add(e.getURL());
         dialog.d_historyPos = dialog.d_history.size() - 1;

         dialog.d_back.updateEnabled();
         dialog.d_forward.updateEnabled();
      }
   }

}
