/*
 * Stand-in for the host platform's thread pools: daemon threads named after the pool; tasks
 * beyond the thread limit wait in a queue.
 */
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Both factories build the same executor with a fixed thread count; newCachedThreadPool ignores
 * coreSize and uses maxSize.
 */
public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(executor(name, maxSize));
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(executor(name, size));
    }

    private static ThreadPoolExecutor executor(String name, int size) {
        AtomicInteger seq = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + seq.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
