/*
 * Gives the app one process-wide OkHttpClient whose interceptor passes every request through the
 * singleton's prepare before sending it. prepare sets the User-Agent from getUa, switches plain
 * http to https for hosts in the set last stored by updateHttpsDomains, and adds a sessionid
 * cookie read from preferences. init has to run first for the cookie to be added, since prepare
 * sends none while context is null. The domain set and prepare share the instance lock, so a
 * request never reads the set halfway through a replacement.
 */
package com.jalrorix.util.network;

import android.content.Context;
import android.os.Build;

import com.jalrorix.util.PreferenceUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP client: a shared OkHttp client whose requests carry the app's User-Agent and the
 * session cookie, and go over https to the domains that the server's config names.
 */
public class NetWorkHelper {
    private static final NetWorkHelper INSTANCE = new NetWorkHelper();
    private static OkHttpClient client;

    private final Set<String> httpsDomains = new HashSet<>();
    private Context context;

    public static NetWorkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a new builder, so callers can add their own settings and still have
     * prepare applied to every request.
     */
    public static OkHttpClient.Builder getOkHttpBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(INSTANCE.prepare(chain.request())));
    }

    /**
     * Synchronized so that two threads making the first call still build and share a single
     * client.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = getOkHttpBuilder().build();
        }
        return client;
    }

    /** Gives the client the app's settings, where the session id is kept. */
    public void init(Context context) {
        // Keeps the application context, which lives as long as the process.
        this.context = context.getApplicationContext();
    }

    public String getUa() {
        return "booksapp/1.0 (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * Replaces the whole set rather than adding to it; passing null leaves it empty.
     */
    public synchronized void updateHttpsDomains(List<String> domains) {
        httpsDomains.clear();
        if (domains != null) {
            httpsDomains.addAll(domains);
        }
    }

    private synchronized Request prepare(Request request) {
        Request.Builder builder = request.newBuilder().header("User-Agent", getUa());
        HttpUrl url = request.url();
        // Matches the host exactly, so a stored domain does not cover its subdomains.
        if (!url.isHttps() && httpsDomains.contains(url.host())) {
            builder.url(url.newBuilder().scheme("https").build());
        }
        String sessionId = context == null ? "" : PreferenceUtil.getSessionId(context);
        // An empty session id adds no cookie, and a Cookie header the caller set is left as it is.
        if (!sessionId.isEmpty() && request.header("Cookie") == null) {
            builder.header("Cookie", "sessionid=" + sessionId);
        }
        return builder.build();
    }
}
