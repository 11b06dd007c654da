/*
 * Runs a Runnable either on the Android main thread or on a newly started, named background
 * thread. Callers get a cached handler from getMain or getSub and call execute, which asks the
 * subclass for an Executor and hands it the task. The main variant posts to a Handler bound to the
 * main looper. The sub variant starts one HandlerThread per execute call and wraps the task so
 * that thread's looper quits once the task has run.
 */
package com.quadania.mobileappsdk.http.httpservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ZTHandler {
    /**
     * Created lazily on the first getMain call and reused afterwards; the synchronized getter
     * guards it.
     */
    private static MainZTHandler mainZTHandler;

    /**
     * Caches only the most recently requested name, so a call with a different name replaces it.
     */
    private static SubThreadZTHandler subThreadZTHandler;

    public static synchronized ZTHandler getMain(){
        if(mainZTHandler == null){
            mainZTHandler = new MainZTHandler();
        }
        return mainZTHandler;
    }

    /**
     * Example: getSub("a") twice returns one object, but getSub("a"), getSub("b"), getSub("a")
     * creates three handlers.
     */
    public static synchronized ZTHandler getSub(String subName){
        if(subThreadZTHandler == null || !subThreadZTHandler.subThreadName.equals(subName)){
            subThreadZTHandler = new SubThreadZTHandler(subName);
        }
        return subThreadZTHandler;
    }

    /**
     * A new Executor is built on every call, so nothing is shared between tasks.
     */
    public void execute(Runnable runnable){
        buildExecutor().execute(runnable);
    }

    public Executor buildExecutor() {
        return null;
    }

    static class MainZTHandler extends ZTHandler{

        public Executor buildExecutor(){
            return new MainThreadExecutor();
        }

        static class MainThreadExecutor implements Executor {
            private final Handler mHandler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable runnable) {
                mHandler.post(runnable);
            }
        }
    }

    static class SubThreadZTHandler extends ZTHandler{


        private String subThreadName;

        public SubThreadZTHandler(String subThreadName) {
            this.subThreadName = subThreadName;
        }

        public Executor buildExecutor(){
            // Each call starts its own thread, which the wrapper below ends after its single task.
            HandlerThread subThread = new HandlerThread(subThreadName);
            // start must come first, because getLooper in the executor's constructor waits until
            // the started thread has prepared its looper.
            subThread.start();
            return new SubThreadExecutor(subThread);
        }

        class SubThreadExecutor implements Executor {
            private HandlerThread mSubThread;
            private Handler mHandler;

            public SubThreadExecutor(HandlerThread subThread) {
                this.mSubThread = subThread;
                mHandler = new Handler(mSubThread.getLooper());
            }


            @Override
            public void execute(Runnable runnable) {
                mHandler.post(new AutoExitRunnable(mSubThread, runnable));
            }
        }

    }
    /**
     * Runs the wrapped task, then quits the thread's looper so the HandlerThread can finish
     * instead of idling.
     */
    private class AutoExitRunnable implements Runnable{
        private Runnable runnable;
        private HandlerThread subThread;
        public AutoExitRunnable(HandlerThread subThread, Runnable runnable) {
            this.runnable = runnable;
            this.subThread = subThread;
        }

        @Override
        public void run() {
            runnable.run();
            subThread.quit();
        }
    }

}
