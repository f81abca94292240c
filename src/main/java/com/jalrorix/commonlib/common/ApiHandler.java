package com.jalrorix.commonlib.common;

import android.content.Context;

import com.jalrorix.util.network.NetWorkHelper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the Retrofit API of the app's server, over the app's HTTP client.
 */
public class ApiHandler {
    private static BaseApi baseApi;

    public static synchronized BaseApi getBaseApi() {
        if (baseApi == null) {
            baseApi = new Retrofit.Builder()
                    // Every call passes its full URL, so this base is never used.
                    .baseUrl("http://localhost/")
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
