// Stand-in for the Firebase Realtime Database (firebase-database is not served, and the database
// lives on Google's servers). A small working replacement: one in-memory tree per process (static),
// addressed by slash-separated paths. Reads hand the listener what is stored at the path; writes
// store and then call the completion listener with a null error. As with the real database, all
// callbacks are posted to the main looper (under Robolectric, idle the main looper to get them).
// Tests can seed or clear data through the same public API, e.g.
// FirebaseDatabase.getInstance().getReference("nickname-token").setValue(null, null).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Root of the process-wide tree: child name to a value (String, Boolean, Long, Double) or a Map node. */
    private final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        if (path == null) return segments;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            for (char c : new char[]{'.', '#', '$', '[', ']'}) {
                if (segment.indexOf(c) >= 0) {
                    throw new IllegalArgumentException("Invalid path: " + path
                            + ". Paths must not contain '.', '#', '$', '[', or ']'");
                }
            }
            segments.add(segment);
        }
        return segments;
    }

    /** A copy of what is stored at the path, or null when nothing is. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
            if (node == null) return null;
        }
        return copy(node);
    }

    /** Stores value at the path (null removes it); empty parent nodes vanish, as in the real tree. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Object normalized = normalize(value);
        if (path.isEmpty()) {
            root.clear();
            if (normalized instanceof Map) root.putAll((Map<String, Object>) normalized);
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                if (normalized == null) return; // nothing stored below here
                child = new LinkedHashMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (normalized == null) {
            node.remove(last);
            // Drop parents left empty.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                Map<String, Object> parent = parents.get(i);
                parent.remove(path.get(i));
                node = parent;
            }
        } else {
            node.put(last, normalized);
        }
    }

    /** Turns a written value into what the tree stores; empty maps count as null. */
    private static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean || value instanceof Double
                || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> node = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) node.put(String.valueOf(entry.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        throw new IllegalArgumentException("Cannot store value of type " + value.getClass().getName());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }
}
