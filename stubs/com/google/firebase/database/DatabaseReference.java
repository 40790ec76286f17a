// Stand-in for the Firebase Realtime Database's DatabaseReference (firebase-database not served;
// the database lives on Google's servers): a path in FirebaseDatabase's in-memory tree. Reads and
// writes answer on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(database.read(path)));
            }
        });
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.write(path, value);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
