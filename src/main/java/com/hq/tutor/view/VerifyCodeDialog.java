/*
 * A centred dialog collects a code from a MobileVerifyView and passes it to the listener on Next,
 * or closes on Cancel.
 */
package com.hq.tutor.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hq.tutor.R;
import com.hq.tutor.util.ToastUtil;

public class VerifyCodeDialog extends BaseDialog{

    MobileVerifyView mobileView;

    VerifyCodeDialogListener listener;
    public VerifyCodeDialog(VerifyCodeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_verify_code;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.verifyCode_cancelTv).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.verifyCode_nextTv).setOnClickListener(v -> {
            // An empty code shows a toast and keeps the dialog open; otherwise the listener gets
            // the text and the dialog closes.
            if(TextUtils.isEmpty(mobileView.getText())){
                ToastUtil.show("请先输入验证码");
                return;
            }
            listener.onNext(mobileView.getText());
            dismiss();
        });
        // Looked up after the click handlers are set, which works because clicks can only arrive
        // after onViewCreated returns.
        mobileView = view.findViewById(R.id.verifyCode_mobileView);
    }

    public interface VerifyCodeDialogListener{
        void onNext(String code);
    }

}
