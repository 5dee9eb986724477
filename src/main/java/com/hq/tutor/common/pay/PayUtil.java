/*
 * Starts WeChat and Alipay payments and shows the payment-method dialog. onShowPayDialog fetches
 * the enabled pay types, stores their keys in the static payTypes string and shows the shared
 * PayDialog; payInfos turns that string into entries. WeChat payment uses a static IWXAPI that
 * initWX creates. Alipay payment runs payV2 on a new thread and posts the result map to a Handler,
 * which handles success, cancel or failure on the activity.
 */
package com.hq.tutor.common.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.hq.tutor.App;
import com.hq.tutor.R;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayUtil{
    /**
     * Used for the PayTask and for the result handler's toasts and finish; the no-argument
     * constructor leaves it null.
     */
    Activity activity;
    public PayUtil() {

    }
    public PayUtil(Activity a) {
        activity=a;
    }

    //微信支付
    private static IWXAPI mWxApi;
    /**
     * Creates and registers the WeChat API once, with the same app id string in both calls, then
     * returns the cached instance.
     */
    public static IWXAPI initWX(){
        if(mWxApi==null){
            mWxApi = WXAPIFactory.createWXAPI(App.sApp, "YOUR_WX_APP_ID");
            mWxApi.registerApp("YOUR_WX_APP_ID");
        }
        return mWxApi;
    }

    /**
     * Reads mWxApi directly, so initWX must have run first. Copies the server's prepay fields into
     * a PayReq and sends it to the WeChat app.
     */
    public static void onWXPay(PayOrderInfo.PayInfo1 info){
        if (!mWxApi.isWXAppInstalled()) {
            ToastUtil.show("微信未安装，支付失败");
            return;
        }
        PayReq request = new PayReq();
        request.appId = info.appid;
        request.partnerId = info.partnerid;
        request.prepayId= info.prepayid;
        request.packageValue = "Sign=WXPay";
        request.nonceStr= info.noncestr;
        request.timeStamp= info.timestamp;
        request.sign= info.sign;
        mWxApi.sendReq(request);
    }


    //支付宝支付
    static String orderInfo="";
    public void onAliPay(String info){
        orderInfo=info;
        // payV2 blocks until payment ends, so it runs on its own thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Built with no looper argument, so it binds to the thread that creates this PayUtil, and the
     * result is handled there instead of on the pay thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    AlipayPayResult payResult = new AlipayPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        AppModel.onVipSuc(activity);
                        activity.finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            // 6001 is treated as a user cancel: the order is cancelled in AppModel
                            // and a cancel toast shows. Any other status shows the result's memo.
                            AppModel.onCancelOrder();
                            Toast.makeText(activity, "您已取消了支付", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，有可能是用户主动取消支付，或者系统返回的错误
                            Toast.makeText(activity, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    static PayDialog payDialog;
    private static LoadingDialog loadingDialog;
    private static String payTypes="";
    /**
     * Tests the key string by substring and adds entries in the fixed order WeChat, Alipay, mobile
     * phone. Example: payTypes "52" gives Alipay then mobile phone; an empty string gives an empty
     * list.
     */
    public static List<PayInfo> payInfos(){
        List<PayInfo> payInfos=new ArrayList<>();
        if(payTypes.contains("1")){
            payInfos.add(new PayInfo(1,"微信", R.drawable.ic_vip_wx));
        }
        if(payTypes.contains("2")){
            payInfos.add(new PayInfo(2,"支付宝", R.drawable.ic_vip_alipay));
        }
        if(payTypes.contains("5")){
            payInfos.add(new PayInfo(5,"移动手机号", R.drawable.ic_vip_phone));
        }
        return payInfos;
    }
    /**
     * Shows a reused loading dialog, fetches the pay types for the android platform, and dismisses
     * the loading dialog on both success and error.
     */
    public static void onShowPayDialog(AppCompatActivity activity, String pro_code,String pro_spec_id){
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog();
        }
        loadingDialog.showDialog(loadingDialog,activity.getSupportFragmentManager());

        RetrofitServiceManager.getInstance().create(UserService.class)
                .onGetPayType("android")
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(payTypes -> {
                    if(loadingDialog!=null) {
                        loadingDialog.dismiss();
                    }
                    // A null response or null list keeps the old payTypes and shows no dialog.
                    if(payTypes!=null&&payTypes.pay_type_list!=null) {
                        // The lambda parameter shadows the static field, hence the class prefix;
                        // it is reset so keys from an earlier call don't carry over.
                        PayUtil.payTypes="";
                        for (PayTypes.Item item:payTypes.pay_type_list
                                ) {
                            // Only a non-zero status counts as enabled. Example: keys 1, 2, 5 with
                            // statuses 1, 0, 1 give "15", offering WeChat and mobile phone.
                            if(item.status!=0){
                                PayUtil.payTypes+=item.key;
                            }
                        }
                        onShowDialog(activity,pro_code,pro_spec_id);
                    }else{
                        ToastUtil.show("没有可用的支付方式");
                    }
                }, throwable -> {
                    if(loadingDialog!=null) {
                        loadingDialog.dismiss();
                    }
                    // Only ApiException shows a toast; other errors just close the loading dialog.
                    if (throwable instanceof ApiException){
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
    }
    /**
     * One PayDialog is kept across calls. Each show sets the current activity, the product code and
     * the spec id again.
     */
    private static void onShowDialog(AppCompatActivity activity, String pro_code,String pro_spec_id){
        if(payDialog==null){
            payDialog=new PayDialog(activity, new PayDialog.VipDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk() {

                }
            });
        }
        payDialog.activity=activity;
        payDialog.setData(pro_code,pro_spec_id);
        payDialog.showDialog(payDialog,activity.getSupportFragmentManager());
    }

}
