// Stand-in for Firebase Instance ID, which needs Google Play services: see stubs/README.md.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
