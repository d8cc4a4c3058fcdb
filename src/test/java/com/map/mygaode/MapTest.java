/*
 * Checks a map view manager and its navigation module by playing harness command lines in a
 * sandboxed app. Results are read from three places: the map's log tag, the printed output in out,
 * and what the view draws on a Canvas recorded by Robolectric's ShadowCanvas. Most tests begin
 * with map(), which creates view 1 named "home" with height 400. Single quotes in lines become
 * double quotes, so JSON stays readable inside Java strings. Navigation checks read started
 * intents through Robolectric shadows, and handle installs stub apps so implicit intents can
 * resolve.
 */
package com.map.mygaode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;
import com.melvirex.pht.example.AppHarness;
import com.melvirex.pht.example.AppSandbox;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MapTest extends AppSandbox {
    /**
     * The first status line this produces shows zoom 16.0, before any zoom prop is set.
     */
    private static final String CENTRE = "props 1 {'centerPosition':{'latitude':34.75,'longitude':113.65}}";
    private AppHarness h;

    /** Starts the app and plays the lines ('quotes' for "quotes") after "view 1 MapView". */
    private void map(String... lines) throws Exception {
        h = start();
        h.run("view 1 MapView {\"name\":\"home\",\"style\":{\"height\":400}}");
        play(lines);
    }

    private void play(String... lines) throws Exception {
        for (String line : lines) {
            // Every single quote is replaced, so a line cannot carry a literal apostrophe.
            h.run(line.replace('\'', '"'));
        }
    }

    private static String mark(String name, String longitude) {
        // Marks sent on separate lines add up; the first test draws two mark icons. Latitude and
        // longitude are strings here, not numbers.
        return "props 1 {'marks':[{'name':'" + name + "','address':'1 Road','latitude':'34.75','longitude':'" + longitude + "'}]}";
    }

    private List<String> log() {
        // Keeps only the message text, in logged order.
        return ShadowLog.getLogsForTag("BaiduMap").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private String last() {
        List<String> log = log();
        // Throws if nothing has been logged yet.
        return log.get(log.size() - 1);
    }

    private Canvas draw() {
        View view = h.views.get("1");
        // Draws into an offscreen ARGB bitmap of the view's laid-out size; createBitmap throws if
        // that size is zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void marksShowTheirInfoWindowWhichNavigates() throws Exception {
        map(mark("Hospital", "113.65"), mark("Hotel", "113.651"), CENTRE, "tap 1", "tap 1 160 98");
        // split with limit -1 keeps trailing empty parts, so the piece count minus one is the
        // number of occurrences; "a X b X" gives 3 pieces, so 2.
        assertEquals(2, ShadowCanvas.visualize(draw()).split("drawable/icon_gcoding", -1).length - 1);
        assertTrue(log().contains("infoWindow shown"));
        // After the two taps the window has been shown, and the only output is a navigation intent
        // to the Hospital's coordinates 34.75,113.65.
        assertEquals(Arrays.asList("intent baidumap://map/direction?destination=34.75,113.65&coord_type=gcj02"
                + "&src=com.melvirex.pht#Intent;launchFlags=0x10000000;end"), out);
        // The adapter is also built directly to check that the name and address land in their text
        // views; a null position works when only the view is used.
        View window = new InfoWinAdapter(h.app, "1 Road", "Hospital", null).getInfoWindow();
        assertEquals("Hospital", ((TextView) window.findViewById(R.id.agent_name)).getText().toString());
        assertEquals("1 Road", ((TextView) window.findViewById(R.id.agent_addr)).getText().toString());
    }

    @Test
    public void propsChangeTheMapState() throws Exception {
        map(CENTRE, "props 1 {'zoom':12}", "props 1 {'type':'satellite'}", "props 1 {'compassEnabled':false}",
                "props 1 {'zoomGesturesEnabled':false}", "props 1 {'scrollGesturesEnabled':false}",
                "props 1 {'rotateGesturesEnabled':false}", "props 1 {'zoomControlsEnabled':false}");
        // Each prop logs one line in order. Setting the centre logs zoom 16.0, zoom 12 keeps the
        // target, and 'satellite' logs map type 2.
        assertEquals(Arrays.asList("status target=34.75,113.65 zoom=16.0", "status target=34.75,113.65 zoom=12.0",
                "mapType 2", "compass false", "zoomGestures false", "scrollGestures false", "rotateGestures false",
                "zoomControls false"), log());
    }

    @Test
    public void locationCentresTheMapOnTheDeviceAndMarksIt() throws Exception {
        h = start();
        // The last known GPS location is set before the view exists. Disabling my-location then
        // logs only that setting and does not move the map.
        play("device location setLastKnownLocation 'gps' {'latitude':34.7466,'longitude':113.6253}",
                "view 1 MapView {'name':'home','style':{'height':400}}", "props 1 {'myLocationEnabled':false}");
        assertEquals(Arrays.asList("myLocationEnabled false"), log());
        play("props 1 {'myLocationEnabled':true}");
        // Enabling it centres the map on the device location at zoom 16.0 and draws icon_geo.
        assertTrue(log().contains("status target=34.7466,113.6253 zoom=16.0"));
        assertTrue(ShadowCanvas.visualize(draw()).contains("drawable/icon_geo at (146,172)"));
        // the own-location marker opens no window
        play("tap 1 160 186");
        assertFalse(log().contains("infoWindow shown"));
    }

    @Test
    public void circleIsDrawn() throws Exception {
        map("props 1 {'circleOptions':{'latitude':34.75,'longitude':113.65,'radius':100,"
                + "'fillColor':'#401E88E5','strokeColor':'#1E88E5','strokeWidth':'2'}}");
        // '#401E88E5' is read as AARRGGBB, so the circle paint carries alpha 0x40.
        assertEquals(0x401E88E5, shadowOf(draw()).getDrawnCircle(0).paint.getColor());
    }

    @Test
    public void poiSearchAroundTheNewCentreReplacesTheLastPois() throws Exception {
        // The search runs once a centre is set; the keyword 银行 (bank) within 3000 m of 113.66
        // gives two overlays.
        map("props 1 {'POIAroundSearch':{'keywords':'银行','searchRadius':3000}}",
                "props 1 {'centerPosition':{'latitude':34.75,'longitude':113.66}}");
        assertEquals("overlays 2", last());
        play("props 1 {'centerPosition':{'latitude':34.772,'longitude':113.732}}");
        // Moving the centre first clears the previous POIs (overlays 0) and then adds the new
        // result (overlays 1).
        assertEquals(Arrays.asList("overlays 0", "overlays 1"), log().subList(log().size() - 2, log().size()));
    }

    @Test
    public void moduleStartsNavigationAndCallsBackWhenNoAppHandlesIt() throws Exception {
        h = start();
        // Before activity checking is on, both intents start as usual. Once the harness checks
        // activities and nothing handles the schemes, each call returns its map name with code -2
        // instead.
        play("RNMapGaode.goToBaiduNaviActivity '34.75' '113.62'", "RNMapGaode.goToGaodeNaviActivity '34.75' '113.62'",
                "device app checkActivities true",
                "RNMapGaode.goToBaiduNaviActivity '34.75' '113.62'", "RNMapGaode.goToGaodeNaviActivity '34.75' '113.62'");
        assertEquals(Arrays.asList(
                "intent baidumap://map/direction?destination=34.75,113.62&coord_type=gcj02&src=com.melvirex.pht"
                        + "#Intent;launchFlags=0x10000000;end",
                "intent amapuri://route/plan/?sourceApplication=com.melvirex.pht&dlat=34.75&dlon=113.62&dev=0&t=0"
                        + "#Intent;launchFlags=0x10000000;package=com.autonavi.minimap;end",
                "callback RNMapGaodeModule.goToBaiduNaviActivity [{\"name\":\"baidu\",\"code\":-2}]",
                "callback RNMapGaodeModule.goToGaodeNaviActivity [{\"name\":\"gaode\",\"code\":-2}]"), out);
    }

    @Test
    public void clearMapAndDestoryMap() throws Exception {
        map(mark("Hospital", "113.65"), CENTRE, "RNMapGaode.clearMap", "tap 1");
        // After clearMap, the next logged overlay count is 0.
        assertEquals("overlays 0", last());
        play(mark("Hotel", "113.65"), "RNMapGaode.destoryMap 'home'", "tap 1", "RNMapGaode.destoryMap 'home'");
        // The log ends with overlays 1, overlays 0 and a single 'destroyed', so the second
        // destoryMap on "home" destroys nothing more.
        assertEquals(Arrays.asList("overlays 1", "overlays 0", "destroyed"), log().subList(log().size() - 3, log().size()));
        // a dropped view is destroyed with it, unless it has a name for destoryMap
        play("view 2 MapView {'name':'work'}", "view 3 MapView {}");
        h.managers.get("MapView").onDropViewInstance(h.views.get("2"));
        h.managers.get("MapView").onDropViewInstance(h.views.get("3"));
        // With "home" already counted once, a total of two means exactly one of the two drops
        // destroyed its map.
        assertEquals(2, Collections.frequency(log(), "destroyed"));
    }

    @Test
    public void onlyMarksAddedAfterMarkIconTypeGetItsIcon() throws Exception {
        // The mark added before markIconType keeps icon_gcoding; the later one uses 'location' and
        // sits at x 190 rather than 144, because of its longitude 113.651 against 113.65.
        map(mark("Hospital", "113.65"), "props 1 {'markIconType':'location'}", mark("Hotel", "113.651"), CENTRE);
        String drawn = ShadowCanvas.visualize(draw());
        assertTrue(drawn.contains("drawable/icon_gcoding at (144,152)"));
        assertTrue(drawn.contains("drawable/location at (190,152)"));
    }

    @Test
    public void onlySatelliteAndUnknownTypesChangeTheMapType() throws Exception {
        map("props 1 {'type':'night'}", "props 1 {'type':'bus'}", "props 1 {'type':'navi'}", "props 1 {'type':'standard'}");
        // Of the four types, only 'standard' logs a map type, and that type is 1.
        assertEquals(Arrays.asList("mapType 1"), log());
    }

    @Test
    public void poisMustBeWithinTheRadiusAndHoldTheKeywordInNameOrAddress() throws Exception {
        map("props 1 {'POIAroundSearch':{'keywords':'金水区','searchRadius':3000}}",
                "props 1 {'centerPosition':{'latitude':34.75,'longitude':113.66}}");
        // With this keyword and a 3000 m radius, one POI qualifies.
        assertEquals("overlays 1", last());
        play("props 1 {'POIAroundSearch':{'keywords':'酒店','searchRadius':100}}", "props 1 {'zoom':15}");
        // With a 100 m radius the zoom status is the last entry. With 200 m the log ends by
        // clearing to 0 and adding 1 overlay, so the hotel lies between 100 and 200 m from the
        // centre.
        assertEquals("status target=34.75,113.66 zoom=15.0", last());
        play("props 1 {'POIAroundSearch':{'keywords':'酒店','searchRadius':200}}", "props 1 {'zoom':14}");
        assertEquals(Arrays.asList("overlays 0", "overlays 1"), log().subList(log().size() - 2, log().size()));
    }

    @Test
    public void navigationUrlsAndTheInfoWindowFallbacks() throws Exception {
        h = start();
        // Called with every optional field: origin, mode and the three regions are appended after
        // the destination, coord_type and src.
        MapUtils.goToBaiduNaviActivity(h.app, "34.7,113.6", "34.75,113.62", "gcj02", "walking", "郑州", "郑州", "开封", "app");
        MapUtils.goToGaodeNaviActivity(h.app, "app", "34.7", "113.6", "A", "34.75", "113.62", "B", 1, 2, "elebike");
        // getNextStartedActivity removes the most recently started intent, so the second call's
        // URI is read first. dev and t come from the ints, slat, slon and sname are added for a
        // given start, and rideType comes last.
        assertEquals("amapuri://route/plan/?sourceApplication=app&dlat=34.75&dlon=113.62&dev=1&t=2&slat=34.7&slon=113.6"
                + "&sname=A&dname=B&rideType=elebike", shadowOf(h.app).getNextStartedActivity().getDataString());
        assertEquals("baidumap://map/direction?destination=34.75,113.62&coord_type=gcj02&src=app&origin=34.7,113.6"
                + "&mode=walking&region=郑州&origin_region=郑州&destination_region=开封", shadowOf(h.app).getNextStartedActivity().getDataString());
        play("device app checkActivities true");
        // Empty name and address with a position, so a click navigates to the LatLng.
        InfoWindow.OnInfoWindowClickListener click = new InfoWinAdapter(h.app, "", "", new LatLng(34.75, 113.62)).getListener();
        // With only a browser for http installed, the click falls back to a web geocoder page.
        handle("com.browser", "http");
        click.onInfoWindowClick();
        assertEquals("http://api.map.baidu.com/geocoder?location=34.75,113.62&output=html&coord_type=gcj02&src=com.melvirex.pht",
                shadowOf(h.app).getNextStartedActivity().getDataString());
        // Once the amapuri handler is installed it is chosen over the browser; once the baidumap
        // handler is added, that one is chosen over both.
        handle("com.autonavi.minimap", "amapuri");
        click.onInfoWindowClick();
        assertTrue(shadowOf(h.app).getNextStartedActivity().getDataString().startsWith("amapuri:"));
        handle("com.baidu.BaiduMap", "baidumap");
        click.onInfoWindowClick();
        assertTrue(shadowOf(h.app).getNextStartedActivity().getDataString().startsWith("baidumap:"));
    }

    /** Installs an app whose activity views the scheme. */
    private void handle(String app, String scheme) {
        // The activity is the package plus ".Main". The filter needs ACTION_VIEW, CATEGORY_DEFAULT
        // and the scheme, because startActivity resolves implicit intents only to DEFAULT
        // activities. addActivityIfNotPresent does not add the same component twice.
        ComponentName activity = new ComponentName(app, app + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(h.app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(h.app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
