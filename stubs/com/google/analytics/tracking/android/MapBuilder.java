/*
 * Stand-in for Google Analytics v3's MapBuilder (not served): builds an event hit as a map.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder b = new MapBuilder();
        b.map.put("type", "event");
        b.map.put("category", category);
        b.map.put("action", action);
        b.map.put("label", label);
        b.map.put("value", value == null ? null : value.toString());
        return b;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
