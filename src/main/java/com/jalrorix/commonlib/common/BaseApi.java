package com.jalrorix.commonlib.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.LoginResult;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.model.SysConfig;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The app server's calls: those with a full URL, and the account calls under the server's auth/.
 * Parameters go as a JSON body.
 */
public interface BaseApi {

    @GET
    Observable<JsonObject> commonJsonGet(@Url String url);

    @POST
    Observable<JsonElement> commonJsonElementPost(@Url String url, @Body JsonObject body);

    @POST
    Observable<SysConfig> sysconfig(@Url String url, @Body Map<String, Object> params);

    @POST
    Flowable<OssToken> OssTokenPost(@Url String url, @Body JsonObject body);

    /** The user key that an SMS code request carries. */
    @GET("auth/get_cap_uk")
    Observable<BaseNetResult> get_cap_uk();

    /** Sends an SMS code of the type (captcha_login, captcha_pwd); purpose and bind mark a phone binding. */
    @POST("auth/sendcaptcha")
    Observable<LoginResult> sendcaptcha(@Query("type") String type, @Body HashMap<String, String> params,
                                        @Query("purpose") String purpose, @Query("bind") String bind);

    @POST("auth/captcha_login")
    Observable<JsonObject> captcha_login(@Body HashMap<String, String> params);

    @POST("auth/login")
    Observable<JsonObject> login(@Body HashMap<String, String> params);

    @POST("auth/wechat_ajax")
    Observable<JsonObject> wechat_ajax(@Body HashMap<String, String> params);

    @POST("auth/bindphone")
    Observable<JsonObject> bindPhone(@Body HashMap<String, String> params, @Query("is_first") String isFirst);

    @POST("auth/bindphone_huawei")
    Observable<JsonObject> bindPhone_huawei(@Body HashMap<String, String> params, @Query("is_first") String isFirst);

    @POST("auth/checkuser")
    Observable<JsonObject> checkuser(@Body HashMap<String, String> params);

    @POST("auth/checkuser_ajax")
    Observable<JsonObject> checkuser_ajax(@Body HashMap<String, String> params);

    @POST("auth/chmobile")
    Observable<JsonObject> chmobile(@Body HashMap<String, String> params, @Query("dev_id") String devId);

    /** Logs in with the session of the other app that the user signed in with. */
    @POST("auth/sdk_login")
    Observable<JsonObject> jalrorixLogin(@Body JsonObject params);

    /** The password rules: {"pwd_control": {"length", "message"}}. */
    @GET("auth/pwd_info")
    Observable<JsonObject> requsetPwdInfo();
}
