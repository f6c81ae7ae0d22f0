package melvotra.gui;

/**
 * The data an application edits; views show it.
 */
public interface Document {
	/** Forgets a view that has closed. */
	void removeView(View view);
}
