/*
 * Shows HTML in a read-only pane styled as a hyperlink label. A listener opens activated links in
 * the desktop browser unless that is switched off. When wrapping is on, the preferred size is
 * computed by laying out the HTML root view at a fixed width and reading back its height.
 */
package melvotra.gui;

import java.awt.Desktop;
import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.View;

/**
 * A read-only HTML text that looks like a label and shows links as links. By default an
 * activated link opens in the web browser.
 */
public class HTMLLabel extends JEditorPane {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(HTMLLabel.class.getName());
	/** Width used for wrapping when wrapping is on and no width was given or laid out yet. */
	private static final int DEF_WRAP_WIDTH = 400;

	private boolean d_openLinksAsWebpages = true;
	private boolean d_wrap;
	private final int d_width;

	public HTMLLabel(String html) {
		this(html, 0);
	}

	/** @param width the width in pixels at which the text wraps */
	public HTMLLabel(String html, int width) {
		super("text/html", html);
		d_width = width;
		// Giving a width turns wrapping on, and a width of 0 leaves the pane at its normal
		// preferred size.
		d_wrap = width > 0;
		guiUtil.configureUiAsHyperlink(this);
		addHyperlinkListener(e -> {
			// Only activated events with a resolvable URL are handled, so hover events and
			// relative links without a URL are ignored here.
			if (!d_openLinksAsWebpages || e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) return;
			try {
				Desktop.getDesktop().browse(e.getURL().toURI());
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Unable to open " + e.getURL(), ex);
			}
		});
	}

	/** false hands activated links only to the hyperlink listeners. */
	public void setOpenLinksAsWebpages(boolean b) {
		d_openLinksAsWebpages = b;
	}

	/** true wraps the text at the given width, else at the laid-out width. */
	public void setWrapEnabled(boolean b) {
		d_wrap = b;
		// Revalidating makes the layout ask for the preferred size again under the new setting.
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		if (!d_wrap || isPreferredSizeSet()) return super.getPreferredSize();
		// The width is the one given, else the current laid-out width, else 400. For example, an
		// unsized label created with width 0 wraps at 400 pixels.
		int w = d_width > 0 ? d_width : getWidth() > 0 ? getWidth() : DEF_WRAP_WIDTH;
		View root = getUI().getRootView(this);
		// Fixing the root view's width with unbounded height makes it wrap the text to that width
		// before its height is read.
		root.setSize(w, Integer.MAX_VALUE);
		return new Dimension(w, (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS)) + getInsets().top + getInsets().bottom);
	}
}
