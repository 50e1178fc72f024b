// Stand-in for Firebase Instance ID's result (com.google.firebase.iid.InstanceIdResult): the
// install's id and its push registration token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
