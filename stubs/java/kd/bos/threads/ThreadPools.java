// Stand-in for the platform class kd.bos.threads.ThreadPools: thread pools whose tasks run with the submitter's request context; awaitIdle() lets the host runner wait for background work.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.util.ThreadLocals;

public class ThreadPools {
    private static final Object LOCK = new Object();
    private static int busy;
    private static final ExecutorService ONCE = newExecutorService("executeOnce", 10);

    public static ExecutorService newExecutorService(String poolName, int threads) {
        AtomicInteger count = new AtomicInteger();
        return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), task -> {
            Thread thread = new Thread(task, poolName + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }) {
            @Override
            public void execute(Runnable task) {
                RequestContext context = RequestContext.get();
                changeBusy(1);
                super.execute(() -> run(context, task));
            }
        };
    }

    public static void executeOnceIncludeRequestContext(String taskName, Runnable task) {
        ONCE.execute(task);
    }

    /** Blocks until no task of any pool is queued or running: the host runner's "wait" step. */
    public static void awaitIdle() throws InterruptedException {
        synchronized (LOCK) {
            while (busy > 0) {
                LOCK.wait();
            }
        }
    }

    private static void run(RequestContext context, Runnable task) {
        RequestContext previous = RequestContext.get();
        RequestContext.set(context);
        try {
            task.run();
        } finally {
            ThreadLocals.clear();
            RequestContext.set(previous);
            changeBusy(-1);
        }
    }

    private static void changeBusy(int delta) {
        synchronized (LOCK) {
            busy += delta;
            if (busy == 0) {
                LOCK.notifyAll();
            }
        }
    }
}
