/*
 * Checks the renewal prompt and the painting of TopBanner. The prompt gets a LicenseManager with a
 * fixed number of days remaining. It must show the elapsed part of a 30-day period in its progress
 * bar, the days left and the renewal text, and offer a Register button that runs the given action.
 * The banner is painted into an image whose pixels are then sampled.
 */
package melvotra.license3;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

import melvotra.app.TestApp;
import melvotra.gui.guiLabel;

/** The renewal prompt and the banner of the licence dialogs. */
class LicensePromptTest {
    @Test
    void renewalPromptShowsTheDaysLeftAndRegisters() throws Exception {
        TestApp app = onEdt(TestApp::new);
        // The days a licence near its end reports (the refusing stand-in holds none).
        LicenseManager lm = new LicenseManager("Melvotra", "<>", "1.0", List.of()) {
            @Override
            public int getDaysRemaining() {
                return 5;
            }
        };
        AtomicBoolean registered = new AtomicBoolean();
        AbstractAction register = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                registered.set(true);
            }
        };
        // The 30 is the length of the period the bar measures.
        later(() -> new LicensePrompt(app.getMainFrame(), lm, LicensePrompt.Type.RENEW, "Melvotra", "https://vendor.example/renew",
                                      30, null, register).doModal());
        Window w = window("Melvotra License");
        JProgressBar bar = find(w, JProgressBar.class, b -> true);
        // The bar shows the days used: 30 minus the 5 left gives 25.
        assertEquals(25, bar.getValue());
        assertEquals(30, bar.getMaximum());
        // The returned labels are unused; each lookup is there to check that such a label exists.
        find(w, guiLabel.class, l -> "5 days left".equals(l.getText()));
        find(w, guiLabel.class, l -> l.getText() != null && l.getText().contains("To renew your Melvotra license"));

        click(w, "Register");
        waitUntil("the prompt to close", () -> !w.isShowing());
        // Register both closes the prompt and runs the action passed in.
        assertTrue(registered.get());
    }

    @Test
    void topBannerFadesIntoItsColourBehindTheTitle() throws Exception {
        BufferedImage img = new BufferedImage(600, 59, BufferedImage.TYPE_INT_RGB);
        onEdt(() -> {
            TopBanner banner = new TopBanner("Melvotra 1.0", "Licensing", Color.RED, null);
            banner.setSize(600, 59);
            Graphics2D g = img.createGraphics();
            banner.paint(g);
            g.dispose();
            return null;
        });
        // At x 590, near the right edge, the banner is plain red.
        assertEquals(Color.RED.getRGB(), img.getRGB(590, 30), "solid colour beyond the gradient");
        assertNotEquals(Color.RED.getRGB(), img.getRGB(2, 30), "the gradient starts from the list background");
        int text = 0;
        for (int x = 0; x < 300; x++)
            for (int y = 5; y < 54; y++)
                if ((img.getRGB(x, y) & 0xff) < 0x80 && ((img.getRGB(x, y) >> 16) & 0xff) < 0x80) text++;
        // More than 20 dark pixels in the left half show that the title was drawn there.
        assertTrue(text > 20, "the title is drawn");
    }
}
