// Stand-in for the Baidu map SDK's GeoCoder: reverse geocoding goes to the platform's android.location.Geocoder
// kept by SDKInitializer; the result reaches the listener at once, on the caller's thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {

    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng ll = option.location;
        String address = null;
        try {
            List<Address> list = SDKInitializer.getGeocoder().getFromLocation(ll.latitude, ll.longitude, 1);
            if (list != null && !list.isEmpty()) {
                address = list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // an I/O failure (or no initialize() yet) counts as no address found
            address = null;
        }
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(address != null
                ? SearchResult.ERRORNO.NO_ERROR : SearchResult.ERRORNO.RESULT_NOT_FOUND, address, ll);
        if (mListener != null) {
            mListener.onGetReverseGeoCodeResult(result);
        }
    }

    public void destroy() {
        mListener = null;
    }
}
