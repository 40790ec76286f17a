// Stand-in for Firebase Instance ID (the served firebase-iid 21.1.0 needs Google's servers to
// issue a token). Issues one fresh random token per install: made on first use and kept for the
// life of the process (static field), which the app then saves in its own preferences.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String issued = issueToken();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return issued;
            }
        });
    }

    private static synchronized String issueToken() {
        if (token == null) {
            byte[] bytes = new byte[64];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b & 0xff));
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            token = id + ":" + hex;
        }
        return token;
    }
}
