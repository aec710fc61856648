// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.threads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadPools {
    private static final List<Thread> STARTED = new CopyOnWriteArrayList<>();

    /** Runs the task once on a thread of its own. */
    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        STARTED.add(thread);
        thread.start();
    }

    /** Waits until every task started so far has finished. */
    public static void awaitAll() throws InterruptedException {
        for (Thread thread : STARTED) {
            thread.join();
            STARTED.remove(thread);
        }
    }
}
