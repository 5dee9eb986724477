/*
 * Retrofit interface that posts a JSON body with an Authorization header to the live detail
 * endpoint and returns the BaseResponse-wrapped LiveContent as an RxJava Observable.
 */
package com.hq.tutor.activity.live.network;

import com.google.gson.JsonObject;
import com.hq.tutor.network.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 直播等
 */

public interface LiveContentService {
    @POST("/hqproxy/live/detail/v1.0")
    Observable<BaseResponse<LiveContent>> getLiveContent(@Header("Authorization") String authorization, @Body JsonObject jsonObject);
}
