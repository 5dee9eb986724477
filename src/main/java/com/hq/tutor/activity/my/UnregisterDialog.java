/*
 * Shows a cancellable, centred dialog that calls unregisterUser for the current user as soon as
 * its views exist. If the reply has a non-empty qrCode, Glide loads that address as a bitmap into
 * the image view, keeps the bitmap and enables the OK button. OK saves the bitmap to the gallery
 * when both storage permissions are already held. Otherwise a tip dialog leads to checkPermission,
 * which asks for them through PermissionX. The pending request is disposed in onDestroyView.
 */
package com.hq.tutor.activity.my;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.PermissionUtil;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ImageUtil;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.BaseDialog;
import com.hq.tutor.view.PermissionTipDialog;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 注销账号弹框
 */
public class UnregisterDialog extends BaseDialog {

    ImageView mImageViewQrCode;
    TextView mTextViewOK;
    private Disposable mDisposable;

    /**
     * Set only in onResourceReady, so it stays null until the QR image has loaded; both save paths
     * do nothing while it is null.
     */
    Bitmap mImageBitmap;

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_unregister;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageViewQrCode = view.findViewById(R.id.imageview_qrcode);
        mTextViewOK = view.findViewById(R.id.textview_ok);
        // Kept disabled until the QR bitmap arrives, so a tap cannot try to save before there is
        // an image.
        mTextViewOK.setEnabled(false);
        mTextViewOK.setOnClickListener(v -> {
            if (PermissionUtil.checkPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A null bitmap gives no toast at all, not even the failure one.
                if (mImageBitmap != null) {
                    if (ImageUtil.saveImageToGallery(getActivity(), mImageBitmap)) {
                        ToastUtil.show("已成功保存至相册");
                    } else {
                        ToastUtil.show("保存失败");
                    }
                }
            } else {
                // Without the permissions, the tip dialog explains first, and only its onOK goes
                // on to the system request in checkPermission.
                PermissionTipDialog permissionTipDialog = new PermissionTipDialog();
                permissionTipDialog.setListener(new PermissionTipDialog.PermissionTipDialogListener() {
                    @Override
                    public void onOK() {
                        checkPermission();
                    }
                });
                permissionTipDialog.showDialog(permissionTipDialog, getActivity().getSupportFragmentManager());
            }
        });
        view.findViewById(R.id.textview_cancel).setOnClickListener(v -> {
            this.dismiss();
        });
        // The body carries only userId; the token goes as its own argument to unregisterUser.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", CurrentUserInfo.get().userId);
        // Kept in mDisposable so onDestroyView can cancel it; any error goes to
        // AppModel.showThrowable and leaves the button disabled.
        mDisposable = RetrofitServiceManager.getInstance().create(UserService.class).unregisterUser(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(data -> {
                    // A null or empty qrCode leaves the image blank and the OK button disabled.
                    if (!TextUtils.isEmpty(data.qrCode)) {
                        Glide.with(getActivity()).asBitmap().load(data.qrCode)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        mImageViewQrCode.setImageBitmap(resource);
                                        mImageBitmap = resource;
                                        mTextViewOK.setEnabled(true);
                                    }
                                });
                    }
                }, throwable -> AppModel.showThrowable(throwable));
        // Lets back or an outside tap close the dialog as well as the cancel button.
        setCancelable(true);
    }

    /**
     * Requests both storage permissions through PermissionX. When all are granted it saves as the
     * click path does and then dismisses the dialog, whatever the save result. When any is denied
     * it shows a toast and leaves the dialog open.
     */
    void checkPermission() {
        PermissionX.init(getActivity()).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                if (allGranted) {
                    if (mImageBitmap != null) {
                        if (ImageUtil.saveImageToGallery(getActivity(), mImageBitmap)) {
                            ToastUtil.show("已成功保存至相册");
                        } else {
                            ToastUtil.show("保存失败");
                        }
                    }
                    UnregisterDialog.this.dismiss();
                } else {
                    ToastUtil.show("保存图片需要开启手机存储权限");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops the unregister reply from reaching views that no longer exist; the field
        // is nulled so a second call does nothing.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }
}
