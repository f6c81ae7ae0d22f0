package melvotra.app;

import melvotra.gui.Document;
import melvotra.gui.Mediator;
import melvotra.gui.View;

/**
 * The model the program edits: the objects shown in the 3D view.
 */
public class ModelDoc extends Mediator implements Document {
	@Override
	public void removeView(View view) {}
}
