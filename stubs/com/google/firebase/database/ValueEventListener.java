// Stand-in for the Firebase Realtime Database's ValueEventListener (firebase-database not served):
// gets what FirebaseDatabase's in-memory tree holds at a path.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
