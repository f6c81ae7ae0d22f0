package melvotra.gui;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label showing text or an icon; multi-line text is shown as HTML.
 */

public class guiLabel extends JLabel {
	private static final long serialVersionUID = -2215983824522733548L;

	public guiLabel() {
		this("");
	}

	public guiLabel(String text){
		super();
		// Text with line breaks that is not already HTML becomes HTML. Example: "a\nb" becomes
		// "<html>a<br>b".
		if (!text.startsWith("<html>") && text.contains("\n")) {
			final String html = "<html>" + text.replaceAll("\n", "<br>");
			setText(html);
		}
		else setText(text);
	}

	public guiLabel(Icon image) {
		super(image);
	}
}
