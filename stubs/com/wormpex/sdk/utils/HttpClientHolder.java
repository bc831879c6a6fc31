// Stand-in for the maker's SDK (not served): the one OkHttp client of the app. A test may set another one,
// to reach a local server.
package com.wormpex.sdk.utils;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private static volatile OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }

    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }
}
