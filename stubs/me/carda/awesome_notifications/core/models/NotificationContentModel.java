/*
 * Part of the small working replacement for the notifications library (not served here): a
 * notification's id and its payload of strings.
 */
package me.carda.awesome_notifications.core.models;

import java.util.HashMap;
import java.util.Map;

public class NotificationContentModel {
    public Integer id;
    public Map<String, String> payload;

    @SuppressWarnings("unchecked")
    NotificationContentModel fromMap(Map<String, Object> map) {
        id = ((Number) map.get("id")).intValue();
        payload = new HashMap<>();
        Map<String, Object> values = (Map<String, Object>) map.get("payload");
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                payload.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
        return this;
    }
}
