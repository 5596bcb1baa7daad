// Stand-in for com.google.firebase.iid.InstanceIdResult (the push service can't be had here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
