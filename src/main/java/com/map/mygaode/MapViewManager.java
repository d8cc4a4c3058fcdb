/*
 * Exposes a Baidu TextureMapView to React Native as the "MapView" component. Each React prop maps
 * to a setter that changes the map's status, its UI settings or its overlays. createViewInstance
 * initializes the SDK, creates the view, runs init for the view's onCreate, and installs the
 * marker and map click listeners. The static mapView field holds the most recently created view.
 * clearMap, the marker listener and the POI results all act on it. The static container keeps
 * named views alive past onDropViewInstance until destoryMap destroys them. Marker taps open an
 * InfoWinAdapter window. The POIAroundSearch prop runs a nearby search each time the camera
 * settles and redraws the results.
 */
package com.map.mygaode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class MapViewManager extends SimpleViewManager<TextureMapView> {

    /**
     * Shared by all manager instances and keyed by the "name" prop. A view stays here until
     * destoryMap removes it.
     */
    private static HashMap<String, TextureMapView> container = new HashMap<>();

    /**
     * Static and overwritten by each createViewInstance, so with several maps it refers to the
     * last one created.
     */
    private static TextureMapView mapView;
    /**
     * Read by setMarks at the time marks are added. "location" selects the location drawable, and
     * any other value selects icon_gcoding.
     */
    private String markIconType = "default";
    /**
     * Replaced by a new instance on each search.
     */
    private PoiSearch poiSearch;
    private ThemedReactContext reactContext;
    private Activity currentActivity;

    @Override
    public String getName() {
        return "MapView";
    }

    @Override
    protected TextureMapView createViewInstance(ThemedReactContext reactContext) {
        // The SDK must be initialized before the TextureMapView is constructed. This runs on every
        // view creation.
        SDKInitializer.initialize(reactContext.getApplicationContext());
        this.reactContext = reactContext;
        mapView = new TextureMapView(reactContext);
        // init reads mapView, so it must come after the assignment above.
        init();
        BaiduMap map = mapView.getMap();
        // 回调地图覆盖物标点事件
        map.setOnMarkerClickListener(markerListener);
        // 回调地图点击事件
        map.setOnMapClickListener(mapClickListener);
        return mapView;
    }

    /**
     * 初始化View
     */
    public void init() {
        // The view's context is the ThemedReactContext given to createViewInstance, so the cast
        // holds. getCurrentActivity can return null.
        currentActivity = ((ThemedReactContext) mapView.getContext()).getCurrentActivity();

        if (currentActivity != null) {
            // The activity's launch extras are passed as the view's state bundle.
            mapView.onCreate(currentActivity, currentActivity.getIntent().getExtras());
        } else {
            // With no activity, onCreate receives null for both the context and the bundle.
            mapView.onCreate(currentActivity, null);
        }
    }

    @Override
    public void onDropViewInstance(TextureMapView view) {
        super.onDropViewInstance(view);
        // A named view stays for destoryMap; any other is destroyed with its view.
        if (!container.containsValue(view)) {
            view.onDestroy();
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers onCameraChangeFinish as a direct event whose JS registration name is the same
        // string.
        MapBuilder.Builder builder = MapBuilder.builder();
        builder.put("onCameraChangeFinish", MapBuilder.of("registrationName",
                "onCameraChangeFinish"));
        return builder.build();
    }

    /*
     * 给地图命名，可以在多个界面进行加载同一个地图
     */
    @ReactProp(name = "name")
    public void setName(TextureMapView view, String name) {
        // Reusing a name replaces the earlier view in the map. That earlier view is no longer
        // contained, so it is destroyed when dropped.
        container.put(name, view);

    }

    /**
     * 在地图上标记点
     */
    @ReactProp(name = "marks")
    public void setMarks(TextureMapView view, ReadableArray marks) {
        // Each call adds overlays without removing earlier ones. A missing name or address
        // defaults to "", and missing coordinates default to 0.0.
        for (int i = 0; i < marks.size(); i++) {
            ReadableMap mark = marks.getMap(i);
            String name = "";
            if (mark.hasKey("name")) {
                name = mark.getString("name");
            }
            String note = "";
            if (mark.hasKey("address")) {
                note = mark.getString("address");
            }
            double latitude = 0.0;
            double longitude = 0.0;
            boolean draggable = false;

            if (mark.hasKey("latitude")) {
                // Coordinates must arrive as strings and are parsed: "39.9" becomes 39.9. A
                // non-numeric string throws NumberFormatException.
                latitude = Double.parseDouble(mark.getString("latitude"));
            }
            if (mark.hasKey("longitude")) {
                longitude = Double.parseDouble(mark.getString("longitude"));
            }
            if (mark.hasKey("draggable")) {
                draggable = mark.getBoolean("draggable");
            }
            //构建Marker图标
            BitmapDescriptor bitmap = null;
            // Uses markIconType as it stands now. Changing it later does not restyle markers
            // already added.
            if ("location".equals(markIconType)) {
                bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.location);
            } else {
                bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_gcoding);
            }
            //定义Maker坐标点
            LatLng point = new LatLng(latitude, longitude);
            //设置marker的位置，并添加标题和名称title和note
            Bundle bundle = new Bundle();    //显示infowindow
            // markerListener reads title, snippet, latitude and longitude back from this bundle to
            // build the info window. It shows a window only when the title is non-null.
            bundle.putString("title", name);
            bundle.putString("snippet", note);
            bundle.putDouble("latitude", latitude);
            bundle.putDouble("longitude", longitude);

            // An anchor of (0.5, 1.0) puts the icon's bottom center on the point.
            MarkerOptions option = new MarkerOptions()
                    .anchor(0.5f, 1.0f)
                    .icon(bitmap)
                    .position(point).extraInfo(bundle)
                    .title(name).draggable(draggable);
            //在地图上添加Marker，并显示
            view.getMap().addOverlay(option);
        }
    }

    /**
     * 根据传入的级别，重置地图级别
     */
    @ReactProp(name = "zoom")
    public void setZoom(TextureMapView view, float zoom) {
        // Changes only the zoom and keeps the current center. It is applied at once, without
        // animation.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(zoom);
        view.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @ReactProp(name = "centerPosition")
    public void setCenterPosition(TextureMapView view, ReadableMap centerPosition) {
        // Both keys are required. Unlike the other props, there is no hasKey check here.
        double latitude = centerPosition.getDouble("latitude");
        double longitude = centerPosition.getDouble("longitude");
        LatLng centerPoint = new LatLng(latitude, longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Always animates to zoom 16, replacing whatever the zoom prop set.
        builder.target(centerPoint).zoom(16f);
        view.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @ReactProp(name = "showInfoWindow")
    public void showInfoWindow(TextureMapView view, boolean isShow) {
    }

    @ReactProp(name = "type")
    public void setMapType(TextureMapView view, String type) {
        // -1 stands for any string not listed in the switch.
        int mapState = -1;
        switch (type) {
            case "satellite":
                mapState = 0;
                break;
            case "bus":
                mapState = 3;
                break;
            case "navi":
                mapState = 2;
                break;
            case "night":
                mapState = 1;
                break;
        }
        // 只有卫星图和未知类型会改变地图类型
        if (mapState == 0) {
            // For example, "standard" leaves -1 and sets the normal type. "night" sets 1, which
            // matches neither branch, so the map keeps its current type.
            view.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        } else if (mapState == -1) {
            view.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    @ReactProp(name = "compassEnabled")
    public void setCompassEnabled(TextureMapView view, boolean enable) {
        UiSettings settings = view.getMap().getUiSettings();
        settings.setCompassEnabled(enable);

    }

    @ReactProp(name = "myLocationButtonEnabled")
    public void setMyLocationButtonEnabled(TextureMapView view, boolean enable) {

    }

    @ReactProp(name = "myLocationEnabled")
    public void setMyLocationEnabled(TextureMapView view, boolean enable) {
        // The layer is toggled first. A false value then returns, and clients started earlier end
        // on their own after their first fix.
        view.getMap().setMyLocationEnabled(enable);
        if (!enable) {
            return;
        }
        final LocationClient mLocationClient;
        // A new client is created every time this prop is set to true.
        mLocationClient = new LocationClient(reactContext);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//是否打开GPS
        option.setCoorType("bd09ll");//设置坐标类型
        // The interval is 1000 ms, but the listener stops the client on its first fix, so each
        // enable yields one fix.
        option.setScanSpan(1000);
        //设置发起定位请求的间隔，int类型，单位ms,如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Stopping here makes the client one-shot. Each fix adds another icon_geo marker
                // without extraInfo, so tapping it opens no window.
                mLocationClient.stop();//定位成功停止定位
                double latitude = bdLocation.getLatitude();    //获取纬度信息
                double longitude = bdLocation.getLongitude();    //获取经度信息
                LatLng target = new LatLng(latitude, longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(target).zoom(16f);
                //地图缩放
                view.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 1000);

                //构建Marker图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_geo);
                //构建MarkerOption，用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions()
                        .position(target)
                        .icon(bitmap);
                //在地图上添加Marker，并显示
                view.getMap().addOverlay(option);
            }
        });
        mLocationClient.start();
    }

    @ReactProp(name = "myLocation")
    public void setMyLocation(TextureMapView view, ReadableMap myLocationConfig) {

        // Only "enable" has an effect. The other keys are read and their values discarded, yet a
        // non-numeric "interval" still throws NumberFormatException.
        boolean isEnable = false;
        if (myLocationConfig.hasKey("enable")) {
            isEnable = myLocationConfig.getBoolean("enable");
        }

        if (myLocationConfig.hasKey("needLocationIcon")) {
            myLocationConfig.getBoolean("needLocationIcon");
        }

        if (myLocationConfig.hasKey("interval")) {
            Long.parseLong(myLocationConfig.getString("interval"));
        }

        if (myLocationConfig.hasKey("locationType")) {
            myLocationConfig.getString("locationType");
        }
        view.getMap().setMyLocationEnabled(isEnable);
    }

    @ReactProp(name = "scaleControlsEnabled")
    public void setScaleControlsEnabled(TextureMapView view, boolean enable) {

    }

    @ReactProp(name = "markIconType")
    public void setMarkIconType(TextureMapView view, String type) {
        // Affects only marks added afterwards.
        this.markIconType = type;
    }

    @ReactProp(name = "zoomControlsEnabled")
    public void setZoomControlsEnabled(TextureMapView view, boolean enalbe) {
        // Called on the view itself, not on its BaiduMap.
        view.showZoomControls(enalbe);

    }

    @ReactProp(name = "zoomGesturesEnabled")
    public void setZoomGesturesEnabled(TextureMapView view, boolean enalbe) {
        UiSettings uiSettings = view.getMap().getUiSettings();
        uiSettings.setZoomGesturesEnabled(enalbe);

    }

    @ReactProp(name = "scrollGesturesEnabled")
    public void setScrollGesturesEnabled(TextureMapView view, boolean enalbe) {

        UiSettings uiSettings = view.getMap().getUiSettings();
        uiSettings.setScrollGesturesEnabled(enalbe);
    }

    @ReactProp(name = "rotateGesturesEnabled")
    public void setRotateGesturesEnabled(TextureMapView view, boolean enable) {
        UiSettings uiSettings = view.getMap().getUiSettings();
        uiSettings.setRotateGesturesEnabled(enable);
    }

    @ReactProp(name = "tiltGesturesEnabled")
    public void setTiltGesturesEnabled(TextureMapView view, boolean enable) {

    }

    @ReactProp(name = "POIAroundSearch")
    public void POIAroundSearch(TextureMapView view, ReadableMap poiConfig) {
        // Missing keys default to empty strings and a radius of 5000.
        String keywords = "";
        if (poiConfig.hasKey("keywords")) {
            keywords = poiConfig.getString("keywords");
        }
        String ctgr = "";
        if (poiConfig.hasKey("ctgr")) {
            ctgr = poiConfig.getString("ctgr");
        }

        String searchArea = "";
        if (poiConfig.hasKey("searchArea")) {
            searchArea = poiConfig.getString("searchArea");
        }

        int searchRadius = 5000;
        if (poiConfig.hasKey("searchRadius")) {
            searchRadius = poiConfig.getInt("searchRadius");
        }
        // One-element arrays let the anonymous listener store the camera center while the captured
        // references stay final.
        final double[] latitude = {0};
        final double[] longitude = {0};
        final String finalKeywords = keywords;
        final String finalCtgr = ctgr;
        final String finalSearchArea = searchArea;
        final int finalSearchRadius = searchRadius;
        // Replaces any earlier status-change listener on this map, so only the latest config is
        // active. No search runs when the prop is set; one runs only after the camera next stops
        // moving.
        view.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                latitude[0] = mapStatus.target.latitude;
                longitude[0] = mapStatus.target.longitude;
                // Searches around the new camera center each time a gesture or animation finishes.
                search(latitude, longitude, finalKeywords, finalCtgr, finalSearchArea, finalSearchRadius);
            }
        });
    }

    @ReactProp(name = "circleOptions")
    public void circleOptions(TextureMapView view, ReadableMap circleConfig) {

        // Missing keys give zeros: radius 0, colors 0 (fully transparent), and a stroke width of
        // 0.
        double latitude = 0;
        if (circleConfig.hasKey("latitude")) {
            latitude = circleConfig.getDouble("latitude");
        }
        double longitude = 0;
        if (circleConfig.hasKey("longitude")) {
            longitude = circleConfig.getDouble("longitude");
        }
        double radius = 0;
        if (circleConfig.hasKey("radius")) {
            radius = circleConfig.getDouble("radius");
        }
        int fillColor = 0;
        if (circleConfig.hasKey("fillColor")) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else.
            fillColor = Color.parseColor(circleConfig.getString("fillColor"));
        }
        int strokeColor = 0;
        if (circleConfig.hasKey("strokeColor")) {
            strokeColor = Color.parseColor(circleConfig.getString("strokeColor"));
        }
        float strokeWidth = 0;
        if (circleConfig.hasKey("strokeWidth")) {
            // The width is sent as a string. "2.5" parses to 2.5 and is truncated to 2 below.
            strokeWidth = Float.parseFloat(circleConfig.getString("strokeWidth"));
        }
        LatLng point = new LatLng(latitude, longitude);
        // The radius and width are truncated to int, so 99.9 becomes 99. Each call adds another
        // circle.
        view.getMap().addOverlay(new CircleOptions().center(point).radius((int) radius).fillColor(fillColor).stroke(new Stroke((int) strokeWidth, strokeColor)));

    }

    /*
     * 清空当前地图上所有的覆盖物
     * */
    public static void clearMap() {
        // Requires at least one created view. It clears the last-created view whatever its name,
        // removing markers, circles and POI overlays.
        mapView.getMap().clear();
    }

    public static void destoryMap(String name) {
        // Only views registered through the name prop are found. An unknown name does nothing.
        TextureMapView mapView = container.get(name);
        if (mapView != null) {
            mapView.onDestroy();
            container.remove(name);
        }
    }

    /**
     * Both handlers are empty, so map and POI taps trigger nothing here.
     */
    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {

        }

        @Override
        public void onMapPoiClick(MapPoi mapPoi) {

        }
    };

    BaiduMap.OnMarkerClickListener markerListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            //隐藏当前View的InfoWindow，防止重叠    //释放InfoWindow资源
            mapView.getMap().hideInfoWindow();

            // setMarks attaches the extraInfo bundle; the own-location marker has none.
            Bundle bundle = marker.getExtraInfo();

            // Without a bundle or title, no window is shown, but the tap is still consumed by the
            // true return below.
            if (bundle != null && bundle.getString("title") != null) {
                LatLng point = new LatLng(bundle.getDouble("latitude"), bundle.getDouble("longitude"));
                //初始化View的InfoWindow，在Marker的上面显示
                InfoWinAdapter infoWinAdapter = new InfoWinAdapter(reactContext.getApplicationContext(), bundle.getString("snippet"), bundle.getString("title"), point);
                // fromView renders the inflated layout into a bitmap. Clicks therefore reach only
                // the InfoWindow listener, not the view's children.
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(infoWinAdapter.getInfoWindow());
                // The negative y offset lifts the window above the point.
                InfoWindow infoWindow = new InfoWindow(bitmap, point, -100, infoWinAdapter.getListener());
                mapView.getMap().showInfoWindow(infoWindow);
            }
            // 返回值如果为true时,表示自己处理,事件不向下传播,如果false时,表示自己不处理事件向下传播
            return true;
        }
    };

    private void search(double[] latitude, double[] longitude, String keywords, String ctgr, String searchArea, int searchRadius) {
        LatLng point = new LatLng(latitude[0], longitude[0]);
        // A new PoiSearch is created for every camera stop, and its results go to poiListener.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);

        // Requests only the first page, using the keyword and radius from the prop.
        poiSearch.searchNearby(new PoiNearbySearchOption().location(point).radius(searchRadius).keyword(keywords).pageNum(0));
    }

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Any result other than NO_ERROR leaves the current overlays unchanged.
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                // The overlays in the static OverlayManager.mOverlayList are removed first. The
                // checks skip this when the list is null or empty.
                if(OverlayManager.mOverlayList != null && OverlayManager.mOverlayList.size() > 0) {
                    mapView.getMap().removeOverLays(OverlayManager.mOverlayList);
                }

                PoiOverlay overlay = new PoiOverlay(mapView.getMap());
                overlay.setData(poiResult);
                // 将poioverlay添加至地图
                overlay.addToMap();

                // Closes any open info window once the new results are drawn.
                mapView.getMap().hideInfoWindow();
            }
        }

        // The detail and indoor callbacks are required by the interface and do nothing.
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult){

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult result) {

        }
    };
}
