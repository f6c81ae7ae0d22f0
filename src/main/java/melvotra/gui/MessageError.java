/*
 * Wraps a plain string as a guiError so Application.error(String, String) can hand it to
 * ErrorDialog.
 */
package melvotra.gui;

class MessageError implements guiError {
    final String message;
    MessageError(Application app, String message) {
        this.message = message;
    }
    @Override
    public String getMessage() {
        return message;
    }
    
}
