/*
 * Stand-in for Firebase Realtime Database (firebase-database is not served), with only the members
 * this app calls. It keeps one tree of values in memory; writes change it at once, server values
 * are resolved as they are written, and listeners are told on the main thread. The connection is
 * up from the start; goOffline() runs the onDisconnect operations and tells ".info/connected".
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Firebase's ".info/connected" reads false until the first connection is made.
     */
    private boolean connected = true;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    /** Drops the connection: the kept onDisconnect operations run, then ".info/connected" is false. */
    public synchronized void goOffline() {
        if (!connected) return;
        connected = false;
        List<Runnable> ops = new ArrayList<>(onDisconnect);
        onDisconnect.clear();
        for (Runnable op : ops) op.run();
        changed(split(".info/connected"));
    }

    public synchronized void goOnline() {
        if (connected) return;
        connected = true;
        changed(split(".info/connected"));
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) parts.add(p);
        }
        return parts;
    }

    synchronized Object get(List<String> path) {
        if (path.size() == 2 && path.get(0).equals(".info") && path.get(1).equals("connected")) {
            return connected;
        }
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void set(List<String> path, Object value) {
        // Values are stored exactly as given, whereas Firebase turns a POJO into a map of its
        // fields and reads whole numbers back as Long.
        Object resolved = resolve(value, get(path));
        if (path.isEmpty()) {
            root.clear();
            if (resolved instanceof Map) root.putAll((Map<String, Object>) resolved);
        } else {
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            String last = path.get(path.size() - 1);
            if (resolved == null) node.remove(last);
            else node.put(last, resolved);
            prune(root);
        }
        changed(path);
    }

    synchronized void update(List<String> path, Map<String, Object> values) {
        // Each key is set and announced on its own, so listeners can see a half-done update;
        // Firebase's updateChildren applies all keys at once.
        for (Map.Entry<String, Object> e : values.entrySet()) {
            List<String> child = new ArrayList<>(path);
            child.addAll(split(e.getKey()));
            set(child, e.getValue());
        }
    }

    synchronized void keepOnDisconnect(Runnable op) {
        onDisconnect.add(op);
    }

    synchronized void listen(List<String> path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        notify(path, listener);
    }

    @SuppressWarnings("unchecked")
    private void changed(List<String> path) {
        for (Object[] l : listeners) {
            List<String> at = (List<String>) l[0];
            if (startsWith(path, at) || startsWith(at, path)) notify(at, (ValueEventListener) l[1]);
        }
    }

    private void notify(List<String> path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(get(path));
        main.post(() -> listener.onDataChange(snapshot));
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** Replaces ServerValue placeholders: a timestamp by the time now, an increment by the sum. */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object value, Object current) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = (Map<String, Object>) value;
        Object sv = map.get(ServerValue.KEY);
        // This uses the device clock, where Firebase writes the server's time.
        if (ServerValue.TIMESTAMP_VALUE.equals(sv)) return System.currentTimeMillis();
        if (sv instanceof Map) {
            long by = ((Number) ((Map<String, Object>) sv).get(ServerValue.INCREMENT)).longValue();
            return (current instanceof Number ? ((Number) current).longValue() : 0L) + by;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object before = current instanceof Map ? ((Map<String, Object>) current).get(e.getKey()) : null;
            Object v = resolve(e.getValue(), before);
            if (v != null) out.put(e.getKey(), v);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** Removes emptied branches, as the database keeps no empty nodes. */
    @SuppressWarnings("unchecked")
    private static void prune(Map<String, Object> node) {
        node.values().removeIf(v -> {
            if (!(v instanceof Map)) return false;
            prune((Map<String, Object>) v);
            return ((Map<String, Object>) v).isEmpty();
        });
    }

    void complete(Runnable callback) {
        main.post(callback);
    }
}
