/*
 * Starts CrypKeyLM without a licence or a trial and checks the error it builds. It then drives the
 * dialogs that show that error: the access-denied dialog with its details and register steps, the
 * retry of the network wait dialog, and the remove-licence dialog. Dialogs run modally through
 * later while the test finds them by title and answers their message boxes. Each result holder
 * starts at -1 so that waitUntil can see doModal return.
 */
package melvotra.license2;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import melvotra.app.TestApp;
import melvotra.gui.MultiLineLabel;
import melvotra.license2.crypkey.CrypKeyAPI;
import melvotra.license2.crypkey.CrypKeyLM;
import melvotra.license2.crypkey.KillLicenseDlg;

/** CrypKeyLM and its dialogs, on the CrypKey stand-in that holds no licence and starts no trial. */
class CrypKeyLMTest {
    TestApp app;
    CrypKeyLM lm;

    @BeforeEach
    void setUp() throws Exception {
        app = onEdt(TestApp::new);
        // setUp only builds the manager. The tests that need a refused start call
        // startLicenseManager themselves.
        lm = new CrypKeyLM(".", "master", "user", new CrypKeyLM.ReadyToTryConfig(CrypKeyLM.ReadyToTryConfig.DAYS, 30, 1, 0), 1);
    }

    @Test
    void refusedStartShowsAuthFailedDlgWhoseRegistrationIsRefused() throws Exception {
        assertFalse(lm.startLicenseManager());
        String error = lm.getError();
        // The error joins the refusal text with, in brackets, the reason no trial could start.
        assertEquals(CrypKeyAPI.explainErr(1, CrypKeyAPI.NOT_AUTHORIZED) + " ("
                     + CrypKeyAPI.explainErr(9, CrypKeyAPI.NO_TRIAL) + ")", error);

        AtomicInteger result = new AtomicInteger(-1);
        later(() -> result.set(new AuthFailedDlg(null, lm, error).doModal()));
        Window dlg = window("Access Denied");
        assertEquals(error, find(dlg, MultiLineLabel.class, l -> true).getText());

        click(dlg, "Details");
        assertEquals(error, answer("License Details"));

        click(dlg, "Register");
        Window reg = window("Register");
        // The read-only area must show the same site code that CrypKeyAPI reports.
        assertEquals(CrypKeyAPI.getSiteCode2(), find(reg, ClipboardTextArea.class, t -> !t.isEditable()).getText());
        onEdt(() -> {
            find(reg, ClipboardTextArea.class, t -> t.isEditable()).setText("1234-5678");
            return null;
        });
        click(reg, "OK");
        // Unlike the dialog in the older package, this register window closes after a refused key,
        // while the access-denied dialog stays open.
        String refused = answer("Access Denied");
        assertTrue(refused.startsWith("Software Licensing Error (-3)."), refused);
        waitUntil("register dialog to close", () -> !reg.isShowing());
        assertTrue(onEdt(dlg::isShowing), "a refused registration keeps the dialog open");

        // Quit ends the JVM (System.exit), so the test closes the dialog instead.
        close(dlg);
        waitUntil("the dialog to close", () -> result.get() != -1);
        assertNotEquals(1, result.get());
    }

    @Test
    void networkWaitDlgRetryExplainsTheRefusal() throws Exception {
        assertFalse(lm.startLicenseManager());
        AtomicInteger result = new AtomicInteger(-1);
        later(() -> result.set(new NetworkWaitDlg(null, lm).doModal()));
        Window dlg = window("Network License");
        click(dlg, "Retry");
        // Retry runs the check again. Still refused, it shows the manager's current error in a
        // details box.
        assertEquals(lm.getError(), answer("License Details"));
        assertTrue(onEdt(dlg::isShowing), "still waiting without a licence");
        close(dlg);
        waitUntil("the dialog to close", () -> result.get() != -1);
    }

    @Test
    void killLicenseDlgReportsThatThereIsNothingToRemove() throws Exception {
        File conf = new File("KillConf.txt");
        // The test records whether KillConf.txt already exists in the working folder, so the check
        // below also holds on a machine where the file is already there.
        boolean confExisted = conf.exists();
        AtomicInteger result = new AtomicInteger(-1);
        KillLicenseDlg kill = onEdt(() -> new KillLicenseDlg(app.getMainFrame(), lm));
        later(() -> result.set(kill.doModal()));
        Window dlg = window("Remove License");
        // The status names the licence kind and then None.
        assertTrue(find(dlg, MultiLineLabel.class, l -> true).getText().startsWith("Current License: Node-Locked, None"));

        click(dlg, "Remove Now");
        answer("Remove License", JOptionPane.NO_OPTION);
        // Answering No must leave isKilled false.
        assertFalse(kill.isKilled());

        click(dlg, "Remove Now");
        answer("Remove License", JOptionPane.YES_OPTION);
        // Confirming tries the removal, which fails with code -4.
        String error = answer("Couldn't Kill License");
        assertTrue(error.startsWith("Error removing license (-4)"), error);
        assertEquals(confExisted, conf.exists(), "no confirmation code is written");
        click(dlg, "Close");
        waitUntil("the dialog to close", () -> result.get() != -1);
    }
}
