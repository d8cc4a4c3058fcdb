package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the search SDK's listener (a server, the SDK is not served here); the stand-in
 * search answers only onGetPoiResult.
 */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
