package com.oplus.drs.core.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.drs.core.model.OTrackEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class for operations on {@link OTrackEvent} and its json data
 */
public final class OTrackEventUtil {

    private OTrackEventUtil() {
    }

    /**
     * Calculate the size of the {@link OTrackEvent} entity from its json form
     *
     * @param event entity to be calculated size
     * @return the size of the event in bytes
     */
    public static int calculateSize(@NonNull OTrackEvent event) {
        final String jsonEvent = event.toJson();
        // Size is counted in encoded bytes of the default charset, not characters, so a non-ASCII
        // character adds more than one (for example "é" is 2 bytes in UTF-8).
        return jsonEvent.getBytes().length;
    }

    @NonNull
    private static List<Object> jsonArrayToList(@NonNull final JSONArray jsonArray) {
        final List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // An element that cannot be read is dropped, so the list can be shorter than the array
            // and later elements shift to lower indexes.
            try {
                Object o = jsonArray.get(i);
                if (o instanceof JSONObject) {
                    list.add(jsonObjectToMap((JSONObject) o));
                } else if (o instanceof JSONArray) {
                    list.add(jsonArrayToList((JSONArray) o));
                } else {
                    list.add(o);
                }
            } catch (JSONException e) {
                // Skip elements that cannot be read
            }
        }
        return list;
    }

    /**
     * Convert json object to map
     *
     * @param jsonObject object to be converted
     * @return map with string key and the value can be pure object, {@link List} or
     * Recursive mapping objects
     */
    @NonNull
    public static Map<String, Object> jsonObjectToMap(@Nullable final JSONObject jsonObject) {
        final Map<String, Object> map = new HashMap<>();
        // A null object yields an empty, mutable map rather than null.
        if (jsonObject == null) {
            return map;
        }

        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            try {
                Object value = jsonObject.get(key);

                if (value instanceof JSONObject) {
                    // If the value is also a JSONObject, call this method recursively.
                    map.put(key, jsonObjectToMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    // If the value is also a JSONArray, call a method to convert it.
                    map.put(key, jsonArrayToList((JSONArray) value));
                } else {
                    // JSONObject.NULL is stored as that object, not as a Java null.
                    map.put(key, value);
                }
            } catch (JSONException e) {
                // Skip entries that cannot be read
            }
        }

        return map;
    }

    @NonNull
    private static JSONArray listToJsonArray(@NonNull List<?> list) {
        final JSONArray jsonArray = new JSONArray();
        for (Object o : list) {
            if (o instanceof Map) {
                // The nested map's keys are taken to be strings; the cast is not checked.
                jsonArray.put(mapToJsonObject((Map) o));
            } else if (o instanceof List) {
                jsonArray.put(listToJsonArray((List<?>) o));
            } else {
                jsonArray.put(o);
            }
        }
        return jsonArray;
    }

    @NonNull
    public static JSONObject mapToJsonObject(@NonNull final Map<String, Object> map) {
        final JSONObject jsonObj = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                Object value = entry.getValue();
                if (value instanceof Map) {
                    Map<String, Object> valueMap = (Map<String, Object>) value;
                    jsonObj.put(entry.getKey(), mapToJsonObject(valueMap));
                } else if (value instanceof List) {
                    jsonObj.put(entry.getKey(), listToJsonArray((List<?>) value));
                } else {
                    // An entry that JSONObject.put rejects, such as a NaN or infinite double, is
                    // skipped, and a null value leaves the key absent.
                    jsonObj.put(entry.getKey(), value);
                }
            } catch (JSONException e) {
                // Skip entries that cannot be written
            }
        }
        return jsonObj;
    }

    /**
     * Verify whether the {@link OTrackEvent} is invalid data, mainly to check whether the
     * required fields are missing
     *
     * @param event entity to be checked
     * @return true if the event is valid
     */
    public static boolean validate(@NonNull OTrackEvent event) {
        // Whitespace-only strings count as present in every field check; the first failing check
        // returns false.
        if (event.getEventGroup() == null || event.getEventGroup().isEmpty()) {
            return false;
        }

        if (event.getEventId() == null || event.getEventId().isEmpty()) {
            return false;
        }

        if (TextUtils.isEmpty(event.getAppId())) {
            return false;
        }

        // An event time of zero is treated as missing, so only positive times pass.
        if (event.getEventTime() <= 0) {
            return false;
        }

        return (event.getSequenceId() != null && !event.getSequenceId().isEmpty());
    }
}
