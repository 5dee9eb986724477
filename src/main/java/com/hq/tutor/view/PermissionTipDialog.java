/*
 * Shows a centred title and text with cancel and OK buttons, using the dialog_permissioncheck
 * layout. Cancel only closes the dialog. OK first calls the listener set through setListener, if
 * there is one, and then closes the dialog. The title and text are filled by setText, which writes
 * to the views found in onViewCreated.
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

public class PermissionTipDialog extends BaseDialog {

    // 控件
    TextView titleTv;
    TextView textTv;
    // 数据
    PermissionTipDialogListener mListener;

    public PermissionTipDialog() {
        super();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTv = view.findViewById(R.id.permissionCheck_title);
        textTv = view.findViewById(R.id.permissionCheck_text);
        // Cancel gives the listener no callback.
        view.findViewById(R.id.permissionCheck_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );

        view.findViewById(R.id.permissionCheck_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener runs before dismiss, the reverse of PermissionDialog; with
                        // no listener set, OK just closes the dialog.
                        if (null != mListener) {
                            mListener.onOK();
                        }
                        dismiss();
                    }
                }
        );
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Both TextViews are found in onViewCreated, so call this only after the view exists; before
     * that they are null and this call throws.
     */
    public void setText(String title, String text) {
        titleTv.setText(title);
        textTv.setText(text);
    }

    /**
     * Can be called at any time before OK is pressed, because the click handler reads the field
     * only when it runs.
     */
    public void setListener(PermissionTipDialogListener listener) {
        mListener = listener;
    }

    public interface PermissionTipDialogListener {
        void onOK();
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_permissioncheck;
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
        // Returns 32, where PermissionDialog returns 96.
        return 32;
    }
}
