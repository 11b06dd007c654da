package com.google.android.gms.games.event;

/*
 * Stand-in for Play Games v1's event (com.google.android.gms.games.event.Event).
 */

public class Event {
    private final String name;
    private final long value;

    public Event(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }
}
