/*
 * Retrofit GET for the startup configuration, sending the app's version name as a query parameter.
 */
package com.hq.tutor.preference.network;

import com.hq.tutor.network.BaseResponse;
import com.hq.tutor.preference.StartupConfig;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StartUpConfigService {
    @GET("/hqproxy/configs/get/v2.0")
    Observable<BaseResponse<StartupConfig>> getConfig(@Query("versionName") String versionName);
}
