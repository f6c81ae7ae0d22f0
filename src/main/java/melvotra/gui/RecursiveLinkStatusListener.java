package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

/**
 * A class used for dynamically enabling groups of components that contain components based on a boolean value.
 */
public class RecursiveLinkStatusListener implements ItemListener
{
   private final AbstractButton d_controller;
   private ComponentGroup d_cg;
   private Container d_container;
   private boolean d_invert = false;

   /**
    * Creates a RecursiveLinkStatusListener object that enables components if a button is selected and disables components if it is not selected.
    * A ComponentGroup is used to enable/disable the managed components during execution of {@link #itemStateChanged(ItemEvent)}.
    * @param controller The AbstractButton that needs to be selected to enable the managed components.
    * @param cg ComponentGroup used to hold the components being managed.
    */
   public RecursiveLinkStatusListener(AbstractButton controller, ComponentGroup cg )
   {
      d_controller = controller;
      d_cg = cg;
      updateStatus();
   }

   /**
    * Creates a RecursiveLinkStatusListener object that enables components if a button is selected and disables components if it is not selected.
    * @param controller The AbstractButton that needs to be selected to enable the managed components.
    * @param contents A container that holds components being managed.
    */
   public RecursiveLinkStatusListener(AbstractButton controller, Container contents)
   {
      d_controller = controller;
      d_container = contents;
      updateStatus();
   }

   /**
    * Creates a RecursiveLinkStatusListener object that enables components if a button is selected and disables components if it is not selected.
    * A ComponentGroup is created to hold the components being managed.
    * @param controller The AbstractButton that needs to be selected to enable the managed components.
    * @param components The components being managed.
    */
   public RecursiveLinkStatusListener(AbstractButton controller, Component ... components)
   {
      this(controller, new ComponentGroup(components));
   }

   /**
    * Creates a RecursiveLinkStatusListener object that enables components if a button is selected and disables components if it is not selected.
    * A ComponentGroup is created to hold the components being managed.  The "invert" boolean is may be used to invert which direction the enabling logic follows.
    * @param controller The AbstractButton that needs to be selected to enable the managed components.
    * @param invert Inversion toggle where if true, components are enabled if the button is not selected and disabled if it is selected. If false, components are enabled if the button is selected and disabled if it is not selected.
    * @param components The components being managed.
    */
   public RecursiveLinkStatusListener(AbstractButton controller, boolean invert,  Component ... components)
   {
      this(controller, new ComponentGroup(components), invert);
   }

   /**
    * Creates a RecursiveLinkStatusListener object that enables components if a button is selected and disables components if it is not selected.
    * @param controller The AbstractButton that needs to be selected to enable the managed components.
    * @param cg ComponentGroup used to hold the components being managed.
    * @param invert Inversion toggle where if true, components are enabled if the button is not selected and disabled if it is selected. If false, components are enabled if the button is selected and disabled if it is not selected.
    */
   public RecursiveLinkStatusListener(AbstractButton controller, ComponentGroup cg, boolean invert)
   {
      d_invert = invert;
      d_controller = controller;
      d_cg = cg;
      updateStatus();
   }

   /**
    * Creates a RecursiveLinkStatusListener object that enables components if a button is selected and disables components if it is not selected.
    * @param controller The AbstractButton that needs to be selected to enable the managed components.
    * @param contents A container that holds components being managed.
    * @param invert Inversion toggle where if true, components are enabled if the button is not selected and disabled if it is selected. If false, components are enabled if the button is selected and disabled if it is not selected.
    */
   public RecursiveLinkStatusListener(AbstractButton controller, Container contents, boolean invert)
   {
      d_invert = invert;
      d_controller = controller;
      d_container = contents;
      updateStatus();
   }

   /**
    * Listens for when controlling button changes state toggling the managed component group.
    * @param event The ItemEvent the listener is being triggered by.
    */
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        updateStatus();
    }

   /**
    * Updates the status of the managed components based on the state of the controlling button.
    */
    public void updateStatus()
    {
        boolean enabled = d_invert ^ d_controller.isSelected();
        if (d_cg != null)
            d_cg.setEnabled(enabled);
        else if (d_container != null)
            Utils.setEnabled(d_container, enabled);
    }
}
