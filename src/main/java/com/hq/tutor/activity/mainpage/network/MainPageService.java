/*
 * Retrofit declarations for the main page: a GET for its content and a POST for further article
 * pages. Both send the token as the Authorization header and return BaseResponse-wrapped bodies as
 * RxJava Observables.
 */
package com.hq.tutor.activity.mainpage.network;

import com.google.gson.JsonObject;
import com.hq.tutor.network.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface MainPageService {
    @GET("/hqproxy/index/v2.0")
    Observable<BaseResponse<MainPageContent>> getMainPageContent(@Header("Authorization") String token);

    /**
     * The request body is a JsonObject the caller builds.
     */
    @POST("/hqproxy/article/list/v2.0")
    Observable<BaseResponse<ArticleList>> getMoreArticles(@Header("Authorization") String token,
                                                          @Body JsonObject articleListRequest);
}
