/*
 * A centred confirm dialog with cancel and OK buttons takes its message from the "text" argument
 * and reports the choice to an optional listener. Touching outside does not close it, so it closes
 * through the buttons, and either button dismisses first and then calls the listener.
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

public class VipDialog extends BaseDialog {

    VipDialogListener listener;

    TextView textTv;

    /**
     * Leaves the listener null, which both click handlers tolerate; the framework also uses a
     * no-arg constructor when it recreates the fragment.
     */
    public VipDialog() {
    }

    public VipDialog(VipDialogListener listener) {
        this.listener = listener;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_dialog_vip_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onCancel();
        });
        view.findViewById(R.id.tv_dialog_vip_ok).setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.onOk();
        });
        textTv = view.findViewById(R.id.tv_dialog_vip_text);
        // Without arguments the text view keeps its layout text; a missing "text" key passes null,
        // which empties it.
        if(getArguments() != null){
            String text = getArguments().getString("text");
            textTv.setText(text);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Blocks dismissal by touching outside the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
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
    protected int centerMagrinDip() {
        // Margin in dp for the centred layout, handed to BaseDialog through this override.
        return 96;
    }

    @Override
    protected int centerBackgroundId() {
        return R.drawable.bg_rect_white8;
    }

    public interface VipDialogListener {
        void onCancel();
        void onOk();
    }
}
