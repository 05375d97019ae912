// Stand-in for Google Play services location, which needs the Google Play services app that no
// machine here has: the client reads the device's location through android.location instead.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
