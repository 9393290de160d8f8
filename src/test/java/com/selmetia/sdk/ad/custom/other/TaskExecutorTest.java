/*
 * Tests TaskExecutor through a subclass whose background work is TestSupport.echoOrAwait and which
 * records results as "tag=result" and the names of rejected methods. runTask and scheduleTask
 * submit work under a tag, and onTaskResult must arrive on the main looper. Requests beyond
 * maxThreads are reported through onTaskRejected, held as pending, and run once a thread frees.
 * The last test floods a one-thread executor while two other threads keep querying it, and checks
 * that every task completes without a throw on those threads.
 */
package com.selmetia.sdk.ad.custom.other;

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
public class TaskExecutorTest {

    /** Returns its first arg; a latch arg blocks the task until released. */
    static class Executor extends TaskExecutor {
        final List<String> results = new ArrayList<String>();
        final List<String> rejected = new ArrayList<String>();

        Executor(int maxThreads) {
            super(maxThreads);
        }

        @Override
        public Object doInBackground(Object... args) {
            return TestSupport.echoOrAwait(args);
        }

        @Override
        public void onTaskResult(Object result, String tag) {
            // Fails the delivery if the result arrives off the main looper.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(tag + "=" + result);
        }

        @Override
        public void onTaskRejected(String methodName, Object... args) {
            rejected.add(methodName);
        }
    }

    @Test
    public void resultReachesOnTaskResultWithItsTag() {
        final Executor e = new Executor(2);
        e.runTask("report", true, "sent");
        TestSupport.waitFor("onTaskResult", () -> e.results.contains("report=sent"));
    }

    @Test
    public void scheduledTaskIsKnownWhileWaitingAndRunsAfterItsDelay() {
        final Executor e = new Executor(2);
        e.scheduleTask(500, "retry", "again");
        // A scheduled task is known by its tag while it waits out its delay.
        assertTrue(e.containsTask("retry"));
        // Nothing has run at 400 ms of the 500 ms delay; a further 200 ms passes the delay, and
        // waitFor then lets the background work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(e.results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.waitFor("scheduled task", () -> e.results.contains("retry=again"));
    }

    @Test
    public void requestBeyondMaxThreadsIsQueuedRejectedAndRunsLater() {
        final Executor e = new Executor(1);
        CountDownLatch latch = new CountDownLatch(1);
        // With one thread the latch blocks the first task, so the second is rejected and kept
        // pending; releasing the latch runs both in order.
        e.runTask("first", true, latch);
        e.runTask("second", true, "b");
        assertEquals(Arrays.asList("second"), e.rejected);
        assertTrue(e.hasPendingRequest("second"));
        latch.countDown();
        TestSupport.waitFor("both tasks", () -> e.results.size() == 2);
        assertEquals(Arrays.asList("first=released", "second=b"), e.results);
    }

    @Test
    public void queuedTasksAllRunWhileOtherThreadsQueryTheExecutor() {
        final Executor e = new Executor(1);
        AtomicBoolean done = new AtomicBoolean();
        Throwable[] failure = new Throwable[1];
        // Any throwable from these query loops lands in failure and fails the test at the end.
        TestSupport.repeatOnThread(done, failure, () -> e.hasPendingRequest("none"));
        TestSupport.repeatOnThread(done, failure, () -> e.containsTask("none"));
        CountDownLatch latch = new CountDownLatch(1);
        e.runTask("first", true, latch);
        for (int i = 0; i < 1000; i++) {
            e.runTask("t" + i, true, i);
        }
        latch.countDown();
        // 1001 counts the latched task plus the 1000 queued ones; the wait also ends early on a
        // failure.
        TestSupport.waitFor("all tasks", () -> e.results.size() == 1001 || failure[0] != null);
        // Stops the query threads, which check done before each call.
        done.set(true);
        assertNull(failure[0]);
    }
}
