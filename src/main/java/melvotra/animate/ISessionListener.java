/*
 * Declares the callback a session uses to ask for its next animation run.
 */
package melvotra.animate;

/**
 * Is told when events are posted to an animation session that is not animating, so that it can
 * start the session's next {@link AnimSession#animate()}.
 */
public interface ISessionListener {

	public void eventPosted(AnimSession session);
}
