/*
 * A bottom dialog that lets the user pick a payment method and places an order for the product
 * given to setData. The pay button needs a chosen method. Method id 5 first sends an SMS code to
 * the stored user phone and opens VerifyCodeDialog, and the entered code goes into order creation;
 * any other id creates the order at once. The order response stores the order number in AppStatic
 * and, when payment info is present, starts WeChat pay for id 1, Alipay for id 2, or
 * AppModel.onVipSuc for any other id. The dialog closes once the order request ends, whether it
 * succeeds or fails.
 */
package com.hq.tutor.common.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hq.tutor.R;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.MyService;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.BaseDialog;
import com.hq.tutor.view.VerifyCodeDialog;

import java.util.HashMap;
import java.util.Map;

public class PayDialog extends BaseDialog {
    /**
     * Set them through setData before the pay button is used; they are sent as strings, so an
     * unset value goes out as "null".
     */
    String pro_code,pro_spec_id;//必填
    /**
     * The method picked in the adapter; while it is null, the pay button only shows a toast.
     */
    PayInfo curInfo;
    DialogPayAdapter adapter;
    /**
     * Filled from the user_phone preference only on the method-5 path; it defaults to an empty
     * string.
     */
    String phone;
    AppCompatActivity activity;

    public PayDialog(AppCompatActivity activity,VipDialogListener listener) {
        this.listener = listener;
        this.activity=activity;
    }

    public void setData(String pro_code, String pro_spec_id) {
        this.pro_code = pro_code;
        this.pro_spec_id = pro_spec_id;
    }

    @Override
    protected int gravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_pay;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialogPay_cancelIv).setOnClickListener(v -> {
            dismiss();
            // The dialog is dismissed before onCancel is called.
            if (listener != null) {
                listener.onCancel();
            }
        });
        view.findViewById(R.id.dialogPay_payTv).setOnClickListener(v -> {
            // onOk fires on every tap, even when no method is chosen and only the toast follows.
            if (listener != null) {
                listener.onOk();
            }
            if (curInfo != null) {
                if (curInfo.id==5) {//该支付方式需要短信验证码
                    phone= PrefMMKV.get().getString("user_phone","");
                    onSendSP();
                } else {
                    onCreatOrder(null);
                }
            } else {
                Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
            }
        });
        RecyclerView mDialogRv = view.findViewById(R.id.dialogPay_rv);
        // The adapter callback only stores the chosen PayInfo; payment starts from the pay button.
        mDialogRv.setAdapter(adapter = new DialogPayAdapter(information -> curInfo = information));
        // Each showing needs a fresh pick, because the previous choice is dropped. A return to the
        // app while the dialog shows keeps the pick.
        curInfo=null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside do not close the dialog; this call does not change the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void onCreatOrder(String verifyCode){
        Map<String, String> params = new HashMap<>();
        // pay_type is the method id as text, so id 2 becomes "2"; mobile and verify_code are added
        // only when a code is passed, which happens only on the method-5 path.
        params.put("pay_type", curInfo == null ? "" : "" + curInfo.id);
        params.put("pay_method", "app");
        params.put("client_type", "3");
        params.put("pro_code", "" + pro_code);
        params.put("pro_spec_id", "" + pro_spec_id);
        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("mobile", "" + phone);
            params.put("verify_code", verifyCode);
        }
        RetrofitServiceManager.getInstance()
                .create(MyService.class)
                .onCreatOrder(params)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(d -> {
                    if(d.order_info!=null&&d.order_info.order_sn!=null){
                        // The order number is stored even when no payment info follows.
                        AppStatic.orderPayNo=d.order_info.order_sn;
                    }
                    // Without create_pay_info, no payment is started and the dialog just closes.
                    if (d.create_pay_info != null) {//支付
                        PayOrderInfo.PayInfo1 payInfo0 = d.create_pay_info;
                            if (curInfo.id==1) {//微信
                                PayUtil.onWXPay(payInfo0);
                            } else if (curInfo.id ==2) {//支付宝
                                new PayUtil(activity).onAliPay(payInfo0.query_str);
                            } else {//进学习中心

                                // Any id other than 1 or 2, including 5, goes to onVipSuc without
                                // a payment SDK call.
                                AppModel.onVipSuc(activity);
                            }
                    }
                    dismiss();
                }, error -> {
                    // Only ApiException errors are shown as toasts; any other error just closes
                    // the dialog.
                    if (error instanceof ApiException) {
                        ToastUtil.apiException((ApiException) error);
                    }
                    dismiss();
                });
    }

    private void onSendSP() {
        RetrofitServiceManager.getInstance()
                .create(MyService.class)
                .onSendSP(phone)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(d -> {
                    // The verify dialog's callback starts order creation with the entered code;
                    // this dialog stays open behind it until that request ends.
                    VerifyCodeDialog dialog = new VerifyCodeDialog(verifyCode -> {
                        onCreatOrder(verifyCode);
                    });
                    dialog.showDialog(dialog, activity.getSupportFragmentManager());
                    ToastUtil.show("验证码已发送");
                }, error -> {
                    // A failed SMS send closes this dialog and then reports the error.
                    dismiss();
                    if (error instanceof ApiException) {
                        ToastUtil.apiException((ApiException) error);
                    }
                });
    }

    public interface VipDialogListener {
        void onOk();

        void onCancel();
    }

    VipDialogListener listener;
}
