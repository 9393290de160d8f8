/*
 * Robolectric tests of TaskScheduler through Scheduler, a subclass whose background step echoes
 * its argument or blocks on a latch, and whose post-execute step records "name=result" after
 * asserting it runs on the main looper. The tests cover named results, delayed tasks and
 * cancellation, the concurrency limit, and hasPending or isPending queries from other threads.
 * Because results are written on the main thread but read by the test, the tests wait with waitFor
 * instead of checking once.
 */
package com.selmetia.sdk.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmetia.sdk.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

	/** Returns its first arg; a latch arg blocks the task until released. */
	static class Scheduler extends TaskScheduler {
		/**
		 * Filled only by onPostExecute, so its order is the order in which results reached the
		 * main thread.
		 */
		final List<String> results = new ArrayList<String>();

		Scheduler(int maxConcurrent) {
			super(maxConcurrent);
		}

		@Override
		public Object doInBackground(Object... args) {
			return TestSupport.echoOrAwait(args);
		}

		@Override
		public void onPostExecute(Object result, String taskName) {
			// Fails the task if onPostExecute is ever called off the main looper.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			results.add(taskName + "=" + result);
		}
	}

	@Test
	public void namedTaskResultReachesOnPostExecute() {
		final Scheduler s = new Scheduler(2);
		// The first argument after the task name is the payload that doInBackground echoes back.
		s.runTask("load", "page 1");
		TestSupport.waitFor("onPostExecute", () -> s.results.contains("load=page 1"));
	}

	@Test
	public void delayedTaskRunsAfterItsDelayUnlessCancelled() {
		final Scheduler s = new Scheduler(2);
		s.runTaskDelayed(500, "kept", "k");
		s.runTaskDelayed(500, "dropped", "d");
		s.cancelTasks("dropped");
		assertTrue(s.isPending("kept"));
		assertFalse(s.isPending("dropped"));
		// The 500 ms delay is counted on the main looper's fake clock: at 400 ms nothing has run,
		// and after another 200 ms (600 ms in all) the kept task is due, while the cancelled one
		// never appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(s.results.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		TestSupport.waitFor("delayed task", () -> !s.results.isEmpty());
		assertEquals(Arrays.asList("kept=k"), s.results);
	}

	@Test
	public void cancelledRunningTaskSkipsOnPostExecuteButCompletes() {
		final Scheduler s = new Scheduler(2);
		final boolean[] completed = new boolean[1];
		CountDownLatch latch = new CountDownLatch(1);
		// The latch keeps "slow" running while it is cancelled; the trailing callback must still
		// get onComplete, but no result may reach onPostExecute.
		s.runTask("slow", latch, new RequestCallback<Object>() {
			@Override
			public void onResult(Object response, AdRequest request, Object parsed) {
			}

			@Override
			public void onComplete() {
				completed[0] = true;
			}
		});
		s.cancelTasks("slow");
		latch.countDown();
		TestSupport.waitFor("completion callback", () -> completed[0]);
		assertTrue(s.results.isEmpty());
	}

	@Test
	public void secondTaskWaitsForTheFirstWhenFull() {
		// With a limit of 1, the second task stays pending while the first blocks, and idling the
		// looper runs nothing. After the latch is released both finish in order, and a latch
		// argument yields "released".
		final Scheduler s = new Scheduler(1);
		CountDownLatch latch = new CountDownLatch(1);
		s.runTask("first", latch);
		s.runTask("second", "b");
		assertTrue(s.hasPending("second"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.results.isEmpty());
		latch.countDown();
		TestSupport.waitFor("both tasks", () -> s.results.size() == 2);
		assertEquals(Arrays.asList("first=released", "second=b"), s.results);
	}

	@Test
	public void queuedTasksAllRunWhileOtherThreadsQueryTheScheduler() {
		final Scheduler s = new Scheduler(1);
		AtomicBoolean done = new AtomicBoolean();
		Throwable[] failure = new Throwable[1];
		// Two threads keep querying the scheduler while 1001 tasks pass through a single slot; a
		// throwable from either thread is stored in failure, which also ends the wait early so
		// that assertNull reports it.
		TestSupport.repeatOnThread(done, failure, () -> s.hasPending("none"));
		TestSupport.repeatOnThread(done, failure, () -> s.isPending("none"));
		CountDownLatch latch = new CountDownLatch(1);
		s.runTask("first", latch);
		for (int i = 0; i < 1000; i++) {
			s.runTask("t" + i, i);
		}
		latch.countDown();
		TestSupport.waitFor("all tasks", () -> s.results.size() == 1001 || failure[0] != null);
		done.set(true);
		assertNull(failure[0]);
	}
}
