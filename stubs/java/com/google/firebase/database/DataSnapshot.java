/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: the value at one path when it was read.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        // This only casts, so passing a POJO class throws ClassCastException, where Firebase maps
        // the data onto that class.
        return value == null ? null : valueType.cast(value);
    }
}
