package melvotra.gui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Subclass of BooleanAction that always stays checked.
 * This is designed for use with radio buttons. Once one of the buttons is pressed, it can't be unpressed, it can only be pressed instead of some other button
 */
public class MutuallyExclusiveAction extends BooleanAction
{
   private static final long serialVersionUID = 7068427804729264030L;


   public MutuallyExclusiveAction(String name, boolean isDefault)
   {
      super(name, isDefault);
   }

   public MutuallyExclusiveAction(String name, boolean isDefault, Icon icon)
   {
      super(name, isDefault, icon);
   }

   /**
    * Selects the action on every press and never clears it, so pressing it again leaves it
    * checked.
    */
   @Override
   public void actionPerformed(ActionEvent actionEvent)
   {
      setSelected(true);
   }
}
