package com.jalrorix.videocache;

import android.content.Context;

import java.io.File;

/**
 * Holds the one cache proxy of the app, started at the first request; it keeps its files in
 * the app's cache folder under video-cache.
 */
public class ProxyCacheProvider {
    private static ProxyCacheServer proxy;

    public static synchronized ProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            proxy = new ProxyCacheServer(new File(context.getApplicationContext().getCacheDir(), "video-cache"));
        }
        return proxy;
    }
}
