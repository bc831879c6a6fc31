// Stand-in for the maker's SDK (not served): hands out the client of HttpClientHolder.
package com.wormpex.sdk.utils;

import okhttp3.OkHttpClient;

public class HttpUtil {
    public static OkHttpClient getClient() {
        return HttpClientHolder.getClient();
    }
}
