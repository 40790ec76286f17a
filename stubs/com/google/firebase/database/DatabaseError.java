// Stand-in for the Firebase Realtime Database's DatabaseError (firebase-database not served): the
// in-memory stand-in never fails, so none is ever made; the app only names the type.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
