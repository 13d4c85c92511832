// Stand-in for the realtime database client: a location in the in-memory tree, optionally ordered and filtered.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    static final String KEY = "/key";

    final FirebaseDatabase database;
    final String path;
    final String orderBy;
    final String equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByKey() {
        return new Query(database, path, KEY, equalTo);
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // The map is keyed by listener, so adding one listener to a second query moves it off the
        // first, unlike the real client, which keeps both registrations.
        database.listeners.put(listener, this);
        database.deliver(listener, this, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(listener, this, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    String[] segments() {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    Object node() {
        Object node = database.root;
        for (String segment : segments()) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    DataSnapshot snapshot() {
        String[] segments = segments();
        String key = segments.length == 0 ? null : segments[segments.length - 1];
        Object node = copy(node());
        if (orderBy == null || !(node instanceof Map)) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.removeIf(child -> equalTo != null && !Objects.equals(equalTo, orderValue(child)));
        children.sort((a, b) -> {
            int order = compare(orderValue(a), orderValue(b));
            return order != 0 ? order : a.getKey().compareTo(b.getKey());
        });
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            ordered.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(key, ordered.isEmpty() ? null : ordered);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (KEY.equals(orderBy)) {
            // Keys are compared only as strings, so "10" sorts before "9", unlike the real client,
            // which puts integer-like keys first in numeric order.
            return child.getKey();
        }
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    /** Missing values first, then false before true, numbers ascending, then strings. */
    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            copy.put(String.valueOf(child.getKey()), copy(child.getValue()));
        }
        return copy;
    }
}
