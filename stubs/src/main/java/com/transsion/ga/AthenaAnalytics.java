// Stand-in for the maker's Athena analytics library (com.transsion.ga, not available here): only the members this project calls, doing the real work.
package com.transsion.ga;

import android.content.Context;
import android.util.Log;

import com.transsion.athena.data.TrackData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every tracked event in {@link #EVENTS} and logs it.
 */
public class AthenaAnalytics {

    private static final String TAG = "AthenaAnalytics";

    /** One tracked event: its name, its data as JSON text and the app id it was sent for. */
    public static class Event {
        public final String eventName;
        public final String data;
        public final int appId;

        public Event(String eventName, String data, int appId) {
            this.eventName = eventName;
            this.data = data;
            this.appId = appId;
        }

        @Override
        public String toString() {
            return "Event{eventName=" + eventName + ", appId=" + appId + ", data=" + data + "}";
        }
    }

    public static final List<Event> EVENTS = new CopyOnWriteArrayList<Event>();

    private static final Map<Integer, AthenaAnalytics> INSTANCES = new HashMap<Integer, AthenaAnalytics>();

    public static volatile Context context;
    public static volatile String channel;
    public static volatile int appId;
    public static volatile boolean initialized;
    public static volatile boolean test;
    public static volatile short accountType;
    public static volatile String account;

    private final int instanceAppId;

    private AthenaAnalytics(int appId) {
        this.instanceAppId = appId;
    }

    public static void init(Context ctx, String channel, int appId, boolean flagA, boolean flagB) {
        AthenaAnalytics.context = ctx == null ? null
                : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
        AthenaAnalytics.channel = channel;
        AthenaAnalytics.appId = appId;
        AthenaAnalytics.initialized = true;
        Log.i(TAG, "init channel=" + channel + " appId=" + appId + " flags=" + flagA + "," + flagB);
    }

    public static void setTest(boolean isTest) {
        test = isTest;
    }

    public static AthenaAnalytics getInstance(int appId) {
        synchronized (INSTANCES) {
            AthenaAnalytics instance = INSTANCES.get(appId);
            if (instance == null) {
                instance = new AthenaAnalytics(appId);
                INSTANCES.put(appId, instance);
            }
            return instance;
        }
    }

    public void track(String eventName, TrackData data, int appId) {
        Event event = new Event(eventName, data == null ? null : data.a(), appId);
        EVENTS.add(event);
        Log.i(TAG, "track (instance " + instanceAppId + ") " + event);
    }

    public static void setAccount(short type, String account) {
        accountType = type;
        AthenaAnalytics.account = account;
        Log.i(TAG, "setAccount type=" + type + " account=" + account);
    }
}
