/*
 * Stand-in for Firebase Realtime Database's OnDisconnect: its operations are kept by
 * FirebaseDatabase and run when the connection goes (FirebaseDatabase.goOffline).
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase also runs these when the network drops or the app dies.
 */
public class OnDisconnect {

    private final FirebaseDatabase database;
    private final DatabaseReference reference;

    OnDisconnect(FirebaseDatabase database, DatabaseReference reference) {
        this.database = database;
        this.reference = reference;
    }

    public void removeValue() {
        database.keepOnDisconnect(reference::removeValue);
    }

    public void updateChildren(Map<String, Object> values) {
        Map<String, Object> copy = new HashMap<>(values);
        database.keepOnDisconnect(() -> reference.updateChildren(copy));
    }
}
