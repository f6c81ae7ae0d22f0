package melvotra.app;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import melvotra.cad.in.CadFiles;
import melvotra.gui.guiLabel;
import melvotra.license3.LicenseManager;
import melvotra.scene3d.gui.RenderPrefs;

/** The main window, which begins behind the licence check, and the jobs its menus reach. */
class MainWindowTest {
    static final AtomicInteger quits = new AtomicInteger();
    static MelvotraApp app;
    static JFrame frame;

    @BeforeAll
    static void start() throws Exception {
        app = new MelvotraApp(new String[] {"-DShowSplash=false"}) {
            @Override
            public void quit(boolean normalQuit) {
                quits.incrementAndGet();
            }
        };
        onEdt(() -> {
            app.startLicensed();
            return null;
        });
        frame = app.getMainFrame();
        assertTrue(onEdt(frame::isShowing));
    }

    /** Imports the test OBJ model from the recent files; returns the number of objects. */
    static int importModel(File dir) throws Exception {
        File obj = CadFiles.obj(dir);
        onEdt(() -> {
            app.d_recentMenu.usedFile(obj.getPath());
            return null;
        });
        int before = app.getDocument().getObjects().size();
        menu(frame, "File", "Recent Files", obj.getPath());
        Window w = window("Import");
        JButton finish = (JButton) button(w, "Finish");
        JButton next = (JButton) button(w, "Next >");
        // each card is left once it has loaded: its choices made
        while (!onEdt(finish::isEnabled)) {
            if (onEdt(() -> next.isEnabled() && findAll(w, JComboBox.class, c -> c.isShowing() && c.getSelectedItem() == null).isEmpty()))
                onEdt(() -> {
                    next.doClick();
                    return null;
                });
            Thread.sleep(200);
        }
        click(w, "Finish");
        waitUntil("the import", () -> app.getDocument().getObjects().size() > before);
        return app.getDocument().getObjects().size() - before;
    }

    @Test
    void cadImportFromRecentFilesShowsTheModelAndCanBeUndone(@TempDir File dir) throws Exception {
        ModelDoc doc = app.getDocument();
        int n = importModel(dir);
        int shown = onEdt(() -> app.d_view.d_displays.size());
        assertTrue(shown > 0 && shown <= n, shown + " of " + n);

        menu(frame, "Edit", "Undo");
        waitUntil("the undo", () -> doc.getObjects().isEmpty() && app.d_view.d_displays.isEmpty());
        menu(frame, "Edit", "Redo");
        waitUntil("the redo", () -> doc.getObjects().size() == n && app.d_view.d_displays.size() == shown);
    }

    @Test
    void exportWritesTheModel(@TempDir File dir) throws Exception {
        importModel(dir);
        menu(frame, "File", "Export");
        Window w = window("Export");
        JFileChooser chooser = find(w, JFileChooser.class, c -> true);
        File out = new File(dir, "model.vis");
        later(() -> {
            chooser.setSelectedFile(out);
            chooser.approveSelection();
        });
        waitUntil("the export", () -> out.length() > 0);
    }

    @Test
    void preferencesLoadTheCompatibleRenderSettingsAndSaveThem() throws Exception {
        menu(frame, "Tools", "Preferences");
        Window w = window("Preferences");
        find(w, guiLabel.class, l -> l.getText().startsWith("Multisamples"));
        click(w, "Max Compatibility");
        click(w, "OK");
        assertEquals("Melvotra must be restarted for the changes to take place.", answer("Restart Required"));
        waitUntil("the dialog to close", () -> !w.isShowing());
        assertFalse(app.getPrefs().get(RenderPrefs.PREF_SCENESHADERS));
        assertEquals(0, app.getPrefs().get(RenderPrefs.PREF_MULTISAMPLES));
        assertEquals(1.0, app.getPrefs().get(RenderPrefs.PREF_ANISOTROPIC_FILTERING));
    }

    static String checkForUpdates(String source, String... texts) throws Exception {
        app.getPrefs().set(MelvotraApp.PROP_UPDATES_SRC, source);
        menu(frame, "Help", "Check for Updates");
        Window w = window("Check for Updates");
        for (String text : texts) find(w, guiLabel.class, l -> text.equals(l.getText()));
        click(w, "OK");
        waitUntil("the dialog to close", () -> !w.isShowing());
        return source;
    }

    @Test
    void checkForUpdatesReadsTheListFromAFileOrAURL(@TempDir File dir) throws Exception {
        LicenseManager lm = app.d_lm;
        // the licence's version, as a licence check that passed would give it
        app.d_lm = new LicenseManager(MelvotraApp.NAME, "<>", MelvotraApp.VERSION, List.of()) {
            @Override
            public String getLicenseVersion() {
                return MelvotraApp.VERSION;
            }
        };
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            File list = new File(dir, "versions.json");
            Files.writeString(list.toPath(), "{\"melvotra\": [{\"revision\": \"1.0\", \"date\": \"May 2024\", \"address\": \"https://vendor.example/1.0\"}]}");
            checkForUpdates(list.getPath(), "You are using the latest version of Melvotra.", "Current Version: 1.0");

            byte[] newer = "{\"melvotra\": [{\"revision\": \"1.0\"}, {\"revision\": \"2.0\", \"date\": \"June 2024\"}]}".getBytes(StandardCharsets.UTF_8);
            server.createContext("/versions.json", ex -> {
                ex.sendResponseHeaders(200, newer.length);
                ex.getResponseBody().write(newer);
                ex.close();
            });
            server.start();
            checkForUpdates("http://localhost:" + server.getAddress().getPort() + "/versions.json",
                            "You are using the latest version supported by your license.", "A newer version is available:");
        } finally {
            server.stop(0);
            app.d_lm = lm;
            app.getPrefs().remove(MelvotraApp.PROP_UPDATES_SRC);
        }
    }

    @Test
    void themeChoiceIsKeptForTheNextStart() throws Exception {
        menu(frame, "View", "Theme", "Classic");
        assertTrue(answer("Message").contains("restarted"));
        assertEquals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel", app.getPreference("Theme.LaFPackageName"));
    }

    @Test
    void licensingFromTheHelpMenuQuitsWhenClosedUnlicensed() throws Exception {
        int before = quits.get();
        menu(frame, "Help", "Licensing and Activation");
        Window dlg = window("Licensing and Activation");
        click(dlg, "Close");
        answer("Melvotra (Unlicensed)");
        waitUntil("the quit", () -> quits.get() == before + 1);
    }

    @Test
    void exitQuitsAndThePreferencesKeepTheRecentFiles(@TempDir File dir) throws Exception {
        int before = quits.get();
        menu(frame, "File", "Exit");
        waitUntil("the quit", () -> quits.get() == before + 1);

        File recent = new File(dir, "recent.obj");
        onEdt(() -> {
            app.d_recentMenu.usedFile(recent.getPath());
            app.savePreferences();
            return null;
        });
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(MelvotraApp.getPrefsFilename(MelvotraApp.NAME))) {
            saved.load(in);
        }
        assertEquals(recent.getPath(), saved.getProperty("MRU.FILE_1"));
    }
}
