// Stand-in replacing Firebase for this project: a small in-memory Realtime Database, loaded once per
// process from the JSON file named by the system property firebase.database.file (empty without it).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // The whole tree. It is never changed in place: a write copies the maps along its path, so a
    // snapshot handed out earlier (even to a background thread) keeps the data it was made from.
    private Object root;
    private final List<Listener> listeners = new ArrayList<>();

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    /**
     * Needs no FirebaseApp set up first, unlike Firebase, whose getInstance throws
     * IllegalStateException when the default app is not initialized; the file is read on the first
     * call only, so setting the property later changes nothing.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(load(System.getProperty("firebase.database.file")));
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    // A listener that stays: what it was last told, to find what changed after a write.
    private static final class Listener {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        DataSnapshot last;
        volatile boolean removed;   // a removed listener is told nothing more, not even what was posted

        Listener(Query query, ValueEventListener valueListener, ChildEventListener childListener, DataSnapshot last) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.last = last;
        }
    }

    synchronized void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        DataSnapshot now = query.snapshot(root);
        Listener listener = new Listener(query, valueListener, childListener, now);
        if (valueListener != null) {
            post(listener, () -> valueListener.onDataChange(now));
        } else {
            childEvents(listener, new DataSnapshot(now.getKey(), null, null), now);
        }
        if (!once) {
            listeners.add(listener);
        }
    }

    // Removes the listener from the queries at the path of query.
    synchronized void remove(Query query, Object eventListener) {
        for (Iterator<Listener> it = listeners.iterator(); it.hasNext(); ) {
            Listener listener = it.next();
            if (listener.query.path.equals(query.path)
                    && (listener.valueListener == eventListener || listener.childListener == eventListener)) {
                listener.removed = true;
                it.remove();
            }
        }
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, convert(value));
        for (Listener listener : listeners) {
            DataSnapshot now = listener.query.snapshot(root);
            DataSnapshot before = listener.last;
            if (Objects.equals(before.getValue(), now.getValue())) {
                continue;
            }
            listener.last = now;
            if (listener.valueListener != null) {
                post(listener, () -> listener.valueListener.onDataChange(now));
            } else {
                childEvents(listener, before, now);
            }
        }
    }

    // Posts the child events that turn the children of before into those of now, in now's order.
    private static void childEvents(Listener registration, DataSnapshot before, DataSnapshot now) {
        ChildEventListener listener = registration.childListener;
        Map<String, DataSnapshot> old = new HashMap<>();
        for (DataSnapshot child : before.getChildren()) {
            old.put(child.getKey(), child);
        }
        Map<String, DataSnapshot> current = new HashMap<>();
        for (DataSnapshot child : now.getChildren()) {
            current.put(child.getKey(), child);
        }
        for (DataSnapshot child : before.getChildren()) {
            if (!current.containsKey(child.getKey())) {
                post(registration, () -> listener.onChildRemoved(child));
            }
        }
        // A changed child has moved when the child before it, among those present both before and
        // now, is another one.
        Map<String, String> oldPrevious = previousKeys(before, current);
        Map<String, String> newPrevious = previousKeys(now, old);
        String previous = null;
        for (DataSnapshot child : now.getChildren()) {
            String key = child.getKey();
            DataSnapshot oldChild = old.get(key);
            String previousKey = previous;
            if (oldChild == null) {
                post(registration, () -> listener.onChildAdded(child, previousKey));
            } else if (!Objects.equals(oldChild.getValue(), child.getValue())) {
                post(registration, () -> listener.onChildChanged(child, previousKey));
                if (!Objects.equals(oldPrevious.get(key), newPrevious.get(key))) {
                    post(registration, () -> listener.onChildMoved(child, previousKey));
                }
            }
            previous = key;
        }
    }

    private static Map<String, String> previousKeys(DataSnapshot snapshot, Map<String, DataSnapshot> keep) {
        Map<String, String> result = new HashMap<>();
        String previous = null;
        for (DataSnapshot child : snapshot.getChildren()) {
            if (keep.containsKey(child.getKey())) {
                result.put(child.getKey(), previous);
                previous = child.getKey();
            }
        }
        return result;
    }

    private static void post(Listener listener, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!listener.removed) {
                runnable.run();
            }
        });
    }

    /**
     * Accepts any characters in a segment and drops empty ones, so "a//b/" gives [a, b]; Firebase
     * instead throws DatabaseException for a path containing '.', '#', '$', '[' or ']'.
     */
    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return Collections.unmodifiableList(parts);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // Returns a copy of node with value at path (null removes it); nodes left empty are removed too.
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    // Turns JSON values, maps, lists and plain values into the tree's values: unmodifiable maps and
    // String, Long (whole numbers), Double or Boolean leaves; null for nothing.
    static Object convert(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : (Object) number;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putConverted(map, key, object.opt(key));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                putConverted(map, String.valueOf(i), array.opt(i));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putConverted(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            // A list is stored as children keyed "0", "1" and so on, as in Firebase, but reading
            // it back here always gives a Map, where Firebase can return a List for array-like
            // keys.
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putConverted(map, String.valueOf(i), list.get(i));
            }
        } else {
            // Firebase would map an object of another class to a node of its public fields and
            // getters; this stub throws IllegalArgumentException for it instead.
            throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private static void putConverted(Map<String, Object> map, String key, Object value) {
        Object converted = convert(value);
        if (converted != null) {
            map.put(key, converted);
        }
    }

    private static Object load(String file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return convert(new JSONTokener(out.toString("UTF-8")).nextValue());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load the database file " + file, e);
        }
    }
}
