/*
 * Retrofit endpoint declarations for the message screens. Each call takes the authorization header
 * value and returns an RxJava Observable of a BaseResponse wrapper.
 */
package com.hq.tutor.activity.message.network;

import com.google.gson.JsonObject;
import com.hq.tutor.network.BaseResponse;
import com.hq.tutor.network.user.EmptyResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MessageService {
    @GET("/hqproxy/message/firstcategory/list/v2.0")
    Observable<BaseResponse<GetMessageResponse>> getMessage(@Header("Authorization") String authorization);

    /**
     * Pages through the messages of one first category. Every query value, including the page
     * numbers, is passed as a String.
     */
    @GET("/hqproxy/message/secondcategory/list/v1.0")
    Observable<BaseResponse<SubMessageResponse>> getSubMessage(@Header("Authorization") String authorization,
                                                               @Query("firstCategory") String firstCategory,
                                                               @Query("page") String page,
                                                               @Query("pageSize") String pageSize);

    /**
     * Reuses GetMessageResponse, so expert consult messages arrive in the same shape as
     * first-level categories.
     */
    @GET("/hqproxy/expert/consult/message/list/v1.0")
    Observable<BaseResponse<GetMessageResponse>> getExpertMessage(@Header("Authorization") String Authorization);


    /**
     * The body is a JSON object built by the caller, and the reply carries only an EmptyResponse.
     */
    @POST("/hqproxy/message/read/report/v1.0")
    Observable<BaseResponse<EmptyResponse>> messageReadReport(@Header("Authorization") String authorization, @Body JsonObject jsonObject);
}
