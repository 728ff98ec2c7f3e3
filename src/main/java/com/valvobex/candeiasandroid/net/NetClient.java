/*
 * Builds one OkHttpClient lazily, with a 30 s connect timeout and a 60 s read timeout. getInstance
 * is synchronized, so concurrent first calls still create a single NetClient.
 */
package com.valvobex.candeiasandroid.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient that every request shares.
 */
public class NetClient {

    private static NetClient sInstance;
    private final OkHttpClient mClient;

    private NetClient() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized NetClient getInstance() {
        if (sInstance == null) {
            sInstance = new NetClient();
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }
}
