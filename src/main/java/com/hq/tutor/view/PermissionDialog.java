/*
 * Asks the user whether to turn on the floating-window permission, reusing the dialog_vip layout.
 * onViewCreated hides the layout's title, relabels its two buttons, sets the message and shows the
 * tip line. Each button closes the dialog and then reports the choice to the listener given in the
 * constructor. The overridden hooks give BaseDialog the layout, a centred gravity, the background
 * and 96 as the center margin value.
 */
package com.hq.tutor.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hq.tutor.R;

public class PermissionDialog extends BaseDialog {

    public PermissionDialog(PermissionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_dialog_vip_title).setVisibility(View.GONE);
        TextView cancelTv = view.findViewById(R.id.tv_dialog_vip_cancel);
        cancelTv.setText("不开启");
        // Dismisses before the callback, so the listener runs while the dialog is already closing;
        // with a null listener, either button only closes the dialog.
        cancelTv.setOnClickListener(
                v -> {
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                });
        TextView okTv = view.findViewById(R.id.tv_dialog_vip_ok);
        okTv.setText("去开启");
        okTv.setOnClickListener(
                v -> {
                    dismiss();
                    if (listener != null) {
                        listener.onOk();
                    }
                });

        // message
        textTv = view.findViewById(R.id.tv_dialog_vip_text);
        // Default message; a later setText call replaces it.
        textTv.setText("为了更好的体验，是否开启悬浮窗权限？");
        TextView textTip = view.findViewById(R.id.tv_dialog_vip_tip);
        textTip.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    PermissionDialogListener listener;
    TextView textTv;

    /**
     * textTv is only set in onViewCreated, so call this after the view is created; before that the
     * field is null and this call throws.
     */
    public void setText(String text) {
        textTv.setText(text);
    }

    public interface PermissionDialogListener {
        void onCancel();

        void onOk();
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_vip;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int centerBackgroundId() {
        return R.drawable.bg_rect_white8;
    }

    @Override
    protected int centerMagrinDip() {
        return 96;
    }
}
