package com.google.android.gms.tasks;

/*
 * Stand-in for Play services' wrapper of a failed task's error (com.google.android.gms.tasks.RuntimeExecutionException).
 */

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
