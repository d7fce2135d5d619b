/*
 * Part of the small working replacement for the notifications library (not served here): a
 * notification's content and schedule, read from the map shape that AlarmUtils builds, and
 * written to and read from JSON.
 */
package me.carda.awesome_notifications.core.models;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationModel {
    public NotificationContentModel content;
    public Map<String, Object> schedule;
    private Map<String, Object> map;

    @SuppressWarnings("unchecked")
    public NotificationModel fromMap(Map<String, Object> map) {
        this.map = map;
        content = new NotificationContentModel().fromMap((Map<String, Object>) map.get("content"));
        schedule = (Map<String, Object>) map.get("schedule");
        return this;
    }

    @SuppressWarnings("unchecked")
    public NotificationModel fromJson(String json) {
        return fromMap(new Gson().fromJson(json, Map.class));
    }

    public String toJson() {
        return new Gson().toJson(plain(map));
    }

    // Gson writes anonymous map classes as null, so every map is copied into a plain one first.
    private static Object plain(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<Object, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(entry.getKey(), plain(entry.getValue()));
        }
        return copy;
    }
}
