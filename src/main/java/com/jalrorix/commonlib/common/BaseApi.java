package com.jalrorix.commonlib.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.SysConfig;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app server's calls; each takes the full URL.
 */
public interface BaseApi {

    @GET
    Observable<JsonObject> commonJsonGet(@Url String url);

    @POST
    Observable<JsonElement> commonJsonElementPost(@Url String url, @Body JsonObject body);

    @POST
    Observable<SysConfig> sysconfig(@Url String url, @Body Map<String, Object> params);
}
