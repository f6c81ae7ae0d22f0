/*
 * Radio button that nudges its left margin by -2 pixels and hands its modified and enabled state
 * to a TeciComponentProxy. Selection changes set the modified flag. Enabled requests are stored in
 * the proxy, and updateEnabled copies the proxy's answer into the Swing enabled state.
 */
package melvotra.gui;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.function.Predicate;

import javax.swing.JRadioButton;

public class guiRadioButton extends JRadioButton implements ITeciComponent {
  /** Serialization version*/
  private static final long serialVersionUID = -3043847294974324000L;

  private final TeciComponentProxy d_proxy = new TeciComponentProxy(this);

  public guiRadioButton() {
    this.setMargin(new Insets(0, -2, 0, 0)); // change left margin so checkboxes line up nicely
  }

  public guiRadioButton(String text) {
    super(text);
    this.setMargin(new Insets(0, -2, 0, 0)); // change left margin so checkboxes line up nicely
  }

  public guiRadioButton(String text, boolean state) {
    super(text, state);
    this.setMargin(new Insets(0, -2, 0, 0)); // change left margin so checkboxes line up nicely
  }

  /**
   * Any selection change, including a programmatic one, marks the button modified before item
   * listeners run.
   */
  @Override
  protected void fireItemStateChanged(ItemEvent event) {
    setModified(true);
    super.fireItemStateChanged(event);
  }

  // ----------------------------------------------------
  // ITeciComponent implementation
  // ----------------------------------------------------
  @Override
  public boolean isModified() {
    // d_proxy is still null while the JRadioButton constructor runs, so overridden calls made then
    // report unmodified.
    return (d_proxy != null) && d_proxy.isModified();
  }

  @Override
  public void setModified(boolean val) {
    if (d_proxy != null) {
      d_proxy.setModified(val);
    }
  }

  // implement enabled property
  @Override
  public void setEnabled(boolean enabled) {
    // The Swing enabled state is not set here; it changes only when updateEnabled applies the
    // proxy's result.
    d_proxy.setEnabled(enabled);
  }

  @Override
  public boolean isEnabled() {
    // Reports enabled while d_proxy is still null during superclass construction.
    return d_proxy == null || d_proxy.isEnabled();
  }

  @Override
  public boolean isEnabledSet() {
    return d_proxy.isEnabledSet();
  }

  @Override
  public void setEnabledFilter(Predicate<ITeciComponent> filter) {
    d_proxy.setEnabledFilter(filter);
  }

  @Override
  public Predicate<ITeciComponent> getEnabledFilter() {
    return d_proxy.getEnabledFilter();
  }

  @Override
  public void updateEnabled() {
    // Pushes the proxy's enabled decision into the Swing state, since setEnabled above only
    // records it.
    super.setEnabled(d_proxy.isEnabled());
  }

  // ----------------------------------------------------
}
