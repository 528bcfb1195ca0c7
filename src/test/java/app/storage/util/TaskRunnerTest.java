/*
 * Checks the order of TaskRunner's callbacks: onPrepare, then onBackground on a thread other than
 * the caller, then onComplete. It also checks that a timeout interrupts a running background step.
 * The shared steps list and latch let the test thread wait for, and then inspect, work done on
 * other threads.
 */
package app.storage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskRunnerTest {

    /**
     * Copy-on-write, since entries are added on worker threads and read on the test thread.
     */
    private final List<String> steps = new CopyOnWriteArrayList<>();
    private final CountDownLatch completed = new CountDownLatch(1);

    @Test
    public void theTaskRunsOffTheCallerAndThenCompletes() throws Exception {
        final Thread caller = Thread.currentThread();
        TaskRunner.getInstance().execute(new Steps() {
            @Override
            public void onBackground() {
                // A failure thrown here happens on the worker, not on the test thread. It surfaces
                // only because "background" is then missing from the list checked below.
                assertNotEquals(caller, Thread.currentThread());
                steps.add("background");
            }
        }, 5000);

        assertTrue(completed.await(5, TimeUnit.SECONDS));
        assertEquals("[prepare, background, complete]", steps.toString());
    }

    @Test
    public void aTaskPastItsTimeoutIsInterruptedAndStillCompletes() throws Exception {
        long start = System.nanoTime();
        // A 100 ms limit against a 10 s sleep, so the runner has to interrupt the step.
        TaskRunner.getInstance().execute(new Steps() {
            @Override
            public void onBackground() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    steps.add("interrupted");
                }
            }
        }, 100);

        assertTrue(completed.await(5, TimeUnit.SECONDS));
        // Completion must arrive well before the sleep would have ended.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        // The interrupted step may record itself after onComplete has already released the latch,
        // so the test waits briefly before looking.
        Thread.sleep(200);
        assertTrue(steps.toString(), steps.contains("interrupted"));
    }

    /**
     * An inner, non-static class, so every task adds to this test instance's list and latch.
     */
    private abstract class Steps implements TaskRunner.TaskCallbacks {
        @Override
        public void onPrepare() {
            steps.add("prepare");
        }

        @Override
        public void onComplete() {
            steps.add("complete");
            completed.countDown();
        }
    }
}
