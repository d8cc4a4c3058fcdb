package com.baidu.mapapi.search.core;

/**
 * Stand-in for the search SDK's result (a server, the SDK is not served here): its error code.
 */
public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
