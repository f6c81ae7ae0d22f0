package melvotra.util;

/**
 * Progress sink that ignores every update.
 */
public class EmptyTaskProgress implements ITaskProgress {
	/**
	 * Yields an empty message whatever the counts are.
	 */
	private static final BiIntFunction<String> s_emptyMsg = (now, max) -> "";
	
	public static final EmptyTaskProgress INSTANCE = new EmptyTaskProgress();
	
	@Override
	public boolean isRunning() {
		// Always true, so polling isRunning never stops work.
		return true;
	}

	@Override
	public void increment(int amount) {
		// nothing to do
	}

	@Override
	public void setProgress(int current) {
		// nothing to do
	}

	@Override
	public void reset(int current, int max) {
		// nothing to do
	}
	
	@Override
	public void setMax(int max) {
		// nothing to do
	}

	@Override
	public void setMessageGenerator(BiIntFunction<String> messageGen) {
		// nothing to do
	}

	@Override
	public BiIntFunction<String> getMessageGen() {
		return s_emptyMsg;
	}

}
