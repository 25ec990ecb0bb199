/*
 * Runs one fix across the enabled providers on the main looper, resolves the coordinates on a
 * worker thread, and hands the result back through a main-looper handler. The started flag links
 * the three stages: startLocation sets it, stopLocation clears it, and the posted result reports
 * only while it is still set, clearing it as it reports.
 */
package com.pritarix.citizens.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.pritarix.citizens.imp.LocationImp;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位工具：用系统 LocationManager 取一次位置，Geocoder 解析地址和城市后回调 LocationImp（主线程）。
 * 取到第一个位置后即停止监听；再次 startLocation 会重新定位。
 */
public class LocationUtils {

    private LocationImp locationImp;
    private LocationManager locationManager;
    private Geocoder geocoder;
    /**
     * Main-looper handler through which the worker thread passes results, so onSuccess runs on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // 正在定位（包括正在解析地址）
    private boolean started = false;

    public LocationUtils(Context context, LocationImp locationImp) {
        this.locationImp = locationImp;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(context, Locale.getDefault());
    }

    public void startLocation() {
        started = true;
        // getProviders(true) lists only enabled providers; with none enabled nothing is registered
        // and no callback ever comes.
        for (String provider : locationManager.getProviders(true)) {
            try {
                // 1000 ms minimum interval and 0 m distance, so the first fix from any provider
                // ends the round; a SecurityException is caught per provider so the loop carries
                // on.
                locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopLocation() {
        started = false;
        // removeUpdates drops the listener from every provider at once; a lookup already running
        // is silenced by the cleared flag instead.
        locationManager.removeUpdates(listener);
    }

    public boolean isStarted() {
        return started;
    }

    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unregistering at once stops later fixes from starting more lookups; if one more fix
            // still arrives, the started check below drops its result.
            locationManager.removeUpdates(listener);
            final double lat = location.getLatitude();
            final double lon = location.getLongitude();
            // Geocoder 会访问网络，放到子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String address = "";
                    String city = "";
                    try {
                        // Asks for at most one address; a null or empty list leaves both strings
                        // empty.
                        List<Address> list = geocoder.getFromLocation(lat, lon, 1);
                        if (list != null && !list.isEmpty()) {
                            Address a = list.get(0);
                            if (a.getAddressLine(0) != null) {
                                address = a.getAddressLine(0);
                            }
                            // City falls back from locality to admin area, then to an empty
                            // string, so onSuccess never receives a null city or address.
                            city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
                            if (city == null) {
                                city = "";
                            }
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        // A network failure or out-of-range coordinates still reports the fix,
                        // just with empty address and city.
                        e.printStackTrace();
                    }
                    // address and city are reassigned above, so final copies are needed for the
                    // inner Runnable to capture them.
                    final String resultAddress = address;
                    final String resultCity = city;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 解析期间已被 stopLocation 则不再回调
                            if (started) {
                                // Cleared before the callback, so isStarted is already false
                                // inside onSuccess and a second lookup from the same round is
                                // dropped.
                                started = false;
                                locationImp.onSuccess(new LatLng(lat, lon), resultAddress, resultCity);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
