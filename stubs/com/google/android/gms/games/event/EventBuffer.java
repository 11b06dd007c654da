package com.google.android.gms.games.event;

/*
 * Stand-in for Play Games v1's event list (com.google.android.gms.games.event.EventBuffer).
 */

import java.util.List;

public class EventBuffer {
    private final List<Event> events;

    public EventBuffer(List<Event> events) {
        this.events = events;
    }

    public int getCount() {
        return events.size();
    }

    public Event get(int index) {
        return events.get(index);
    }
}
