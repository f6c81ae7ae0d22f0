/*
 * Shows read-only text that wraps at word boundaries, using a JTextArea that takes its border,
 * colors and font from the look and feel's label settings. The constructor picks one of two modes:
 * DEFAULT removes the highlighter and focus so nothing can be selected, while SELECTABLE keeps
 * selection but hides the caret. setPreferredWidth turns a pixel width into a column count so the
 * wrapped text lays out at that width.
 */
package melvotra.gui;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.text.DefaultCaret;

/**
 * A JTextArea that wraps like a multiline JLabel
 */
public class MultiLineLabel extends JTextArea
{
   private static final long serialVersionUID = 7237012729221520438L;

   // Enumeration definitions
   public enum Type { DEFAULT, SELECTABLE };


   public MultiLineLabel(String text)
   {
      this(text, Type.DEFAULT);
   }


   public MultiLineLabel(String text, Type type)
   {
      super(text);

      // Wrap lines at word boundaries
      setLineWrap(true);
      setWrapStyleWord(true);

      // Selectable label
      if (Type.SELECTABLE == type)
      {
         setEditable(false);

         // disable drawing the caret (cursor) even if the label has focus
         setCaret( new DefaultCaret()
         {
            private static final long serialVersionUID = 1L;

            // Painting nothing hides the caret while mouse selection and copying still work.
            @Override
            public void paint(Graphics g)
            {
            }
         });
      }

      // Default label
      else
      {
         // Make uneditable
         setHighlighter( null );
         // With no highlighter and no focus, the text can't be selected or reached by tab.
         setFocusable(false);
         setEditable(false);
      }
   }


   @Override
   public void setColumns( int columns )
   {
      super.setColumns( columns );
   }


   public void setPreferredWidth( int preferredWidth )
   {
      int colWidthPixels = getColumnWidth();

      Insets i = getInsets();
      int widthInsets = i.left + i.right;

      // Takes the pixels left after the insets, divides by the width of one column and truncates.
      // For example, 300 px with insets 4+4 and a column width of 8 gives 292/8 = 36 columns.
      // Math.max keeps a width smaller than the insets at 0 rather than negative.
      int columns = Math.max(0, (preferredWidth - widthInsets) / colWidthPixels);
      setColumns( columns );
   }


   @Override
   public void updateUI()
   {
      super.updateUI();

      // Runs after super.updateUI so the label border and colors replace the text area ones,
      // including after a look-and-feel switch.
      LookAndFeel.installBorder(this, "Label.border");
      LookAndFeel.installColorsAndFont(this, "Label.background","Label.foreground", "Label.font");
   }



   public static void main(String[] argv)
   {
      guiDialog dialog = new guiDialog((guiDialog)null, "Message", guiDialog.CLOSE);
      dialog.getDialogPane().add( new MultiLineLabel("Now is the time for all good men to come to the aid of their party.  "+
                                                     "Now is the time for all good men to come to the aid of their party.  "+
                                                     "Now is the time for all good men to come to the aid of their party.  ")
                                );
      dialog.pack();
      dialog.setVisible(true);
   }

}
