/*
 * Checks which licence source LicenseManager.startFromPrefs tries for each saved location, and
 * that an empty server is skipped. It also checks that a failed startLM marks the main window
 * title and records a run-log flag while still reporting host IDs. Every start is refused, so each
 * case is told apart by the source quoted in getLastError.
 */
package melvotra.license3;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import melvotra.app.TestApp;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;

/** The RLM licence manager on the RLM stand-in, which refuses every checkout. */
class LicenseManagerTest {
    final TypedProp<String> dir = TypedProps.newProp("test.license.dir", "/nowhere/license");
    final TypedProp<String> srv = TypedProps.newProp("test.license.server", "5053@licsrv.test");
    final LicenseManager lm = new LicenseManager("Melvotra", "<>", "1.0", List.of());

    @Test
    void startFromPrefsTriesTheSourcesTheLocationNames() {
        TeciProps prefs = new TeciProps();
        // not set: the server, then the folder
        assertFalse(lm.startFromPrefs(prefs, dir, srv));
        // The last error quotes the folder, because the folder is the source tried last.
        assertTrue(lm.getLastError().contains("\"/nowhere/license\""), lm.getLastError());
        assertFalse(lm.isAuthorized());
        // Without authorization, the description is the last error itself.
        assertEquals(lm.getLastError(), lm.getDescription());

        prefs.set(ActivationDlg.PROP_LOCATION, ActivationDlg.LOCATION_SERVER);
        assertFalse(lm.startFromPrefs(prefs, dir, srv));
        assertTrue(lm.getLastError().contains("\"5053@licsrv.test\""), lm.getLastError());

        prefs.set(ActivationDlg.PROP_LOCATION, ActivationDlg.LOCATION_FILE);
        // The folder preference replaces the default path of the property.
        prefs.set(dir, "/elsewhere");
        assertFalse(lm.startFromPrefs(prefs, dir, srv));
        assertTrue(lm.getLastError().contains("\"/elsewhere\""), lm.getLastError());
    }

    @Test
    void emptyServerIsNotTried() {
        TeciProps prefs = new TeciProps();
        prefs.set(ActivationDlg.PROP_LOCATION, ActivationDlg.LOCATION_SERVER);
        assertFalse(lm.startFromPrefs(prefs, dir, TypedProps.newProp("test.license.noserver", "")));
        // Nothing was tried, so the last error stays empty.
        assertEquals("", lm.getLastError());
    }

    @Test
    void refusingLibraryFailsTheSelfTestWhichMarksTheMainWindow() throws Exception {
        TestApp app = onEdt(TestApp::new);
        assertFalse(lm.startLM("/nowhere/license"));
        // The mark may appear later, so the test waits for it instead of checking once.
        waitUntil("the main window's mark", () -> app.getMainFrame().getTitle().equals("(illegal software, no license) Melvotra"));
        assertTrue(app.getPrefs().getBoolean("runlog", false), "the first report is recorded");
        // the host IDs still come from this computer
        assertTrue(lm.getHostIDs().startsWith("hostid: "), lm.getHostIDs());
    }
}
