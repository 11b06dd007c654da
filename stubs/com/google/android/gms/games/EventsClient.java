package com.google.android.gms.games;

/*
 * Stand-in for Play Games v1's events (com.google.android.gms.games.EventsClient): "event.<id>"
 * holds the count.
 */

import android.content.SharedPreferences;

import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventsClient {
    private final SharedPreferences store;

    EventsClient(SharedPreferences store) {
        this.store = store;
    }

    public void increment(String id, int amount) {
        store.edit().putLong("event." + id, store.getLong("event." + id, 0) + amount).apply();
    }

    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        List<Event> events = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (entry.getKey().startsWith("event.")) {
                events.add(new Event(entry.getKey().substring(6), (Long) entry.getValue()));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new EventBuffer(events)));
    }
}
