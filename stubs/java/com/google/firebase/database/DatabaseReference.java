/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree of
 * FirebaseDatabase (see there).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        child.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, child);
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    public void updateChildren(Map<String, Object> values) {
        database.update(path, values);
    }

    public void removeValue() {
        database.set(path, null);
    }

    public void addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, this);
    }

    /** Runs the handler on the current value; a success writes its value, an abort writes nothing. */
    public void runTransaction(Transaction.Handler handler) {
        MutableData data = new MutableData(database.get(path));
        // The handler is called exactly once here, whereas Firebase may call doTransaction several
        // times when the value changes meanwhile.
        Transaction.Result result = handler.doTransaction(data);
        boolean committed = result.isSuccess();
        if (committed) database.set(path, result.getData().getValue());
        DataSnapshot snapshot = new DataSnapshot(database.get(path));
        database.complete(() -> handler.onComplete(null, committed, snapshot));
    }
}
