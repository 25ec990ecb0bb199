// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, markers, the shown info window and the
// listeners; status updates apply at once and tell the status listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private MapStatus mStatus = new MapStatus(null, 12);
    private final List<Marker> mOverlays = new ArrayList<Marker>();
    private InfoWindow mInfoWindow;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapStatusChangeListener mStatusListener;

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    // Nothing is animated: the new status is applied at once.
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        MapStatus u = update.status;
        mStatus = new MapStatus(u.target != null ? u.target : mStatus.target,
                Float.isNaN(u.zoom) ? mStatus.zoom : u.zoom);
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChangeStart(mStatus);
            mStatusListener.onMapStatusChange(mStatus);
            mStatusListener.onMapStatusChangeFinish(mStatus);
        }
    }

    // Only markers exist in this stand-in, so every overlay is a Marker.
    public Marker addOverlay(OverlayOptions options) {
        MarkerOptions mo = (MarkerOptions) options;
        Marker marker = new Marker(mo.position, mo.icon);
        mOverlays.add(marker);
        return marker;
    }

    public List<Marker> getOverlays() {
        return mOverlays;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public InfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }
}
