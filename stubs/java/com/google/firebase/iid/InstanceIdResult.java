// Stand-in for Firebase Instance ID, which needs Google Play services: see README.md, "Stand-ins".
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
