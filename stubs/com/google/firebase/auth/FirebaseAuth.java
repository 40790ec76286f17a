// Stand-in for Firebase Authentication (firebase-auth is not served, and signing in needs Google's
// servers). A local sign-in: signInAnonymously makes a local user with a random uid and completes
// its Task on the main looper; FirebaseUser.delete signs that user out. One instance per process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // The answer arrives later, as from a server, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final FirebaseUser user = new FirebaseUser(FirebaseAuth.this, UUID.randomUUID().toString().replace("-", ""));
                currentUser = user;
                source.setResult(new AuthResult() {
                    @Override
                    public String toString() {
                        return "AuthResult{" + user + "}";
                    }
                });
            }
        });
        return source.getTask();
    }

    /** Signs the given user out if it is the current one. */
    void signOut(FirebaseUser user) {
        synchronized (this) {
            if (currentUser == user) currentUser = null;
        }
    }
}
