// Stands in for the Firebase Realtime Database client, which these machines cannot download:
// a reference is a path into FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A location in the in-memory tree. Immutable; {@link #child(String)} returns a new reference.
 */
public class DatabaseReference {

    private static final String FORBIDDEN = ".#$[]";

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Reference to a child; pathString may hold several "/"-separated keys.
     *
     * @throws IllegalArgumentException when a key contains '.', '#', '$', '[' or ']'
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, append(path, pathString));
    }

    /**
     * Stores value at this location, replacing whatever was there (children included); null
     * removes the location. Parents are created as needed.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        // The write lands in memory at once and the method returns nothing, unlike the real
        // client, whose setValue returns a Task that completes once the server has the data.
        synchronized (database.root) {
            if (path.length == 0) {
                database.root.clear();
                if (value instanceof Map) {
                    database.root.putAll((Map<String, Object>) value);
                }
                return;
            }
            Map<String, Object> node = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    if (value == null) {
                        return;
                    }
                    next = new LinkedHashMap<String, Object>();
                    node.put(path[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) {
                node.remove(path[path.length - 1]);
                prune();
            } else {
                // The object is stored as passed, unlike the real client, which turns an instance
                // of a custom class into a map of its properties before writing.
                node.put(path[path.length - 1], value);
            }
        }
    }

    /**
     * Test hook (the real client reads through listeners): the value stored here, a copy of the
     * children as nested maps for an inner node, or null when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    public Object getValue() {
        synchronized (database.root) {
            Object node = database.root;
            for (String key : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<String, Object>) node).get(key);
            }
            if (node instanceof Map) {
                return ((Map<String, Object>) node).isEmpty() ? null : copy((Map<String, Object>) node);
            }
            return node;
        }
    }

    static String[] append(String[] base, String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString'");
        }
        String[] result = Arrays.copyOf(base, base.length + pathString.length());
        int size = base.length;
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            for (int i = 0; i < key.length(); i++) {
                if (FORBIDDEN.indexOf(key.charAt(i)) >= 0) {
                    throw new IllegalArgumentException("Invalid Firebase Database path: " + pathString
                            + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
                }
            }
            result[size++] = key;
        }
        return Arrays.copyOf(result, size);
    }

    /** Removes the maps left empty along this path, as the real database keeps no empty nodes. */
    @SuppressWarnings("unchecked")
    private void prune() {
        for (int depth = path.length - 1; depth > 0; depth--) {
            Map<String, Object> parent = database.root;
            for (int i = 0; i < depth - 1; i++) {
                Object next = parent.get(path[i]);
                if (!(next instanceof Map)) {
                    return;
                }
                parent = (Map<String, Object>) next;
            }
            Object node = parent.get(path[depth - 1]);
            if (node instanceof Map && ((Map<String, Object>) node).isEmpty()) {
                parent.remove(path[depth - 1]);
            } else {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> node) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : node.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof Map ? copy((Map<String, Object>) v) : v);
        }
        return out;
    }
}
