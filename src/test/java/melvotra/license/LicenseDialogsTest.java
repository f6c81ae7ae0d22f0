/*
 * Drives the older licence dialogs with a LicenseManager that holds no licence: the access-denied
 * dialog with its register step, the remove-licence dialog and the simulator mode panel. Each
 * modal dialog is started with later, so the test thread stays free to find the window by title,
 * click its buttons and answer the message boxes that follow. An AtomicInteger that starts at -1
 * receives the result of doModal, so waitUntil can tell when the dialog has returned. Each setUp
 * builds a new TestApp, whose quits count shows whether the program tried to end.
 */
package melvotra.license;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import melvotra.app.TestApp;
import melvotra.gui.guiDialog;
import melvotra.gui.guiRadioButton;

/** The older licence dialogs, on the CrypKey stand-in that holds no licence. */
class LicenseDialogsTest {
    TestApp app;
    final LicenseManager lm = new LicenseManager();

    @BeforeEach
    void setUp() throws Exception {
        app = onEdt(TestApp::new);
    }

    @Test
    void authFailedDlgExplainsRefusesTheKeyAndQuits() throws Exception {
        AtomicInteger result = new AtomicInteger(-1);
        later(() -> result.set(new AuthFailedDlg(null, lm).doModal()));
        Window dlg = window("Access Denied");

        click(dlg, "Details");
        // The details text joins the start error and the trial error in one message, each with its
        // own code.
        String details = answer("License Details");
        assertTrue(details.startsWith("Software Licensing Error (-1)."), details);
        assertTrue(details.contains("holds no license"), details);
        assertTrue(details.contains("Couldn't establish trial license (-2)"), details);

        click(dlg, "Register");
        Window reg = window("Register");
        // The register dialog holds two text areas. The read-only one shows the site code and the
        // editable one takes the key typed back.
        String siteCode = onEdt(() -> ((javax.swing.text.JTextComponent) find(reg, ClipboardTextArea.class,
                t -> !t.isEditable())).getText());
        assertEquals(lm.getSiteCode(), siteCode);
        onEdt(() -> {
            find(reg, ClipboardTextArea.class, t -> t.isEditable()).setText("1234-5678");
            return null;
        });
        click(reg, "OK");
        // The made-up key is refused with code -3, and the refusal is confirmed with OK.
        String refused = answer("Access Denied", JOptionPane.OK_OPTION);
        assertTrue(refused.startsWith("Software Licensing Error (-3)."), refused);
        assertTrue(onEdt(reg::isShowing), "a refused key keeps the register dialog open");
        click(reg, "Cancel");
        waitUntil("register dialog to close", () -> !reg.isShowing());
        assertTrue(onEdt(dlg::isShowing), "a cancelled registration keeps the dialog open");

        click(dlg, "Quit");
        // Quit closes the dialog with AuthFailedDlg.QUIT as its result.
        waitUntil("the dialog to close", () -> result.get() != -1);
        assertEquals(AuthFailedDlg.QUIT, result.get());
    }

    @Test
    void killLicenseDlgReportsThatThereIsNothingToRemove() throws Exception {
        AtomicInteger result = new AtomicInteger(-1);
        later(() -> result.set(new KillLicenseDlg(lm).doModal()));
        Window dlg = window("Remove License");
        // With no licence, the status label must read None.
        assertTrue(find(dlg, melvotra.gui.MultiLineLabel.class, l -> true).getText().contains("Current License: None"));

        click(dlg, "Remove Now");
        // Cancelling the confirmation must stop before any removal is tried, so no error box
        // appears.
        answer("Remove License", JOptionPane.CANCEL_OPTION);
        assertFalse(isShowing("Couldn't Remove License"), "cancelled: nothing is removed");

        click(dlg, "Remove Now");
        answer("Remove License", JOptionPane.OK_OPTION);
        String error = answer("Couldn't Remove License");
        assertTrue(error.startsWith("Error removing license (-4)"), error);
        AbstractButton remove = button(dlg, "Remove Now");
        assertTrue(onEdt(remove::isEnabled), "nothing was removed, so removal stays possible");

        click(dlg, "Close");
        waitUntil("the dialog to close", () -> result.get() != -1);
        assertEquals(guiDialog.CLOSE, result.get());
        // quits counts the quit requests made on this TestApp. Zero shows that closing the dialog
        // did not end the program.
        assertEquals(0, app.quits, "the program goes on when no licence was removed");
    }

    @Test
    void simulatorModePanelOffersOnlyLicensedModes() throws Exception {
        // The panel is built with the second option as its current mode.
        SimulatorModePanel panel = onEdt(() -> new SimulatorModePanel(lm, LicenseManager.OPTS[1]));
        List<guiRadioButton> radios = findAll(panel, guiRadioButton.class, r -> true);
        assertEquals(LicenseManager.OPT_NAMES.length, radios.size());
        for (int i = 0; i < radios.size(); i++) {
            assertEquals(LicenseManager.OPT_NAMES[i], radios.get(i).getText());
            // The radio buttons follow the order of OPT_NAMES, and only the one for the given mode
            // is selected, although none of them is enabled.
            assertEquals(i == 1, radios.get(i).isSelected());
            assertFalse(radios.get(i).isEnabled(), "no licence enables a mode");
        }
        assertEquals(LicenseManager.OPTS[1], panel.getMode());
    }
}
