/*
 * Wraps one fixed message string as a guiError and returns it unchanged.
 */
package melvotra.gui;

/** Simple single line error */
public class guiSimpleError implements guiError {
  private final String d_message;

  public guiSimpleError(String message) {
    d_message = message;
  }

  @Override
  public String getMessage() {
    return d_message;
  }
}
