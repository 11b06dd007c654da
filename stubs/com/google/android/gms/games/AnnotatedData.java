package com.google.android.gms.games;

/*
 * Stand-in for Play Games v1's loaded data (com.google.android.gms.games.AnnotatedData).
 */

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
