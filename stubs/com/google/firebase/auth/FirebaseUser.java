// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth not served; accounts live on
// Google's servers): a local anonymous user with a random uid; delete signs it out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public Task<Void> delete() {
        auth.signOut(this);
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + uid + ", anonymous}";
    }
}
