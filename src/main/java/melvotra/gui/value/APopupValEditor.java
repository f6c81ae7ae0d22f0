package melvotra.gui.value;

import java.util.HashMap;
import java.util.Map;

import melvotra.gui.guiDialog;

/** An editor that allows editing of a value via a popup dialog.
 * 
 *  @param <T> Edited value type.
 */
public abstract class APopupValEditor<T> extends AValEditor<T> {
  private static final long serialVersionUID = 1L;

  /**
   * Key is the button index. Only overridden labels are stored, and an absent key means the
   * dialog's default text is used.
   */
  private final Map<Integer,String> d_buttonLabels = new HashMap<>();

  public APopupValEditor(Class<T> type) {
    super(type);
  }
  
  /** Sets an override value for one of the buttons in the popup window.
   * 
   *  @param idx Button index to set.
   *  @param label Custom label.
   *               Set to null to remove (use default).
   */
  public void setButtonLabel(int idx, String label) {
    if (label != null) {
      d_buttonLabels.put(idx, label);
    } else {
      d_buttonLabels.remove(idx);
    }
  }
  
  /** In a sub-class's lazy initialization, you can use this method to apply
   *  custom button text to the editor dialog.
   * 
   *  @param dlg Dialog for which button labels should be overridden.
   */
  protected void applyButtonLabels(guiDialog dlg) {
    // Only the stored indexes are touched. The dialog must have a button at each of them.
    d_buttonLabels.forEach((idx, lbl) ->
        dlg.getButton(idx).setText(lbl));
  }
  
  public String getButtonLabel(int idx) {
    // Returns null when no override is set.
    return d_buttonLabels.get(idx);
  }

  /** Displays the editor for user input. */
  public abstract boolean editValue();

}
