package com.google.android.gms.tasks;

/*
 * Stand-in for Play services' task listener (com.google.android.gms.tasks.OnSuccessListener).
 */

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
