package com.jalrorix.commonlib.common;

import android.content.Context;

import com.calroza.booksapp.util.AppConfig;
import com.jalrorix.util.network.NetWorkHelper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the Retrofit API of the app's server, over the app's HTTP client.
 */
public class ApiHandler {
    private static BaseApi baseApi;
    private static String baseUrl;

    public static synchronized BaseApi getBaseApi() {
        // The account calls are paths on the app server, whose address is a setting.
        String url = AppConfig.getBaseUrl() + "/";
        if (baseApi == null || !url.equals(baseUrl)) {
            baseUrl = url;
            baseApi = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(NetWorkHelper.getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(BaseApi.class);
        }
        return baseApi;
    }

    public static BaseApi getBaseApi(Context context) {
        return getBaseApi();
    }
}
