// Stand-in for the Firebase Realtime Database's DataSnapshot (firebase-database not served; the
// database lives on Google's servers): what FirebaseDatabase's in-memory tree held at a path when
// it was read (null and exists() false when nothing was).
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}
