package melvotra.gui.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.ArrayList;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class PrintableDocument implements Pageable, Printable {
	View               root;
	PageFormat         format;
	double             scalefactor;
	int                numPages;
	double             printX;
	double             printY;
	double             printWidth;
	double             printHeight;
	Rectangle          drawRect;

	// Slack factor applied to the bottom margin when deciding where to break pages.
	static final double MARGIN_ADJUST = 0.97;

	static final Font  headerFont     = new Font("Serif", Font.PLAIN, 12);

	public PrintableDocument(final JTextComponent edit) {
		this(edit, new PageFormat(), 0.75);
	}

	public PrintableDocument(final JTextComponent edit, final PageFormat format, final double scale) {
		this.format = format;
		this.scalefactor = scale;
		// Imageable bounds are turned into unscaled layout units, so scale 0.75 turns a 468-point
		// imageable width into 624 units.
		this.printX = format.getImageableX() / scale;
		this.printY = format.getImageableY() / scale;
		this.printWidth = format.getImageableWidth() / scale;
		this.printHeight = format.getImageableHeight() / scale;

		final Document doc = edit.getDocument();
		final Element rootElem = doc.getDefaultRootElement();
		final ViewFactory factory = edit.getUI().getEditorKit(edit).getViewFactory();
		this.root = factory.create(rootElem);
		// get the parent view which is used to get the container
		// this is necessary in case any views check for background/foreground
		// color from their container
		final View parent = new ParentView(this.root, factory, edit);
		// The root view needs a parent so views that ask their container for colours reach the
		// editor.
		this.root.setParent(parent);
		// initialize the view and get the drawRect that is used as
		// the first rectangle for painting
		this.root.setSize((float) this.printWidth, (float) this.printHeight);
		final double vspan = this.root.getPreferredSpan(View.Y_AXIS);
		// The draw rectangle spans the whole document height; each page paints all of it, shifted
		// upward.
		this.drawRect = new Rectangle(0, 0, (int) this.printWidth, (int) vspan);
		// If the view doesn't fit on a single page we must paginate
		// otherwise we can just print it as it is.
		if (vspan > this.printHeight) {
			// Only content taller than one page is split. Otherwise no breaks are recorded and
			// there is one page.
			paginate(this.root, this.drawRect);
		}
		// Set page count to all existing page breaks, plus the final break.
		this.numPages = this.pageLengths.size() + 1;
	}

	/**
	 * Offset of the current page top. Each breakPage call advances it, so paginate is meant to run
	 * only once, from the constructor.
	 */
	double        pageStart   = 0;
	protected void paginate(final View root, final Rectangle2D drawRect) {
		// Update the size of 'root' to its preferred size.
		final double h = root.getPreferredSpan(View.Y_AXIS);
		root.setSize((float) this.printWidth, (float) h);
		// Loop over root's children checking for page breaks.
		final int childCount = root.getViewCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getView(i);
			// Children without an allocation are skipped.
			final Shape s = root.getChildAllocation(i, drawRect);
			if (s == null) {
				continue;
			}
			final Rectangle2D r = s.getBounds2D();
			final double absBottom = r.getY() + r.getHeight();
			final double relBottom = absBottom - this.pageStart;
			// The first child breaks early, once its bottom passes 97% of the page height. With
			// printHeight 648 the limit is printY + 628.56.
			if ((childCount > 1) && (i == 0)) {
				// On the first child, just break if the child extends over the bottom
				// margin.
				if (!(relBottom < this.printY + (this.printHeight * MARGIN_ADJUST))) {
					breakPage(r.getY());
				}
			}
			else if ((childCount > 1) && (i == (childCount - 1))) {
				// A last child that overruns by less than the slack (up to printY + 668.04 for
				// printHeight 648) pushes the whole parent onto the next page instead of being
				// split.
				if (relBottom < this.printY + this.printHeight) ; // Child fits on page
				else if (relBottom < this.printY + (this.printHeight / MARGIN_ADJUST)) {
					// Start page at bottom of parent container.
					breakPage(drawRect.getY() + drawRect.getHeight());
				}
				else if (child.getViewCount() == 0) {
					breakPage(r.getY());
				}
				else {
					// If the last child overlaps the page boundary by more than
					// MARGIN_ADJUST%, then paginate within it.
					paginate(child, r);
				}
			}
			else {
				if (relBottom < this.printY + this.printHeight) {
					// Child fits on page, do nothing
				}
				else if (child.getViewCount() == 0) {
					// A leaf child that doesn't fit onto its original page starts
					// a new page at the child's beginning.
					breakPage(r.getY());
				}
				else {
					paginate(child, r);
				}
			}
		}
	}

	/**
	 * These hold autoboxed Doubles, one per break, which getPageFormat and print cast back.
	 */
	ArrayList     pageLengths = new ArrayList();
	ArrayList     pageOffsets = new ArrayList();

	/**
	 * Records the length of the page just ended and the offset that places content at the break
	 * printY below the page origin.
	 */
	void breakPage(final double absBottom) {
		final double myBottom = absBottom - this.pageStart;
		final double hang = myBottom - this.printY;
		this.pageStart = absBottom - this.printY;
		this.pageLengths.add(hang);
		this.pageOffsets.add(this.pageStart);
	}

	@Override
	public int getNumberOfPages() {
		return this.numPages;
	}

	@Override
	public PageFormat getPageFormat(final int ix) {
		PageFormat r;
		// The last page has no recorded length and keeps the full format.
		if (ix == (this.numPages - 1)) {
			r = this.format;
		}
		else {
			final double length = ((Double) this.pageLengths.get(ix)).doubleValue();
			r = (PageFormat) this.format.clone();
			final Paper p = r.getPaper();
			// Paper is given in portrait coordinates, so landscape swaps x/y and width/height.
			if (r.getOrientation() == PageFormat.PORTRAIT) {
				p.setImageableArea(this.printX * this.scalefactor, this.printY * this.scalefactor, this.printWidth
						* this.scalefactor, length * this.scalefactor);
			}
			else {
				p.setImageableArea(this.printY * this.scalefactor, this.printX * this.scalefactor, length * this.scalefactor,
						this.printWidth * this.scalefactor);
			}
			r.setPaper(p);
		}
		return r;
	}

	@Override
	public Printable getPrintable(final int ix) {
		return this;
	}

	@Override
	public int print(final Graphics g, final PageFormat pf, final int ix) {
		if (ix >= this.numPages) {
			return Printable.NO_SUCH_PAGE;
		}
		final Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.scale(this.scalefactor, this.scalefactor);
		// The first page gets no header. Later pages show their 1-based number centred in the
		// top-margin band from -printY to 0.
		if (ix > 0) {
			// Print the page header centered horizontally.
			final Shape saveclip = g.getClip();
			g.setClip(new Rectangle(0, (int) -this.printY, (int) this.printWidth, (int) this.printY));
			final String pagestr = "- " + (ix + 1) + " -";
			final FontRenderContext frc = g2.getFontRenderContext();
			final Rectangle2D rect = headerFont.getStringBounds(pagestr, frc);
			final LineMetrics metrics = headerFont.getLineMetrics(pagestr, frc);
			g.setFont(headerFont);
			g.setColor(Color.black);
			g.drawString(pagestr, (int) ((this.printWidth - rect.getWidth()) / 2.0),
					(int) (-(this.printY - rect.getHeight()) / 2.0 + metrics.getAscent()));
			g.setClip(saveclip);
		}
		double translateY = 0;
		if (ix > 0) {
			translateY = ((Double) this.pageOffsets.get(ix - 1)).doubleValue();
		}
		g2.translate(0.0, -translateY);
		this.root.paint(g, this.drawRect);
		return Printable.PAGE_EXISTS;
	}

}
