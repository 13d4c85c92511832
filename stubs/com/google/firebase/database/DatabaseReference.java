// Stand-in for the realtime database client: a location in the in-memory tree that can be written.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    /** Like the real client, refuses a path with a character that no key may hold. */
    public DatabaseReference child(String path) {
        if (path.matches(".*[.#$\\[\\]].*")) {
            throw new IllegalArgumentException("Invalid database path: " + path);
        }
        return new DatabaseReference(database, this.path.isEmpty() ? path : this.path + "/" + path);
    }

    public void setValue(Object value) {
        // A non-map object is stored as is; the real client stores its properties.
        write(value);
        database.changed(path);
    }

    public void updateChildren(Map<String, Object> children) {
        for (Map.Entry<String, Object> child : children.entrySet()) {
            child(child.getKey()).write(child.getValue());
        }
        database.changed(path);
    }

    public void removeValue() {
        setValue(null);
    }

    /** Replaces the node at this path (null removes it); a node left with no children disappears. */
    private void write(Object value) {
        String[] segments = segments();
        Map<String, Object>[] parents = new Map[segments.length];
        Map<String, Object> node = database.root;
        for (int i = 0; i < segments.length - 1; i++) {
            parents[i] = node;
            Object next = node.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(segments[i], next);
            }
            node = (Map<String, Object>) next;
        }
        Object stored = Query.copy(value);
        if (stored == null || stored instanceof Map && ((Map<?, ?>) stored).isEmpty()) {
            node.remove(segments[segments.length - 1]);
            for (int i = segments.length - 2; i >= 0 && node.isEmpty(); i--) {
                parents[i].remove(segments[i]);
                node = parents[i];
            }
        } else {
            node.put(segments[segments.length - 1], stored);
        }
    }
}
