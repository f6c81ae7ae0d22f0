package melvotra.gui;

import javax.swing.JMenu;

/**
 * A menu that handles the '&' mnemonic marker in its label
 */
public class guiMenu extends JMenu
{
   private static final long serialVersionUID = -5579153769839450761L;

   public guiMenu(String label)
   {
      super(label);
      int ampPos = label.indexOf('&');
      if( ampPos >= 0 )
      {
         // The character after the first '&' becomes the upper-cased mnemonic, and every '&' is
         // removed from the text. Example: "&File" shows "File" with mnemonic 'F'.
         char mnemChar = label.charAt(ampPos + 1);
         label = label.replaceAll("&", "");
         setMnemonic((int) Character.toUpperCase(mnemChar));
         setText(label);
      }
   }
}
