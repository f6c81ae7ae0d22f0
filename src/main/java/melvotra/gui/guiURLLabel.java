/*
 * Shows a URL as link-styled HTML with a hand cursor and the raw URL as its tooltip. A mouse
 * listener opens the URL in the desktop browser on click.
 */
package melvotra.gui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

/**
 * A label showing a web address as a link; clicking it opens the address in the browser.
 */
public class guiURLLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public guiURLLabel(String url) {
		// The URL is escaped, so characters such as < show as text. The empty href is only for the
		// link style, since the click handler opens the URL.
		super("<html><a href=''>" + guiUtil.escapeHTML(url) + "</a></html>");
		setToolTipText(url);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// A malformed URL makes new URI throw, which is logged along with any browse
					// failure.
					Desktop.getDesktop().browse(new URI(url));
				} catch (Exception ex) {
					Logger.getLogger(guiURLLabel.class.getName()).log(Level.WARNING, "Unable to open " + url, ex);
				}
			}
		});
	}
}
