// Stand-in for Firebase Authentication's AuthResult (firebase-auth not served; signing in needs
// Google's servers): the outcome of FirebaseAuth's local anonymous sign-in. The app reads nothing
// from it, so it has no members here.
package com.google.firebase.auth;

public interface AuthResult {
}
