/*
 * Stand-in for the host platform's thread pool: a plain executor whose tasks run under a copy of
 * the request context that the caller hands over.
 */
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public <T> Future<T> submit(Callable<T> task, RequestContext context) {
        RequestContext copy = context.copy();
        return executor.submit(() -> {
            RequestContext.set(copy);
            try {
                return task.call();
            } finally {
                RequestContext.set(null);
            }
        });
    }
}
