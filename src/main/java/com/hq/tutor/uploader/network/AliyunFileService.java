/*
 * Retrofit endpoint that fetches the temporary upload configuration, wrapped in the app's
 * BaseResponse envelope.
 */
package com.hq.tutor.uploader.network;

import com.hq.tutor.network.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface AliyunFileService {

    /**
     * 获取阿里云上传凭证
     */
    @GET("/hqproxy/aliyun/oss/sts/v1.0")
    Call<BaseResponse<AliyunFileConfig>> getAliyunOssConfig(
            @Header("Authorization") String accessToken);
}
