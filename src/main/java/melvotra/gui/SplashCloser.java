/*
 * Hides the startup splash once the main frame first opens, then removes itself so later window
 * events do nothing.
 */
package melvotra.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SplashCloser extends WindowAdapter {
    final Application app;
    SplashCloser(Application app) {
        this.app = app;
    }
    @Override
    public void windowOpened(WindowEvent e) {
        if (app.d_splash != null) {
            app.d_splash.hideSplash();
            // Cleared so getSplash returns null after the splash is hidden.
            app.d_splash = null;
        }
        app.d_mainFrame.removeWindowListener(this);
    }
}
