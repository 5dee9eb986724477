/*
 * Retrofit declarations of three POST endpoints that each return an AlbumList wrapped in
 * BaseResponse as an RxJava Observable, with the JSON request body built by the caller.
 */
package com.hq.tutor.activity.albumlist.network;

import com.google.gson.JsonObject;
import com.hq.tutor.network.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AlbumListService {
    @POST("/hqproxy/album/list/v1.0")
    Observable<BaseResponse<AlbumList>> getAlbumList(@Header("Authorization") String token, @Body JsonObject body);

    @POST("/hqproxy/dailyrecommend/list/v1.0")
    Observable<BaseResponse<AlbumList>> getDailyRecommend(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Sent without an Authorization header, unlike the other two.
     */
    @POST("/hqproxy/index/search/v1.0")
    Observable<BaseResponse<AlbumList>> onSearch(@Body JsonObject body);

}
