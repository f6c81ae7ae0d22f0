/*
 * Opens the activation dialog for a LicenseManager whose start from the preferences failed, and
 * checks each way out: choosing a licence server, installing a licence file, activating online
 * against a local HTTP server or an unreachable one, and closing, which quits the unlicensed
 * program. setUp builds a fresh TestApp, a licence folder inside the temp folder and the two
 * preferences for folder and server. It then starts the dialog modally through later and checks
 * that it reports no licence. Helpers read the status label, the red details text and the radio
 * states, and closeUnlicensed serves both as the last step of several tests and as the AfterEach
 * step for any dialog still open.
 */
package melvotra.license3;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import melvotra.app.TestApp;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiIntField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiRadioButton;
import melvotra.gui.guiTextField;
import melvotra.stub.license.ActivationServer;
import melvotra.util.OnlineLicenseReq;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;

/** The activation dialog a user sees after the refused licence check, and its choices. */
class ActivationDlgTest {
    @TempDir
    Path tmp;
    TestApp app;
    TeciProps prefs;
    /**
     * The server defaults to empty, which makes the first start skip the server.
     */
    final TypedProp<String> srvProp = TypedProps.newProp("test.license.server", "");
    TypedProp<String> dirProp;
    String licenseDir;
    ActivationDlg dlg;
    Window win;
    final AtomicInteger result = new AtomicInteger(-1);

    @BeforeEach
    void open() throws Exception {
        app = onEdt(TestApp::new);
        prefs = app.getPrefs();
        licenseDir = tmp.resolve("license").toString();
        dirProp = TypedProps.newProp("test.license.dir", licenseDir);
        LicenseManager lm = new LicenseManager("Melvotra", "<>", "1.0", List.of());
        // With no saved location and an empty server, startFromPrefs can only try the folder. That
        // is why the details text must name licenseDir.
        assertFalse(lm.startFromPrefs(prefs, dirProp, srvProp));
        dlg = onEdt(() -> new ActivationDlg(app.getMainFrame(), lm, "Licensing and Activation", "Melvotra", "Melvotra 1.0",
                                            new TopBanner("Melvotra 1.0", "", Color.BLUE, null), prefs, dirProp, srvProp));
        // doModal runs apart from the test thread so the test can drive the dialog. Its result
        // lands in result, which stays -1 until the dialog returns.
        later(() -> result.set(dlg.doModal()));
        win = window("Licensing and Activation");
        assertEquals("Status: Not Licensed", status());
        assertTrue(details().contains(licenseDir), details());
    }

    String status() throws Exception {
        return find(win, guiLabel.class, l -> l.getText().startsWith("Status:")).getText();
    }

    String details() throws Exception {
        // The details text is the MultiLineLabel painted in this red, so the lookup depends on
        // that exact colour.
        return onEdt(() -> find(win, MultiLineLabel.class, l -> l.getForeground().equals(new Color(0.9f, 0.1f, 0.1f))).getText());
    }

    boolean selected(String radio) throws Exception {
        return onEdt(() -> find(win, guiRadioButton.class, r -> r.getText().equals(radio)).isSelected());
    }

    /** Closing unlicensed tells the user and quits. */
    void closeUnlicensed() throws Exception {
        click(win, "Close");
        assertEquals("Melvotra is not Licensed and will close.", answer("Melvotra (Unlicensed)"));
        // The quit count of this test's own TestApp must reach one, which shows that Close ended
        // the program.
        waitUntil("the quit", () -> app.quits == 1);
        assertEquals(guiDialog.CLOSE, result.get());
    }

    @AfterEach
    void closeIfOpen() throws Exception {
        // Tests that already closed the dialog skip this step, and the rest end through the same
        // unlicensed close.
        if (onEdt(win::isShowing)) closeUnlicensed();
    }

    @Test
    void serverChoiceIsRefusedAndSavedAndClosingQuits() throws Exception {
        link(win, "#editServerConfig");
        Window srv = window("License Server");
        onEdt(() -> {
            find(srv, guiTextField.class, f -> true).setText("licsrv.test");
            find(srv, guiIntField.class, f -> true).setValue(5053);
            return null;
        });
        click(srv, "OK");
        // The dialog tries the new server at once, written as port@host, and its refusal quotes
        // that string in the details.
        waitUntil("the server's refusal", () -> details().contains("\"5053@licsrv.test\""));
        assertEquals("Status: Not Licensed", status());
        assertTrue(selected("Floating License Server"));

        closeUnlicensed();
        // After closing, the preferences hold the server location and the port@host string.
        assertEquals(ActivationDlg.LOCATION_SERVER, prefs.get(ActivationDlg.PROP_LOCATION));
        assertEquals("5053@licsrv.test", prefs.get(srvProp));
    }

    @Test
    void licenseFileIsInstalledInTheFolderAndRefused() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        String text = "LICENSE melvotra melvotra 1.0 permanent uncounted hostid=ANY sig=\"x\"";
        // installLicenseFromString is called on the event thread, and its callback fires once the
        // manager has restarted from the folder.
        later(() -> dlg.installLicenseFromString(text, () -> done.set(true)));
        waitUntil("the restart from the folder", done::get);
        File[] installed = new File(licenseDir).listFiles((d, n) -> n.endsWith(".lic"));
        // Exactly one .lic file is written, and it holds the given text.
        assertEquals(1, installed.length);
        assertEquals(text, Files.readString(installed[0].toPath()).trim());
        assertTrue(selected("Local License Folder"));
        assertTrue(details().contains(licenseDir), details());

        closeUnlicensed();
        // Installing a file also switches the saved location to the folder.
        assertEquals(ActivationDlg.LOCATION_FILE, prefs.get(ActivationDlg.PROP_LOCATION));
    }

    /**
     * Opens the key prompt, types the key, presses OK and returns the text of the failure message
     * that follows.
     */
    String activateOnline(String key) throws Exception {
        link(win, "#promptForKey");
        Window act = window("Online Activation");
        onEdt(() -> {
            find(act, guiTextField.class, f -> true).setText(key);
            return null;
        });
        click(act, "OK");
        return answer("Online Authorization Failed");
    }

    @Test
    void onlineKeyIsRefusedByTheActivationServer() throws Exception {
        HttpServer server = ActivationServer.start(0);
        // The activation URL comes from a system property, set here to the local server on the
        // port it actually bound. The finally block stops the server and clears the property so
        // that later tests are not affected.
        System.setProperty(OnlineLicenseReq.PROP_URL, "http://localhost:" + server.getAddress().getPort() + "/activate");
        try {
            String message = activateOnline("ab-12.cd");
            // The key is sent upper-cased and without separators, so ab-12.cd becomes AB12CD,
            // while the message also quotes the key as typed.
            assertTrue(message.contains("Activation key \"AB12CD\" was not accepted"), message);
            assertTrue(message.contains("Submitted registration key: ab-12.cd"), message);
            // A refused activation must not even create the licence folder.
            assertFalse(new File(licenseDir).exists(), "no licence is installed");
        } finally {
            server.stop(0);
            System.clearProperty(OnlineLicenseReq.PROP_URL);
        }
    }

    @Test
    void unreachableActivationServerPointsToTheProxy() throws Exception {
        int port;
        // Binding port 0 and releasing it leaves a port with nothing listening, so the request
        // cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty(OnlineLicenseReq.PROP_URL, "http://localhost:" + port + "/activate");
        try {
            String message = activateOnline("1234");
            assertTrue(message.contains("Your computer may be behind a proxy server."), message);
        } finally {
            System.clearProperty(OnlineLicenseReq.PROP_URL);
        }
    }
}
