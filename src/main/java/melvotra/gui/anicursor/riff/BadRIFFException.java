package melvotra.gui.anicursor.riff;

/**
 * Bad or corrupt RIFF exception
 */

public class BadRIFFException extends Exception {
  private static final long serialVersionUID = 1L;
 
  /**
   * Checked exception, so callers must catch or declare it; msg becomes getMessage().
   */
  public BadRIFFException(String msg) {
    super(msg);
  }
}
