package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's map (a renderer, the SDK is not served here): keeps the overlays, the
 * info window, the status, the type and the listeners of one TextureMapView, places points on it
 * by Web Mercator (a 256-pixel world at zoom 0) around the status's target, and logs each change
 * (tag "BaiduMap"). A status change is done at once, then the status-change listener is told.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final String TAG = "BaiduMap";

    final List<Overlay> overlays = new ArrayList<>();
    InfoWindow infoWindow;
    int mapType = MAP_TYPE_NORMAL;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private final UiSettings uiSettings = new UiSettings();
    private final TextureMapView view;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        changed("overlays " + overlays.size());
        return overlay;
    }

    public void removeOverLays(List<Overlay> list) {
        overlays.removeAll(list);
        changed("overlays " + overlays.size());
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
        changed("overlays 0");
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        changed("infoWindow shown");
    }

    public void hideInfoWindow() {
        infoWindow = null;
        view.invalidate();
    }

    public void setMapType(int type) {
        mapType = type;
        changed("mapType " + type);
    }

    public void setMyLocationEnabled(boolean enabled) {
        changed("myLocationEnabled " + enabled);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus to = update.status;
        status = new MapStatus(to.target != null ? to.target : status.target, Float.isNaN(to.zoom) ? status.zoom : to.zoom);
        changed("status " + status);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    private void changed(String what) {
        Log.i(TAG, what);
        view.invalidate();
    }

    /** A tap goes to the info window, else to the top marker under it (taps on the bare map are not reported). */
    void tap(float x, float y) {
        if (infoWindow != null && hit(infoWindow.bounds(this), x, y)) {
            if (infoWindow.listener != null) {
                infoWindow.listener.onInfoWindowClick();
            }
            return;
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof Marker && hit(((Marker) o).bounds(this), x, y)
                    && markerClickListener != null && markerClickListener.onMarkerClick((Marker) o)) {
                return;
            }
        }
    }

    /** A finger's few pixels around the bounds count as a hit. */
    private static boolean hit(RectF r, float x, float y) {
        return x >= r.left - 4 && x <= r.right + 4 && y >= r.top - 4 && y <= r.bottom + 4;
    }

    private double worldSize() {
        return 256 * Math.pow(2, status.zoom);
    }

    private double[] world(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * worldSize(),
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize()};
    }

    PointF toScreen(LatLng p) {
        double[] w = world(p);
        double[] c = world(status.target);
        return new PointF((float) (w[0] - c[0] + view.getWidth() / 2.0), (float) (w[1] - c[1] + view.getHeight() / 2.0));
    }

    float metersToPixels(double meters, double latitude) {
        return (float) (meters * worldSize() / (2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude))));
    }

    /** Where a bitmap goes: its anchor point on the point, moved dy pixels down. */
    RectF place(LatLng p, Bitmap bitmap, float anchorX, float anchorY, int dy) {
        PointF s = toScreen(p);
        float left = s.x - anchorX * bitmap.getWidth();
        float top = s.y + dy - anchorY * bitmap.getHeight();
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }
}
