/*
 * Prints a PrintableDocument built from a JEditorPane into off-screen images. It checks that long
 * HTML splits into several pages, each with some ink on it, and that a one-line plain-text
 * document gives a single page. All Swing work runs on the event thread through onEdt.
 */
package melvotra.gui.print;

import static melvotra.app.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

/** A text document split into printed pages. */
class PrintableDocumentTest {

	/**
	 * Prints one page into a white image sized from that page's own PageFormat, then counts the
	 * rows that hold at least one non-white pixel. A count of zero means the page came out blank.
	 */
	static int inkedRows(PrintableDocument doc, int page) {
		PageFormat pf = doc.getPageFormat(page);
		BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setClip(0, 0, img.getWidth(), img.getHeight()); // as a printer's graphics has
		assertEquals(Printable.PAGE_EXISTS, doc.print(g, pf, page));
		g.dispose();
		int rows = 0;
		// getRGB returns ARGB, so 0xffffffff is opaque white, the fill colour. The first other
		// pixel marks the row, and the scan moves on to the next row.
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) != 0xffffffff) { rows++; break; }
		return rows;
	}

	@Test
	void longTextBreaksIntoPagesThatAllPrint() throws Exception {
		onEdt(() -> {
			StringBuilder html = new StringBuilder("<html><body>");
			for (int i = 1; i <= 150; i++) html.append("<p>Paragraph ").append(i).append(" of the report.</p>");
			JEditorPane pane = new JEditorPane("text/html", html + "</body></html>");
			PrintableDocument doc = new PrintableDocument(pane);
			int pages = doc.getNumberOfPages();
			assertTrue(pages > 1, "pages: " + pages);
			for (int p = 0; p < pages; p++) {
				assertTrue(inkedRows(doc, p) > 0, "page " + p + " is blank");
				assertSame(doc, doc.getPrintable(p));
			}
			// a page before the last ends at its break, no lower than the full page
			assertTrue(doc.getPageFormat(0).getImageableHeight() <= new PageFormat().getImageableHeight());
			// Index pages is one past the last page, so print is given no graphics there.
			assertEquals(Printable.NO_SUCH_PAGE, doc.print(null, new PageFormat(), pages));

			PrintableDocument shortDoc = new PrintableDocument(new JEditorPane("text/plain", "One line."));
			assertEquals(1, shortDoc.getNumberOfPages());
			assertTrue(inkedRows(shortDoc, 0) > 0);
			return null;
		});
	}
}
