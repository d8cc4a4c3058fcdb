/*
 * Builds deep-link URIs for the Baidu Map and Amap apps and starts them with ACTION_VIEW intents.
 * Each method appends its required query parameters first. Optional ones are added only when
 * non-empty, so passing null or "" for an optional argument leaves its key out. Launch failures
 * are not handled here. startActivity throws when nothing resolves the intent, and callers catch
 * that to fall back.
 */
package com.map.mygaode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图调用插件
 */
public class MapUtils {
    /**
     * GAODE pins the intent in goToGaodeNaviActivity to this package.
     */
    public static final String GAODE = "com.autonavi.minimap";
    public static final String BAIDU = "com.baidu.BaiduMap";

    /**
     * 获取可用地图（当前返回空列表）
     */
    public static List<String> isAvilibleList(Context context) {
        List<String> pkgNameList = new ArrayList<>();
        return pkgNameList;
    }

    /* ---------------------- 百度地图操作 -------------------------*/

    /**
     * 跳转至百度地图导航
     *
     * @param originPosition    起点的位置
     * @param destPosition      终点位置
     * @param originType        坐标类型
     * @param modePath          导航模式
     *                          驾车（driving）
     *                          步行（walking）转乘（transit）
     *                          骑行（riding）
     * @param regionPath        所在城市
     * @param originRegion      起点所在城市
     * @param destinationRegion 终点所在城市
     * @param src               app名称（包名）
     */
    public static void goToBaiduNaviActivity(Context context, String originPosition, String destPosition, String originType,
                                             String modePath, String regionPath,
                                             String originRegion, String destinationRegion, String src) {
        StringBuffer stringBuffer = new StringBuffer("baidumap://map/direction?");
        stringBuffer.append("destination=").append(destPosition)
                .append("&coord_type=").append(originType)
                .append("&src=").append(src);

        // TextUtils.isEmpty treats null and "" alike, so either one omits the key.
        if(!TextUtils.isEmpty(originPosition)) {
            stringBuffer.append("&origin=").append(originPosition);
        }

        if(!TextUtils.isEmpty(modePath)) {
            stringBuffer.append("&mode=").append(modePath);
        }

        if(!TextUtils.isEmpty(regionPath)) {
            stringBuffer.append("&region=").append(regionPath);
        }

        if(!TextUtils.isEmpty(originRegion)) {
            stringBuffer.append("&origin_region=").append(originRegion);
        }

        if(!TextUtils.isEmpty(destinationRegion)) {
            stringBuffer.append("&destination_region=").append(destinationRegion);
        }

        // Values are appended as given, with no URL encoding. No package is set, so any app
        // registered for the scheme may take the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no app handles the URI. That exception is what
        // drives the callers' fallbacks.
        context.startActivity(intent);
    }

    /* ---------------------- 高德地图操作 -------------------------*/

    /**
     * 跳转至高德地图导航
     * @param sourceApplication 第三方调用应用名称
     * @param startLat 起点纬度
     * @param startLon 起点经度
     * @param startName 起点名称
     * @param endLat 终点纬度
     * @param endLon 终点经度
     * @param endName 终点名称
     * @param dev 坐标系
     * @param style 出行方式
     * @param rideType 骑行方式
     */
    public static void goToGaodeNaviActivity(Context context, String sourceApplication,String startLat,String startLon,String startName, String endLat,String endLon,String endName, int dev, int style, String rideType){
        StringBuffer stringBuffer = new StringBuffer("amapuri://route/plan/?sourceApplication=")
                .append(sourceApplication)
                .append("&dlat=").append(endLat)
                .append("&dlon=").append(endLon)
                .append("&dev=").append(dev)
                .append("&t=").append(style);
        //起点，可不传
        if (!TextUtils.isEmpty(startLat)) {
            // Each start key is checked on its own, so a start latitude can be sent without a
            // start longitude.
            stringBuffer.append("&slat=" ).append(startLat);
        }
        if (!TextUtils.isEmpty(startLon)) {
            stringBuffer.append("&slon=" ).append(startLon);
        }
        if (!TextUtils.isEmpty(startName)) {
            stringBuffer.append("&sname=" ).append(startName);
        }

        //终点名称
        if(!TextUtils.isEmpty(endName)){
            // The destination name is optional. Without it the URI carries only dlat and dlon.
            stringBuffer.append("&dname=").append(endName);
        }

        if(!TextUtils.isEmpty(rideType)){
            stringBuffer.append("&rideType=").append(rideType);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(stringBuffer.toString()));
        // Restricts resolution to the Amap package. If that app is absent, startActivity throws
        // even when another app could handle the scheme.
        intent.setPackage(GAODE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
