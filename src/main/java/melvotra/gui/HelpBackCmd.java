/*
 * Moves the help dialog one step back in its page history: the command is enabled only while an
 * earlier entry exists. Running it lowers the shared position and loads that URL, falling back to
 * the not-found page or empty text, then refreshes both arrow buttons.
 */
package melvotra.gui;

import java.io.IOException;
import java.net.URL;

class HelpBackCmd extends AbstractCommand
{
   final guiHelpDialog dialog;

   public HelpBackCmd( guiHelpDialog dialog)
   {
      super("", "/melvotra/gui/graphics/left.gif");
      this.dialog = dialog;
   }

   @Override
   public boolean isEnabled()
   {
      return dialog.d_historyPos > 0;
   }

   @Override
   public void execute()
   {
      if( dialog.d_historyPos <= 0 )
         return;
      dialog.d_historyPos--;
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
