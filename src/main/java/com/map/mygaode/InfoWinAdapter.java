/*
 * Builds the view for a map marker's info window from a name and an address, and supplies the
 * click listener that starts navigation to the stored coordinate. The listener tries three options
 * in order. It first tries the Baidu Map deep link. If that throws, it tries the Amap route URI.
 * If that also throws, it opens a Baidu web geocoder page with ACTION_VIEW. getInfoWindow inflates
 * a new view on each call.
 */
package com.map.mygaode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;

public class InfoWinAdapter {
    private Context mContext;
    private LatLng latLng;
    private String snippet;
    private String agentName;
    private TextView addrTV;
    private TextView nameTV;

    public InfoWinAdapter(Context context, String snippet, String name, LatLng latLng) {
        this.mContext = context;
        this.snippet = snippet;
        this.agentName = name;
        this.latLng = latLng;
    }

    public View getInfoWindow() {
        return initView();
    }

    public InfoWindow.OnInfoWindowClickListener getListener() {
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                try {
                    // The destination is "lat,lon": 39.9 and 116.4 give "39.9,116.4". The
                    // coordinates are declared as gcj02.
                    String destination = latLng.latitude + "," + latLng.longitude;
                    MapUtils.goToBaiduNaviActivity(mContext, null, destination, "gcj02", null, null, null,
                            null, "com.melvirex.pht");
                } catch (Exception e) {
                    // Reached when starting the Baidu activity throws, for example when no app
                    // handles the baidumap scheme.
                    try {
                        MapUtils.goToGaodeNaviActivity(mContext, "com.melvirex.pht", null, null, null, String.valueOf(latLng.latitude),
                                String.valueOf(latLng.longitude), null, 0, 0, null);
                    } catch (Exception e1) {
                        // Last resort: a web page that a browser can open. %1$s and %2$s take the
                        // latitude and the longitude.
                        Uri uri = Uri.parse(String.format("http://api.map.baidu.com/geocoder?location=%1$s,%2$s&output=html&coord_type=gcj02&src=com.melvirex.pht", latLng.latitude, latLng.longitude));
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK is needed because mContext may be an application context rather
                        // than an Activity.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(it);
                    }
                }
            }
        };
        return listener;
    }

    private View initView() {
        // Inflated with no parent, so the root's layout params are dropped. The view is only used
        // as a source for a bitmap.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_infowindow, null);
        nameTV = view.findViewById(R.id.agent_name);
        addrTV = view.findViewById(R.id.agent_addr);
        nameTV.setText(agentName);
        addrTV.setText(snippet);
        return view;
    }
}
