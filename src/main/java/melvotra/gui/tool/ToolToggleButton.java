package melvotra.gui.tool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import melvotra.gui.DecoratedIcon;
import melvotra.gui.guiUtil;

//This class is a JToggleButton that can be pinned (made sticky).  Pinning is
//optional for each tool and is shown by a pin icon on the button.
public class ToolToggleButton extends JToggleButton {
  private static final long serialVersionUID = 7438221454494438800L;

  final boolean d_stickyModifiable;

  ToolToggleButton(Tool tool, ToolManager.ToolAction action, boolean stickyModifiable, KeyStroke accelerator) {
    super(action);
    // Replaces the default model so that presses go through the pin logic; the casts in setSticky,
    // clearPressed and isSticky assume this model type.
    setModel(new ToolToggleButtonModel(this));
    d_stickyModifiable = stickyModifiable;
    // The tool is the key in both the action map and the input map, so the accelerator clicks this
    // button. With a null accelerator there is no key binding.
    getActionMap().put(tool, new ToggleButtonAction(this));
    if (null != accelerator) {
      // WHEN_IN_FOCUSED_WINDOW makes the key work while any component in the button's window has
      // focus.
      getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, tool);
    }
  }

  public void setSticky(boolean sticky) {
    ((ToolToggleButtonModel)getModel()).setSticky(sticky);
  }

  public void clearPressed() {
    ((ToolToggleButtonModel)getModel()).clearPressed();
  }

  public boolean isSticky() {
    return ((ToolToggleButtonModel)getModel()).isSticky();
  }

  //An Action that simply performs a "click" on the associated toggle button,
  //giving the correct functionality for toggling.
  static class ToggleButtonAction extends AbstractAction {
    private static final long serialVersionUID = -2141556026405446171L;
    private final ToolToggleButton toolButton;

    //Constructor
    ToggleButtonAction(ToolToggleButton toolButton) {
      this.toolButton = toolButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      toolButton.doClick();
    }
  }

  //This model handles the logic to determine whether it should remain pressed
  //or not depending on whether it is pinned.
  static class ToolToggleButtonModel extends ToggleButtonModel {
    private static final long serialVersionUID = 1657411838708063839L;

    ToolToggleButtonModel(ToolToggleButton toolButton) {
      this.toolButton = toolButton;
    }
    /**
     * Each model loads its own pin icon, and setSticky compares against this instance by identity.
     */
    private final ImageIcon stickyIcon = guiUtil.loadTeciIcon("pin.png");

    private final ToolToggleButton toolButton;

    //Whether this button is pinned
    private boolean d_isSticky = false;

    //Called by the owning button to set its pressed state.  Releasing a
    //selected, pinnable button toggles its pinned state, and the button stays
    //pressed while it is pinned.
    @Override
    public void setPressed(boolean b) {
      // Only the release of an already selected, pinnable button changes the pin. The release
      // flips the pin, and b becomes the new pinned state, so a pinned button stays pressed. Any
      // other release passes through unchanged.
      if (!b && this.isSelected() && toolButton.d_stickyModifiable) {
        b = !d_isSticky;
        setSticky(b);
      }
      super.setPressed(b);
    }

    //Set whether this button is pinned
    public void setSticky(boolean b) {
      d_isSticky = b;
      if (d_isSticky) {
        ImageIcon icon = stickyIcon;
        if (null != toolButton.getIcon()) {
          // The pin is drawn over the existing icon. Without an existing icon, the pin alone is
          // shown.
          icon = new DecoratedIcon(toolButton.getIcon(), icon, 3);
        }
        toolButton.setIcon(icon);
      } else {
        Icon icon = toolButton.getIcon();
        // Unpinning unwraps the decoration, or clears the icon if only the pin was shown.
        if (icon instanceof DecoratedIcon) {
          toolButton.setIcon(((DecoratedIcon)icon).getBase());
        } else if (icon == stickyIcon) {
          toolButton.setIcon(null);
        }
      }
    }

    public boolean isSticky() {
      return d_isSticky;
    }

    public void clearPressed() {
      // Goes straight to the base model, so the pinned state is left as it is.
      super.setPressed(false);
    }
  }
}
