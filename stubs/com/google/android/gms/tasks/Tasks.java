package com.google.android.gms.tasks;

/*
 * Stand-in for Play services' task factory (com.google.android.gms.tasks.Tasks): completed tasks
 * whose listeners are posted to the main thread.
 */

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        Done(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            return getResult();
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            if (exception == null) {
                post(() -> listener.onSuccess(result));
            }
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            if (exception != null) {
                post(() -> listener.onFailure(exception));
            }
            return this;
        }

        @Override
        public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
            post(() -> listener.onComplete(this));
            return this;
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
