/*
 * Retrofit interface for album endpoints. Each call is a POST with a JSON body and returns an
 * RxJava Observable of a BaseResponse. The study report and content list calls send the token in
 * the Authorization header; the fabulous and collect calls send no header.
 */
package com.hq.tutor.activity.albumdetail.network;

import com.google.gson.JsonObject;
import com.hq.tutor.network.BaseResponse;
import com.hq.tutor.network.user.EmptyResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AlbumContentService {
    @POST("/hqproxy/album/view/report/v1.0")
    Observable<BaseResponse<EmptyResponse>> albumStudyReport(@Header("Authorization") String token, @Body JsonObject object);

    @POST("/hqproxy/album/contents/v1.0")
    Observable<BaseResponse<AlbumContent>> getAlbumContent(@Header("Authorization") String token, @Body JsonObject object);

    @POST("/hqproxy/album/content/fabulous/v1.0")
    Observable<BaseResponse<EmptyResponse>> onFabulous(@Body JsonObject object);

    @POST("/hqproxy/album/content/collect/v1.0")
    Observable<BaseResponse<EmptyResponse>> onCollect(@Body JsonObject object);
}
