// Stand-in for the maker's Athena analytics library (com.transsion.athena, not available here): only the members this project calls, doing the real work.
package com.transsion.athena.data;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Key/value data of one event, kept in insertion order; adding a key again replaces its value.
 */
public class TrackData {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public TrackData add(String key, int value) {
        return put(key, value);
    }

    public TrackData add(String key, long value) {
        return put(key, value);
    }

    public TrackData add(String key, boolean value) {
        return put(key, value);
    }

    public TrackData add(String key, String value) {
        return put(key, value);
    }

    public TrackData add(String key, double value) {
        return put(key, value);
    }

    public TrackData add(String key, Bundle value) {
        return put(key, value == null ? null : new Bundle(value));
    }

    public TrackData add(String key, List<Bundle> value) {
        return put(key, value);
    }

    public TrackData add(String key, Number value) {
        return put(key, value);
    }

    private synchronized TrackData put(String key, Object value) {
        if (key != null) {
            values.put(key, value);
        }
        return this;
    }

    /**
     * The data as JSON text.
     */
    public synchronized String a() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            json.add(entry.getKey(), toJson(entry.getValue()));
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return a();
    }

    static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof CharSequence || value instanceof Character) {
            return new JsonPrimitive(value.toString());
        }
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            JsonObject object = new JsonObject();
            for (String key : bundle.keySet()) {
                object.add(key, toJson(bundle.get(key)));
            }
            return object;
        }
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) {
                array.add(toJson(item));
            }
            return array;
        }
        if (value.getClass().isArray()) {
            JsonArray array = new JsonArray();
            int length = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.add(toJson(java.lang.reflect.Array.get(value, i)));
            }
            return array;
        }
        return new JsonPrimitive(String.valueOf(value));
    }
}
