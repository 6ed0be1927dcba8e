/*
 * Runs tasks one at a time on a single worker thread and pairs each task with a watcher job. The
 * watcher jobs run on a second single thread, and each waits up to timeout milliseconds for its
 * task. Instances come only from AsyncLoaderBuilder.
 */
package com.ixvotec.gamebox.base.util.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs the listener for each loaded task, one task at a time, on a thread of its own. A task still
 * running when the timeout passes is interrupted.
 */
public class AsyncLoader<T> {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ExecutorService watcher = Executors.newSingleThreadExecutor();
    private final long timeout;
    private final LoadListener<T> listener;

    private AsyncLoader(long timeout, LoadListener<T> listener) {
        this.timeout = timeout;
        this.listener = listener;
    }

    public void load(final T task) {
        // Tasks queue in order, and each runs only after the previous one finishes or stops.
        final Future<?> future = worker.submit(new Runnable() {
            @Override
            public void run() {
                listener.onLoad(task);
            }
        });
        watcher.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The watcher handles tasks in order too, so a task's wait begins when the
                    // previous watcher job ends, roughly when that task starts.
                    future.get(timeout, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // Reached on timeout and also when onLoad throws. cancel(true) interrupts the
                    // worker, so onLoad stops only if it checks for interruption. A task cancelled
                    // before it starts never runs.
                    future.cancel(true);
                }
            }
        });
    }

    public interface LoadListener<T> {
        void onLoad(T task);
    }

    public static class AsyncLoaderBuilder<T> {
        private long timeout = 0;
        private LoadListener<T> listener;

        public AsyncLoaderBuilder<T> setTimeout(long millis) {
            timeout = millis;
            return this;
        }

        public AsyncLoaderBuilder<T> setListener(LoadListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public AsyncLoader<T> build() {
            return new AsyncLoader<T>(timeout, listener);
        }
    }
}
