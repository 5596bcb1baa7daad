// Stand-in for com.google.android.gms.location.LocationCallback (Google Play services is not on
// this host).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
