package melvotra.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wrapper around a {@link TaskProgress} that allows communication with native
 * code.
 * <p>
 * Communication goes through a direct {@link ByteBuffer} called
 * {@link #d_buffer}, which a timer periodically copies into the wrapped
 * {@link TaskProgress}.
 */
public class JniTaskProgress implements AutoCloseable {

	final ByteBuffer d_buffer;
	final IntBuffer d_pprog;
	final CharBuffer d_pmsg;
	private final Timer d_progressTimer;
	
	/**
	 * @param progress The TaskProgress to wrap.
	 */
	public JniTaskProgress(TaskProgress progress) {
		// 16 bytes hold the four int header fields, followed by 1024 chars at 2 bytes each for the
		// message.
		d_buffer = ByteBuffer.allocateDirect(16 + 1024 * 2).order(ByteOrder.nativeOrder());

		/*
		 * Memory map:
		 * 0. Progress meter value
		 * 1. Progress meter range
		 * 2. Task running flag
		 * 3. Message current length
		 * 4. Message character buffer
		 */
		ByteBuffer buf = d_buffer.slice().order(ByteOrder.nativeOrder());
		// Int view over the same memory. Indexes 0 to 3 match entries 0 to 3 of the memory map.
		d_pprog = buf.asIntBuffer();
		final int[] progressPair = progress.getProgress();
		// With no progress pair, the value starts at -1 (indeterminate) and the range at 0.
		buf.putInt(progressPair != null ? progressPair[0] : -1);
		buf.putInt(progressPair != null ? progressPair[1] : 0);
		buf.putInt(progress.isRunning() ? 1 : 0);
		buf.putInt(0);
		// Created after the four putInt calls, so the char view begins at byte 16.
		d_pmsg = buf.asCharBuffer();

		final char[] msgChars = new char[1024];

		// A non-daemon timer keeps the JVM alive until it is cancelled.
		d_progressTimer = new Timer(false);
		d_progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				final boolean running = progress.isRunning();
				int value, total;

				String message;
				// Locks on d_buffer so the snapshot and close's flag write never interleave.
				synchronized (d_buffer) {
					value = d_pprog.get(0);
					total = d_pprog.get(1);

					d_pprog.put(2, running ? 1 : 0); // Set task running flag
					final int len = d_pprog.get(3); // Message length
					// len must be in 0..1024. A larger value overruns both the char view and
					// msgChars.
					d_pmsg.get(msgChars, 0, len);
					// The relative get advances the position, so it is reset for the next read.
					d_pmsg.position(0);
					message = new String(msgChars, 0, len);
				}

				// The wrapped progress is updated outside the lock, from the snapshot taken above.
				progress.setMax(total);
				progress.setProgress(value);
				progress.setMessage(message);

				// The final values are pushed before the timer stops for a finished task.
				if (!running)
					close();
			}
		}, 16 /* 60Hz */, 16);
	}

	/**
	 * @return The buffer containing task progress.
	 */
	public ByteBuffer getBuffer() {
		return d_buffer;
	}

	/**
	 * Halts task progress.
	 */
	@Override
	public void close() {
		synchronized (d_buffer) {
			d_pprog.put(2, 0); // Set task running flag
		}
		d_progressTimer.cancel();
	}
}
