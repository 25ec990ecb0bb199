// Stand-in for the Baidu map SDK's SDKInitializer: keeps one platform android.location.Geocoder made from the
// application context; every GeoCoder asks it (under Robolectric a test sets its answers through getGeocoder()).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

    private static Geocoder sGeocoder;

    public static void initialize(Context context) {
        sGeocoder = new Geocoder(context.getApplicationContext());
    }

    public static Geocoder getGeocoder() {
        return sGeocoder;
    }
}
