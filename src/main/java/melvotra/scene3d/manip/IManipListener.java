/*
 * There is a single callback, so a listener tells the kinds of change apart from the event itself.
 */
package melvotra.scene3d.manip;

/**
 * Told of each change of a manipulation: selection, start, drag and end.
 */
public interface IManipListener
{
	void manipChanged(ManipEvent event);
}
