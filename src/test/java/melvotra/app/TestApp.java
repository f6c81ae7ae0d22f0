/*
 * Stands up an Application over a fresh JFrame that loads no libraries, treats no folder as an
 * install folder, and only counts quit calls.
 */
package melvotra.app;

import java.io.File;

import javax.swing.JFrame;

import melvotra.gui.Application;

/**
 * The program as the licence dialogs' tests see it: a main frame and preferences, without the
 * start sequence; a quit is counted instead of ending the JVM.
 */
public class TestApp extends Application {
    /**
     * Volatile, so a test thread sees increments made on another thread.
     */
    public volatile int quits;

    public TestApp() {
        super("Melvotra", null, new JFrame("Melvotra"));
    }

    @Override
    protected void loadLibraries() {}

    @Override
    public boolean isInstallFolder(File folder) {
        return false;
    }

    @Override
    public void quit(boolean normalQuit) {
        quits++;
    }
}
