package melvotra.animate;

/**
 * Something animated by an animation session, one step per frame.
 */
public interface IAnimator {

	/**
	 * Advances the animation to the session's current state.
	 * @return True when the animation is done; the session stops stepping once every animator is done.
	 */
	public boolean update(IAnimSession session);
}
