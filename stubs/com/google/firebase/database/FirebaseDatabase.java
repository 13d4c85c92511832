// Stand-in for the realtime database client: one in-memory tree per process, shared by every caller.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Map<String, Object> root = new TreeMap<>();
    final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Tells, on the main Looper, every listener at, above or below the changed path. */
    void changed(String path) {
        for (Map.Entry<ValueEventListener, Query> entry : listeners.entrySet()) {
            String at = entry.getValue().path;
            // Every listener on an overlapping path is called even when its data did not change,
            // unlike the real client, which reports only real changes.
            if (at.isEmpty() || path.isEmpty() || (path + "/").startsWith(at + "/") || (at + "/").startsWith(path + "/")) {
                deliver(entry.getKey(), entry.getValue(), true);
            }
        }
    }

    void deliver(ValueEventListener listener, Query query, boolean onlyWhileListening) {
        DataSnapshot snapshot = query.snapshot();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!onlyWhileListening || listeners.get(listener) == query) {
                listener.onDataChange(snapshot);
            }
        });
    }
}
