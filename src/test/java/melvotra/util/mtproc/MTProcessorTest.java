package melvotra.util.mtproc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.junit.jupiter.api.Test;

class MTProcessorTest {

	@Test
	void everyScheduleProcessesEachIndexOnceAcrossThreads() throws Exception {
		MTListProcessorPool pool = new MTListProcessorPool();
		try {
			MTProcessor proc = new MTProcessor(4, MTProcessor$Schedule.STATIC, pool);
			for (MTProcessor$Schedule schedule : MTProcessor$Schedule.values()) {
				AtomicIntegerArray hits = new AtomicIntegerArray(1001);
				boolean[] threadUsed = new boolean[4];
				proc.process(schedule, hits.length(), (threadId, i) -> {
					hits.incrementAndGet(i);
					threadUsed[threadId] = true;
				});
				for (int i = 0; i < hits.length(); i++)
					assertEquals(1, hits.get(i), schedule + " index " + i);
				if (schedule == MTProcessor$Schedule.STATIC)
					assertArrayEquals(new boolean[] { true, true, true, true }, threadUsed);
			}
			assertEquals(3, pool.getThreads().size(), "the calling thread is the fourth worker");

			ExecutionException failure = assertThrows(ExecutionException.class,
					() -> proc.process(10, i -> { if (i == 7) throw new IllegalStateException("item 7"); }));
			assertEquals("item 7", failure.getCause().getMessage());

			AtomicIntegerArray done = new AtomicIntegerArray(4);
			Thread.currentThread().interrupt();
			proc.process(MTProcessor$Schedule.STATIC, 4, (threadId, i) -> {
				if (threadId != 3) {
					try { Thread.sleep(200); } catch (InterruptedException e) { }
				}
				done.set(i, 1);
			});
			assertEquals("[1, 1, 1, 1]", done.toString(), "an interrupted caller still waits for the workers");
			assertTrue(Thread.interrupted(), "the interrupt is kept");
		} finally {
			pool.stopAndClearThreads();
		}
	}
}
