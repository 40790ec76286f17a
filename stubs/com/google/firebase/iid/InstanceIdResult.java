// Stand-in for Firebase Instance ID's InstanceIdResult (the served firebase-iid needs Google's
// servers): carries the token FirebaseInstanceId's stand-in issued.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
