package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for one of the search SDK's results (a server, the SDK is not served here); the
 * stand-in search never answers with it.
 */
public class PoiDetailSearchResult extends SearchResult {
}
