// Stand-in for the Baidu map SDK's BaiduMap: keeps the status, overlays and info window, and turns taps into positions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus.Builder().build();
    private InfoWindow infoWindow;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    /**
     * Ignored in this stub; the Baidu map switches its tile type with it.
     */
    public void setMapType(int type) {
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    /**
     * The window is only remembered here and never drawn; the Baidu map shows the window's view at
     * its position.
     */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // Linear projection around the status target: one tile of 256 px spans 360 / 2^zoom degrees.
    void tap(float x, float y, int width, int height, float hitRadius) {
        double perPx = 360 / (256 * Math.pow(2, status.zoom));
        for (int i = overlays.size() - 1; i >= 0 && markerClickListener != null; i--) {
            if (!(overlays.get(i) instanceof Marker)) continue;
            Marker m = (Marker) overlays.get(i);
            double mx = width / 2.0 + (m.getPosition().longitude - status.target.longitude) / perPx;
            double my = height / 2.0 - (m.getPosition().latitude - status.target.latitude) / perPx;
            if (Math.hypot(mx - x, my - y) <= hitRadius) {
                markerClickListener.onMarkerClick(m);
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(new LatLng(status.target.latitude - (y - height / 2.0) * perPx,
                    status.target.longitude + (x - width / 2.0) * perPx));
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
