package com.google.android.gms.tasks;

/*
 * Stand-in for Play services' asynchronous result (com.google.android.gms.tasks.Task). Tasks of the
 * stand-ins are already complete when returned (see Tasks); listeners run on the main thread.
 */

import android.app.Activity;

public abstract class Task<T> {

    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract <X extends Throwable> T getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();

    public abstract Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener);

    public abstract Task<T> addOnFailureListener(OnFailureListener listener);

    public abstract Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener);
}
