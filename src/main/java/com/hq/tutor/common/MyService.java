package com.hq.tutor.common;

import com.hq.tutor.common.pay.PayOrderInfo;
import com.hq.tutor.network.BaseResponse;
import com.hq.tutor.network.user.EmptyResponse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Orders of the course packages, on the same host as the pay types.
 */
public interface MyService {

    /**
     * 创建订单
     */
    @FormUrlEncoded
    @Headers({"domin:https://service.example"})
    @POST("/hf/mobile/coursePackage/order/create")
    Observable<BaseResponse<PayOrderInfo>> onCreatOrder(@FieldMap Map<String, String> params);

    /**
     * 发送话费支付验证码
     */
    @FormUrlEncoded
    @Headers({"domin:https://service.example"})
    @POST("/hf/mobile/coursePackage/order/sendPaySms")
    Observable<BaseResponse<EmptyResponse>> onSendSP(@Field("mobile") String mobile);
}
