/*
 * Builds a fresh MelvotraApp without a splash screen, with quit replaced by a counter. It runs the
 * licence check later on the event thread, because the activation dialog that check opens is
 * modal. The test reads the dialog's status, closes it, answers the unlicensed message and expects
 * exactly one quit, with the main frame never shown.
 */
package melvotra.app;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The program's start: its start sequence, then the licence check. */
class MelvotraAppStartTest {
    @Test
    void licenceCheckAtStartShowsTheActivationDialogAndClosingItQuits() throws Exception {
        AtomicInteger quits = new AtomicInteger();
        MelvotraApp app = new MelvotraApp(new String[] {"-DShowSplash=false"}) {
            @Override
            public void quit(boolean normalQuit) {
                quits.incrementAndGet();
            }
        };
        assertTrue(app.getMainFrame().getTitle().endsWith(MelvotraApp.NAME));
        // Queued rather than called here, since this thread must stay free to find the modal
        // dialog and answer it.
        later(app::checkLicense);
        Window dlg = window("Licensing and Activation");
        assertEquals("Status: Not Licensed", find(dlg, melvotra.gui.guiLabel.class, l -> l.getText().startsWith("Status:")).getText());
        click(dlg, "Close");
        assertEquals("Melvotra is not Licensed and will close.", answer("Melvotra (Unlicensed)"));
        waitUntil("the quit", () -> quits.get() == 1);
        assertFalse(onEdt(app.getMainFrame()::isShowing), "nothing behind the check started");
    }
}
