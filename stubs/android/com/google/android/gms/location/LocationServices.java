// Stand-in for com.google.android.gms.location.LocationServices (Google Play services is not on
// this host): the fused client delivers Android LocationManager fixes.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
