// Stands in for the Firebase Realtime Database client, which these machines cannot download:
// written values stay in an in-memory tree instead of going to a server.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point of the in-memory database. One instance per process; every reference writes to and
 * reads from the same tree, so a test can read back what the app wrote, e.g.
 * {@code FirebaseDatabase.getInstance().getReference("representante/localizacao/JOAO/latitude").getValue()}.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * Root of the tree: each node is a {@code Map<String, Object>} of children or a leaf value.
     * Guarded by its own monitor.
     */
    final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    /**
     * Needs no initialized FirebaseApp, unlike the real getInstance, which throws
     * IllegalStateException when the default app is missing.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Reference to a "/"-separated path below the root; keys containing '.', '#', '$', '[' or ']'
     * are refused with an IllegalArgumentException, as the real client refuses them.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.append(new String[0], path));
    }
}
