/*
 * Modal dialog that asks the user to accept the privacy policy and service agreement before
 * startup continues. It builds a line of text with two clickable ranges that open those documents
 * through AppModel. The OK and cancel buttons report to the ClickListener given at construction,
 * then dismiss the dialog. Back presses and outside taps cannot close it, so one of the two
 * buttons must be pressed.
 */
package com.hq.tutor.activity.splash;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hq.tutor.R;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.view.BaseDialog;

public class StartAgreeDialog extends BaseDialog {
    /**
     * Must be non-null: both buttons call it without a check.
     */
    private ClickListener mListener;

    public interface ClickListener{
        void onClickOK();
        void onClickCancel();
    }

    public StartAgreeDialog(ClickListener listener){
        mListener = listener;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_start_agree;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView protocolView = view.findViewById(R.id.textview_protocol);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The span offsets below are char indices into this text: the 9-character prefix takes 0
        // to 8, the first bracketed title with its surrounding spaces 9 to 20, the joining
        // character 21, and the second title with its spaces 22 to 31. End indices are exclusive,
        // hence 21 and 32, so editing any appended string means recounting both ranges.
        builder.append("您还可以查看完整版")
                .append(" <<用户隐私政策>> ")
                .append("和")
                .append(" <<服务协议>> ")
                .append("，请务必审核阅读、充 分理解其中各条款。");
        // Span covering the privacy policy link text
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                AppModel.onPrivacyPolicy(getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // FILL_AND_STROKE with a 0.9 stroke width draws the link text slightly bolder, in
                // the accent color and without the default underline.
                ds.setStrokeWidth(0.9f);
                ds.setStyle(Paint.Style.FILL_AND_STROKE);
                ds.setColor(getResources().getColor(R.color.color_A36300));
                ds.setUnderlineText(false);
            }
        }, 9, 21, 0);

        // Span covering the service agreement link text
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                AppModel.onUserAgreement(getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setStrokeWidth(0.9f);
                ds.setStyle(Paint.Style.FILL_AND_STROKE);
                ds.setColor(getResources().getColor(R.color.color_A36300));
                ds.setUnderlineText(false);
            }
        }, 22, 32, 0);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolView.setText(builder, TextView.BufferType.SPANNABLE);
        view.findViewById(R.id.textview_ok).setOnClickListener(v -> {
            mListener.onClickOK();
            dismiss();
        });
        view.findViewById(R.id.textview_cancel).setOnClickListener(v -> {
            mListener.onClickCancel();
            dismiss();
        });
        setCancelable(false);
    }

}
