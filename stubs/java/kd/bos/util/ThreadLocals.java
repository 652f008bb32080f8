// Stand-in for the platform class kd.bos.util.ThreadLocals: request-scoped thread locals, cleared by clear() at the end of each request.
package kd.bos.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadLocals {
    private static final List<ThreadLocal<?>> CREATED = new CopyOnWriteArrayList<>();

    public static <T> ThreadLocal<T> create() {
        ThreadLocal<T> local = new ThreadLocal<>();
        CREATED.add(local);
        return local;
    }

    /** Ends the current thread's request: removes its values (the host runner calls it after each step). */
    public static void clear() {
        CREATED.forEach(ThreadLocal::remove);
    }
}
