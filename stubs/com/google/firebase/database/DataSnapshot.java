package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's snapshot of one node (Firebase is not served here; see FirebaseDatabase):
 * a key and the JSON value under it. Children come in Firebase's key order: integer keys by value
 * first, then the others by name.
 */
public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node == JSONObject.NULL ? null : node;
    }

    DataSnapshot child(String childKey) {
        Object value = null;
        if (node instanceof JSONObject) {
            value = ((JSONObject) node).opt(childKey);
        } else if (node instanceof JSONArray && childKey.matches("\\d{1,9}")) {
            value = ((JSONArray) node).opt(Integer.parseInt(childKey));
        }
        return new DataSnapshot(childKey, value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<String> keys = new ArrayList<>();
        if (node instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                keys.add(String.valueOf(i));
            }
        }
        Collections.sort(keys, (a, b) -> {
            boolean aIndex = a.matches("-?\\d{1,9}"), bIndex = b.matches("-?\\d{1,9}");
            if (aIndex && bIndex) {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            }
            return aIndex != bIndex ? (aIndex ? -1 : 1) : a.compareTo(b);
        });
        List<DataSnapshot> children = new ArrayList<>();
        for (String childKey : keys) {
            DataSnapshot child = child(childKey);
            if (child.node != null) {
                children.add(child);
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    /** A leaf's String, Boolean, Long or Double; a map of the children for an inner node; null if absent. */
    public Object getValue() {
        if (node instanceof Integer || node instanceof Long) {
            return ((Number) node).longValue();
        }
        if (node instanceof JSONObject || node instanceof JSONArray) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (DataSnapshot child : getChildren()) {
                values.put(child.key, child.getValue());
            }
            return values;
        }
        return node;
    }
}
