/*
 * Retrofit call that posts a JSON body with the token in the Authorization header and returns a
 * PlaySource wrapped in BaseResponse.
 */
package com.hq.tutor.player.network;

import com.google.gson.JsonObject;
import com.hq.tutor.network.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PlaySourceService {
    @POST("/hqproxy/album/play/v1.0")
    Observable<BaseResponse<PlaySource>> getPlaySource(@Header("Authorization") String access_token,
                                                       @Body JsonObject jsonObject);
}
