/*
 * Declares the account, profile, address, study and payment HTTP endpoints as Retrofit methods.
 * Each returns an RxJava Observable of BaseResponse wrapping the payload type expected in the
 * reply. Depending on its annotations, a method takes a JsonObject body, form fields, query
 * parameters or a per-call Authorization header. Some methods also send a fixed domin request
 * header holding a scheme-and-host value. getMyCollect_HistoryList takes its whole target from its
 * @Url argument instead of a path annotation.
 */
package com.hq.tutor.network.user;

import com.google.gson.JsonObject;
import com.hq.tutor.activity.my.collecthistory.MyCollect_HistoryResponse;
import com.hq.tutor.common.pay.PayTypes;
import com.hq.tutor.info.AliyunPhoneResponse;
import com.hq.tutor.info.YdStudent;
import com.hq.tutor.network.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UserService {

    /**
     * 1.1.	注册
     */
    @POST("/hqproxy/user/register/v1.0")
    Observable<BaseResponse<UserResponse>> register(@Body JsonObject request);

    /**
     * 1.2.	登录
     */
    @POST("/hqproxy/user/login/xyzj/v1.0")
    Observable<BaseResponse<UserResponse>> loginByToken();

    /**
     * 1.2.	登出
     */
    @GET("/hqproxy/user/logout/v1.0")
    Observable<BaseResponse<UserResponse>> logout(
            @Header("Authorization") String token
    );

    /**
     * 6.1.	完善用户信息
     */
    @POST("/hqproxy/user/register/improve/user/info/v1.0")
    Observable<BaseResponse<UserResponse>> registerBabyInfo(@Body JsonObject request);

    /**
     * 6.2.	获取用户信息
     */
    @POST("/hqproxy/user/info/v1.0")
    Observable<BaseResponse<UserResponse>> getUserInfo();

    /**
     * 6.4.	宝贝信息更新：
     */
    @POST("/hqproxy/user/baby/update/v1.0")
    Observable<BaseResponse<UpdateBabyResponse>> updateBabyInfo(@Body JsonObject request);

    /**
     * 6.5.	用户更新基础信息：
     */
     @POST("/hqproxy/user/basic/update/v1.0")
    Observable<BaseResponse<UserResponse>> updateUserInfo(@Body JsonObject request);
    /**
     * 6.6.	获取学校地址信息：
     */
    @GET("/hqproxy/user/schooladdress/get/v1.0")
    Observable<BaseResponse<ProvinceResponse>> getProvince();

    /**
     * 6.8.	退出注销：
     */
    @POST("/hqproxy/user/logoff/v1.0")
    Observable<BaseResponse<UserUnregisterResponse>> unregisterUser(@Header("Authorization") String token, @Body JsonObject request);

    /**
     * 6.9.	验证码获取：N
     */
    @POST("/hqproxy/common/captcha/get/v1.0")
    Observable<BaseResponse<EmptyResponse>> getCaptchaCode(@Body JsonObject request);

    /**
     * 6.10.	忘记密码：N
     */
    @POST("/hqproxy/user/password/forget/v1.0")
    Observable<BaseResponse<EmptyResponse>> forgetPassword(@Body JsonObject request);

    /**
     * 6.11.	获取民族列表：
     */
    @GET("/hqproxy/user/nation/get/v1.0")
    Observable<BaseResponse<GetNationResponse>> getNation();


    /**
     * 获取我的学习：N
     */
    @GET("/hqproxy/my/studies/v1.0")
    Observable<BaseResponse<GetMyStudyResponse>> getMyStudy(@Header("Authorization") String auth);

    /**
     * 学习分页数据
     */
    @GET("/hqproxy/my/studies/pagination/v1.0")
    Observable<BaseResponse<MyDetailStudyResponse>> getMyDetailStudy(@Header("Authorization") String auth, @Query("page") String pageId);

    /**
     * 收藏 历史 调用列表
     */
    @POST
    Observable<BaseResponse<MyCollect_HistoryResponse>> getMyCollect_HistoryList(@Url String url, @Body JsonObject object);


    //登录
    @Headers({"domin:https://service.example"})
    @POST("/hf/mobile/usercenter/public/login")
    Observable<BaseResponse<UserToken1Response>> onLogin(@Body JsonObject request);

    //发送验证码
    @Headers({"domin:https://service.example"})
    @POST("/hf/mobile/sendSmS")
    Observable<BaseResponse<EmptyResponse>> onSendSMS(@Body JsonObject request);

    //忘记密码   password    confirmPassword    mobile    code
    @Headers({"domin:https://service.example"})
    @POST("/hf/mobile/usercenter/public/forgetPassword")
    Observable<BaseResponse<UserResponse>> onForgetPassword(@Body JsonObject request);

    //登出
    @FormUrlEncoded
    @Headers({"domin:https://service.example"})
    @POST("/hf/mobile/usercenter/public/loginOut")
    Observable<BaseResponse<EmptyResponse>> onLogout(@Field("is_wechat") String is_wechat);

    //检测token是否失效
    @Headers({"domin:https://service.example"})
    @POST("/hf/mobile/usercenter/user/checkAndRefreshTokenValidity")
    Observable<BaseResponse<EmptyResponse>> onRefreshToken();

    //获取用户信息   user    student
    @Headers({"domin:https://service.example"})
    @GET("/hf/mobile/usercenter/user/getUserinfo")
    Observable<BaseResponse<UserResponse>> onGetUserInfo();

    /**
     * Posts the new-style student profile with no Authorization parameter, unlike the logout and
     * study calls. It takes any JsonObject body; BabyInfoUpdateNew.makeJsonNew in this package
     * builds one with student_info and ext_info parts. The reply is read as a UserResponse, the
     * same payload type as the older registerBabyInfo.
     */
    @Headers({"domin:https://service.example"})
    @POST("/hf/mobile/usercenter/parent/perfectStudent")
    Observable<BaseResponse<UserResponse>> registerBabyInfoNew(@Body JsonObject request);

    /**
     * 得到token
     */
    @FormUrlEncoded
    @POST("/Any/Public/newLogin")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<UserToken1Response>> getToken1(@Field("username") String username, @Field("password") String password);


    /**
     * 获取所有年级班级
     */
    @GET("/hf/Any/BaseInfo/orgList")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<List<GradeClassResponse>>> onGetGradeClass();

    /**
     * 获取省市区
     */
    @GET("/hf/mobile/basic/district/getChildByPid")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<ProvinceResponseNew>> onGetProvinceNew(@Query("pid") String pid, @Query("is_get_child") String isGetChild);

    /**
     * 获取学校数据
     */
    @GET("/hf/mobile/basic/school/getListByArea")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<ProvinceResponseNew>> onGetSchoolByArea(@Query("province_id") int province_id, @Query("city_id") int city_id, @Query("area_id") int area_id);

    /**
     * 调用学生姓名接口
     */
    @GET("/YdCommon/Common/students")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<List<YdStudent>>> getStudents();

    /**
     * 重置密码
     */
    @POST("/YdUserInfo/UserInfo/editPassword")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<EmptyResponse>> resetPassword(@Body JsonObject request);

    /**
     * 阿里云一键登录
     */
    @FormUrlEncoded
    @POST("/hf/mobile/usercenter/public/getMobileByAliYun")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<AliyunPhoneResponse>> onGetPhonebyAliyun(@Field("access_token") String access_token);

    /**
     * 阿里云一键登录
     */
    @POST("/hf/mobile/usercenter/public/oneTouchLoginByAliyun")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<UserToken1Response>> onOnekeyLogin(@Body JsonObject request);

    /**
     * 微信用户是否存在
     */
    @POST("/hf/mobile/usercenter/public/checkWechatUserExistAndLogin")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<UserToken1Response>> onWXCheck(@Body JsonObject request);

    /**
     * 微信注册接口
     */
    @POST("/hf/mobile/usercenter/public/registerByWechatOauth")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<UserToken1Response>> onWXRegister(@Body JsonObject request);

    /**
     * 获取支付方式
     */
    @GET("/hf/mobile/coursePackage/config/getPayTypes")
    @Headers({"domin:https://service.example"})
    Observable<BaseResponse<PayTypes>> onGetPayType(@Query("client_type") String client_type);
}
