package melvotra.animate;

/**
 * Something animated by an animation session, one step per frame.
 */
public interface IAnimator {

	/**
	 * Advances the animation to the session's current state.
	 * @return True while the animation goes on.
	 */
	public boolean update(IAnimSession session);
}
