/*
 * Checks that ThemeChooserMenu saves the chosen look-and-feel class under the
 * "Theme.LaFPackageName" preference, warns that a restart is needed, and lets updateUIKeys set
 * UIManager colors. It then checks that guiHelpDialog loads a page, follows activated links, and
 * keeps a history for its back and forward buttons.
 */
package melvotra.gui;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.app.TestApp;

/** The theme menu stores the chosen look for the next start; the help dialog browses pages. */
class ThemeAndHelpTest {

	@Test
	void themeMenuStoresTheChoiceAndLightColorsApply() throws Exception {
		// The stored preference is read back through this app.
		TestApp app = onEdt(TestApp::new);
		ThemeChooserMenu menu = onEdt(() -> new ThemeChooserMenu("Theme"));
		JMenuItem light = onEdt(() -> menu.getItem(1));
		assertEquals("Light", light.getText());
		later(light::doClick);
		assertTrue(answer("Message").contains("restarted"));
		assertEquals("com.formdev.flatlaf.FlatLightLaf", app.getPreference("Theme.LaFPackageName"));
		// Item 0 stores the Windows look-and-feel class and takes the selection away from "Light".
		later(menu.getItem(0)::doClick);
		answer("Message");
		assertEquals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel", app.getPreference("Theme.LaFPackageName"));
		assertFalse(onEdt(light::isSelected));

		// This exact selection background is expected once the light keys are applied.
		ThemeChooserMenu.updateUIKeys("com.formdev.flatlaf.FlatLightLaf");
		assertEquals(new Color(145, 201, 247), UIManager.getColor("Table.selectionBackground"));
	}

	@Test
	void helpFollowsLinksAndGoesBackAndForward(@TempDir File dir) throws Exception {
		File a = new File(dir, "a.html"), b = new File(dir, "b.html");
		Files.writeString(a.toPath(), "<html><body>Page A <a href='b.html'>next</a></body></html>");
		Files.writeString(b.toPath(), "<html><body>Page B</body></html>");
		guiDialog owner = onEdt(() -> new guiDialog(null, "Owner"));
		guiHelpDialog help = onEdt(() -> {
			guiHelpDialog h = new guiHelpDialog(owner, a.toURI().toURL());
			h.showHelp();
			return h;
		});
		JEditorPane view = help.d_htmlView;
		waitUntil("page A", () -> view.getText().contains("Page A"));
		CmdButton back = help.d_back, fwd = help.d_forward;
		assertFalse(onEdt(back::isEnabled));

		// Following the link to B adds a history entry, which enables Back.
		follow(view, b.toURI().toURL());
		waitUntil("page B", () -> view.getText().contains("Page B"));
		assertTrue(onEdt(back::isEnabled));
		later(back::doClick);
		waitUntil("back to A", () -> view.getText().contains("Page A"));
		assertTrue(onEdt(fwd::isEnabled));
		later(fwd::doClick);
		waitUntil("forward to B", () -> view.getText().contains("Page B"));

		// a link that leads nowhere shows the page-not-found page, and forward entries are dropped
		later(back::doClick);
		waitUntil("back to A", () -> view.getText().contains("Page A"));
		// A null link URL lands on the page-not-found page. History then holds A and that page,
		// because B's forward entry was dropped, so Forward is disabled.
		follow(view, null);
		waitUntil("not found", () -> view.getText().contains("Page not found"));
		assertEquals(2, help.d_history.size());
		assertFalse(onEdt(fwd::isEnabled));
		later(help::dispose);
	}

	/**
	 * Fires an ACTIVATED hyperlink event on the event thread, as a click on a link would.
	 */
	static void follow(JEditorPane view, URL url) {
		later(() -> view.fireHyperlinkUpdate(new HyperlinkEvent(view, HyperlinkEvent.EventType.ACTIVATED, url)));
	}
}
