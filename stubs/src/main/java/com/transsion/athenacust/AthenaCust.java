// Stand-in for the maker's Athena custom-event library (com.transsion.athenacust, not available here): only the members this project calls, doing the real work.
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One custom event; {@link #submit()} keeps it in {@link #EVENTS} and logs it.
 */
public class AthenaCust {

    private static final String TAG = "AthenaCust";

    /** One submitted event: its name, its tid and a copy of the merged data. */
    public static class Event {
        public final String eventName;
        public final int tid;
        public final Bundle data;

        public Event(String eventName, int tid, Bundle data) {
            this.eventName = eventName;
            this.tid = tid;
            this.data = data;
        }

        @Override
        public String toString() {
            return "Event{eventName=" + eventName + ", tid=" + tid + ", data=" + data + "}";
        }
    }

    public static final List<Event> EVENTS = new CopyOnWriteArrayList<Event>();

    private final String eventName;
    private final int tid;
    private final Bundle data = new Bundle();

    public AthenaCust(String eventName, int tid) {
        this.eventName = eventName;
        this.tid = tid;
    }

    /**
     * Merges the common and the extra values (extra may be null; its keys win).
     */
    public AthenaCust trackCommon(Bundle common, Bundle extra) {
        if (common != null) {
            data.putAll(common);
        }
        if (extra != null) {
            data.putAll(extra);
        }
        return this;
    }

    public void submit() {
        Event event = new Event(eventName, tid, new Bundle(data));
        EVENTS.add(event);
        StringBuilder sb = new StringBuilder();
        for (String key : event.data.keySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(event.data.get(key));
        }
        Log.i(TAG, "submit eventName=" + eventName + " tid=" + tid + " data={" + sb + "}");
    }
}
