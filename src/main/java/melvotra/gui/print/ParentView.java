/*
 * Acts as a minimal parent view over the same element as the given view. It hands out the factory
 * and container passed in to any child that asks. It paints nothing, reports zero span, maps every
 * point to offset 0 and returns the shape it is given.
 */
package melvotra.gui.print;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

class ParentView extends View {
	ViewFactory viewFactory;
	Container   container;

	public ParentView(final View v, final ViewFactory f, final Container c) {
		// Only the element of v is used; v itself is not kept.
		super(v.getElement());
		this.viewFactory = f;
		this.container = c;
	}

	@Override
	public ViewFactory getViewFactory() {
		return this.viewFactory;
	}

	@Override
	public Container getContainer() {
		return this.container;
	}

	@Override
	public void paint(final Graphics g, final Shape s) {}

	@Override
	public float getPreferredSpan(final int axis) {
		return 0;
	}

	@Override
	public int viewToModel(final float x, final float y, final Shape a, final Position.Bias[] bias) {
		return 0;
	}

	@Override
	public Shape modelToView(final int pos, final Shape a, final Position.Bias b) {
		return a;
	}

}
