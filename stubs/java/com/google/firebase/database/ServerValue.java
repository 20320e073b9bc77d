/*
 * Stand-in for Firebase Realtime Database's ServerValue: placeholders that FirebaseDatabase
 * resolves when they are written.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    static final String KEY = ".sv";
    static final String TIMESTAMP_VALUE = "timestamp";
    static final String INCREMENT = "increment";

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(KEY, TIMESTAMP_VALUE);

    public static Object increment(long delta) {
        return Collections.singletonMap(KEY, Collections.singletonMap(INCREMENT, delta));
    }
}
