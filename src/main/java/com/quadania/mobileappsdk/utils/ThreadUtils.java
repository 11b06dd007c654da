/*
 * Runs work on a fixed thread pool and delivers its outcome on the main thread. A caller
 * subclasses SimpleTask and hands it to executeByCpu. A pool thread then calls run, which calls
 * doInBackground and posts either onSuccess with the result or onFail with what was thrown. Each
 * posted callback checks the cancel flag only when it runs on the main thread. So cancel drops a
 * callback that has not yet been delivered, but it does not stop doInBackground.
 */
package com.quadania.mobileappsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread and hands their results back on it.
 */
public class ThreadUtils {
    /**
     * Sized to the processor count plus one, so 4 cores give 5 threads, and further tasks wait in
     * the pool's queue.
     */
    private static final ExecutorService CPU_POOL =
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);

    /**
     * Runs task.doInBackground on the CPU pool, then onSuccess or onFail on the main thread,
     * unless the task was cancelled by then.
     */
    public static <T> void executeByCpu(final SimpleTask<T> task) {
        CPU_POOL.execute(task);
    }

    public abstract static class SimpleTask<T> implements Runnable {
        /**
         * Volatile because cancel and the check in post can run on different threads.
         */
        private volatile boolean canceled;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onFail(Throwable t) {
            Log.e("ThreadUtils", "task failed", t);
        }

        public void cancel() {
            canceled = true;
        }

        @Override
        public final void run() {
            try {
                final T result = doInBackground();
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            } catch (final Throwable t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onFail(t);
                    }
                });
            }
        }

        private void post(final Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        runnable.run();
                    }
                }
            });
        }
    }
}
