// Stand-in replacing Firebase for this project: a read of the in-memory database at one location,
// optionally ordered by a child's value and filtered to one value of it.
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final List<String> orderBy;   // null: children in key order
    private final Object equalTo;         // null: all children

    Query(FirebaseDatabase database, List<String> path, List<String> orderBy, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    /** All data is local, so there is nothing to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }

    public Query orderByChild(String path) {
        if (path.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid path: paths must not contain '.', '#', '$', '[', or ']'");
        }
        return new Query(database, this.path, FirebaseDatabase.split(path), equalTo);
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.remove(this, listener);
    }

    // What this query sees of the tree root.
    DataSnapshot snapshot(Object root) {
        Object value = FirebaseDatabase.get(root, path);
        if (equalTo != null) {
            Map<String, Object> kept = new LinkedHashMap<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                    if (Objects.equals(FirebaseDatabase.get(child.getValue(), orderBy), equalTo)) {
                        kept.put((String) child.getKey(), child.getValue());
                    }
                }
            }
            value = kept.isEmpty() ? null : Collections.unmodifiableMap(kept);
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value, orderBy);
    }
}
