/*
 * Runnable that shows a guiError's message in a modal error box; Application.error runs it on the
 * event dispatch thread or waits for it there.
 */
package melvotra.gui;

import javax.swing.JOptionPane;

class ErrorDialog implements Runnable {
    final guiError error;
    final String title;
    final Application app;

    ErrorDialog(Application app, guiError error, String title) {
        this.app = app;
        this.error = error;
        this.title = title;
    }

    @Override
    public void run() {
        // The main frame is the parent, so the dialog sits over it.
        JOptionPane.showMessageDialog(app.d_mainFrame, error.getMessage(), title, JOptionPane.ERROR_MESSAGE);
    }
    
}
