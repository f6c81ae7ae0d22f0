/*
 * Wraps a Throwable as a guiError that reports the throwable's message.
 */
package melvotra.gui;

public class guiExceptionError implements guiError {
  private final Throwable d_err;
  public guiExceptionError(Throwable t) {
    d_err = t;
  }
  public String getMessage() {
    return d_err.getMessage();
  }
}
