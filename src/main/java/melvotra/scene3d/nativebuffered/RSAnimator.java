/*
 * Drives periodic repaints of a render surface from one background thread at a time. start stops
 * any earlier thread first, and stop interrupts the thread and drops the reference to it.
 */
package melvotra.scene3d.nativebuffered;

/** Provides animation capabilities for {@link IRenderSurface}. */
public class RSAnimator
{
	final IRenderSurface d_surface;
	final long d_delayMS;
	public RSAnimator(IRenderSurface surface, long delayMS)
	{
		d_surface = surface;
		d_delayMS = delayMS;
	}

	private Thread d_animatingThread = null;
	public void start()
	{
		stop();
		d_animatingThread = new Thread(new RSAnimator$Painter(this));
		d_animatingThread.start();
	}
	/**
	 * Pausing is the same as stopping; start resumes with a new thread.
	 */
	public void pause() { stop(); }
	public void stop()
	{
		if (d_animatingThread != null)
		{
			d_animatingThread.interrupt();
			d_animatingThread = null;
		}
	}
}
