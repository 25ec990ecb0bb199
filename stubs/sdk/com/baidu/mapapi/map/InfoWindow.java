// Stand-in for the Baidu map SDK's InfoWindow: a bitmap shown above a map position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final BitmapDescriptor mBitmap;
    private final LatLng mPosition;

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        mBitmap = bitmap;
        mPosition = position;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return mBitmap;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
