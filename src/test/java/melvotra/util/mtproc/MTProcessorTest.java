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
		} finally {
			pool.stopAndClearThreads();
		}
	}
}
