/*
 * Mirrors the back command for the help dialog's history: it is enabled while entries lie after
 * the current position. Running it advances the position and loads that URL with the same
 * not-found and empty-text fallbacks, then refreshes both arrow buttons.
 */
package melvotra.gui;

import java.io.IOException;
import java.net.URL;

class HelpForwardCmd extends AbstractCommand
{
   final guiHelpDialog dialog;

   public HelpForwardCmd( guiHelpDialog dialog)
   {
      super("", "/melvotra/gui/graphics/right.gif");
      this.dialog = dialog;
   }

   @Override
   public boolean isEnabled()
   {
      // With history [A, B, C] and position 1, 3 - 1 = 2 > 1, so forward is enabled; at position 2
      // it is not.
      return dialog.d_history.size() - 1 > dialog.d_historyPos;
   }

   @Override
   public void execute()
   {
      if( dialog.d_history.size() - 1 <= dialog.d_historyPos )
         return;
      dialog.d_historyPos++;
      try
      {
         dialog.d_htmlView.setPage((URL) dialog.d_history.get(dialog.d_historyPos));
      }
      catch(Throwable t2)
      {
         if( dialog.d_notFoundURL != null )
            try
            {
               dialog.d_htmlView.setPage(dialog.d_notFoundURL);
            }
            catch(IOException ioe2)
            {
               dialog.d_htmlView.setText("");
            }
         else
            dialog.d_htmlView.setText("");
      }
      dialog.d_back.updateEnabled();
      dialog.d_forward.updateEnabled();
   }

}
