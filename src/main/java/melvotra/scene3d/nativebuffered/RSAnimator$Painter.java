/*
 * Repaint loop for RSAnimator's thread. It repaints the surface, sleeps for the delay, and exits
 * when an interrupt reaches the sleep.
 */
package melvotra.scene3d.nativebuffered;

class RSAnimator$Painter implements Runnable
{
	final RSAnimator animator;
	RSAnimator$Painter(RSAnimator owner) { animator = owner; }

	@Override
	public void run()
	{
		while (true)
		{
			animator.d_surface.repaint();
			try { Thread.sleep(animator.d_delayMS); }
			catch (final InterruptedException e)
			{
				break;
			}
		}
	}
}
