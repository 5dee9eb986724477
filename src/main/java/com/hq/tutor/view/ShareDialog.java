/*
 * A bottom share sheet shows a poster of mShareData (rounded thumbnail, title, a time or duration
 * line and a QR code). It offers three actions: send to a WeChat chat, send to the WeChat
 * timeline, or save the poster to the gallery. Each send button first tells the OnShareListener
 * which scene was picked, then runs the share on ThreadPool and dismisses at once. The worker
 * therefore keeps reading mShareData and mListener after the dialog is gone. The share methods
 * download and shrink the thumbnail, send the request through PayUtil.initWX(), and post toasts
 * and the completion callback back to the UI thread.
 */
package com.hq.tutor.view;

import static com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
import static com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hq.tutor.App;
import com.hq.tutor.R;
import com.hq.tutor.common.PermissionUtil;
import com.hq.tutor.common.pay.PayUtil;
import com.hq.tutor.model.ShareData;
import com.hq.tutor.util.HandlerUtil;
import com.hq.tutor.util.ImageUtil;
import com.hq.tutor.util.ShareUtil;
import com.hq.tutor.util.ThreadPool;
import com.hq.tutor.util.TimeStringUtil;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.util.UiUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ShareDialog extends BaseDialog {

    /**
     * Edge length in pixels of the square thumbnail attached to a share message; the image is
     * stretched to 150x150, so a 300x200 source loses its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private OnShareListener mListener;
    /**
     * Set through onSetData; onViewCreated and both share paths read it without a null check, so
     * it must be set before the dialog's view is created.
     */
    private ShareData mShareData;

    // views
    FrameLayout mLayout;
    ImageView mEWMIv;
    TextView mSaveTv;
    View shareView;

    /**
     * The listener is called without a null check from every send button and share path, so it
     * must not be null.
     */
    public ShareDialog(OnShareListener listener) {
        mListener = listener;
    }

    public void onSetData(ShareData data) {
        mShareData = data;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shareView = view.findViewById(R.id.layout_share_img);
        mEWMIv = view.findViewById(R.id.iv_share_ewm);
        mLayout = view.findViewById(R.id.layout_share);

        view.findViewById(R.id.iv_share_cancel).setOnClickListener(v -> dismiss());
        // Order matters: the listener hears the scene before the background share starts, and
        // dismiss runs right away instead of waiting for the share result.
        view.findViewById(R.id.tv_share_wechat).setOnClickListener(v -> {
            mListener.onShareClick(WXSceneSession);
            // Runs off the main thread because the share methods open a network stream to fetch
            // the thumbnail.
            ThreadPool.getInstance().execute(() -> shareToWechat());
            dismiss();
        });
        view.findViewById(R.id.tv_share_friend).setOnClickListener(v -> {
            mListener.onShareClick(WXSceneTimeline);
            ThreadPool.getInstance().execute(() -> shareToFriend());
            dismiss();
        });
        mSaveTv = view.findViewById(R.id.tv_share_save);
        mSaveTv.setOnClickListener(v -> {
            // Both storage permissions must already be held to save directly; otherwise a tip
            // dialog is shown before any system request.
            if (PermissionUtil.checkPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//有权限
                //保存至本地相册
                ShareUtil.onSavePic(getActivity(),mLayout);
                ToastUtil.show("已保存至相册");
                dismiss();
            } else {//无权限
                // The tip dialog only explains; the system request is made from its onOK, and it
                // asks for write permission alone.
                PermissionTipDialog dialog = new PermissionTipDialog();
                dialog.setListener(new PermissionTipDialog.PermissionTipDialogListener() {
                    @Override
                    public void onOK() {
                        XXPermissions.with(getActivity())
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        //保存至本地相册
                                        ShareUtil.onSavePic(getActivity(),mLayout);
                                        ToastUtil.show("已保存至相册");
                                        dismiss();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        // A denial, whether once or permanent, still dismisses the
                                        // share dialog after the toast.
                                        ToastUtil.show("保存失败,请开启存储权限");
                                        dismiss();
                                    }
                                });
                    }
                });
                dialog.showDialog(dialog, getActivity().getSupportFragmentManager());
            }
        });

        ImageView iv = view.findViewById(R.id.iv_share_img);
        TextView titleTv = view.findViewById(R.id.tv_share_title);
        TextView timeTv = view.findViewById(R.id.tv_share_time);

        // Runs on the main thread as soon as the view exists, which fails if onSetData was never
        // called.
        Glide.with(getActivity())
                .load(mShareData.thumb)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .placeholder(R.drawable.icon_audio_class_image_default)
                .into(iv);
        titleTv.setText(mShareData.title);

        // Without a QR URL there is no poster to save, so both the save button and the poster
        // layout are hidden.
        if(!TextUtils.isEmpty(mShareData.qrUrl)){

            // A non-empty time selects the live style, where the QR code is generated locally from
            // qrUrl as a 96dp square bitmap.
            if(!TextUtils.isEmpty(mShareData.time)){//带时间的样式
                int qrSize =UiUtils.dip2px(getActivity(),96);
                timeTv.setText("直播时间："+mShareData.time);
                //生成二维码
                Bitmap qrImage = ImageUtil.createQRImage(mShareData.qrUrl, qrSize, qrSize, null);
                mEWMIv.setImageBitmap(qrImage);
            }else {
                // Otherwise qrUrl is treated as an image address and loaded by Glide, with the
                // duration shown in place of a time.
                timeTv.setText("时长："+ TimeStringUtil.getTime(mShareData.duration));
                Glide.with(getActivity())
                        .load(mShareData.qrUrl)
                        .placeholder(R.drawable.icon_audio_class_image_default)
                        .into(mEWMIv);

            }

        }else{

            mSaveTv.setVisibility(View.GONE);
            mLayout.setVisibility(View.GONE);

        }
    }

    private void shareToWechat() {
        // A type other than the two known ones sends nothing and fires no callback.
        if (mShareData.type == ShareData.TYPE_WEBPAGE) {
            shareWebpageObject(WXSceneSession);
        } else if (mShareData.type == ShareData.TYPE_MINI_PROGRAM) {
            shareMiniProgramObject();
        }
    }

    private void shareToFriend() {
        // Only the webpage type uses the timeline scene; the mini-program path always posts to the
        // chat scene.
        if (mShareData.type == ShareData.TYPE_WEBPAGE) {
            shareWebpageObject(WXSceneTimeline);
        } else if (mShareData.type == ShareData.TYPE_MINI_PROGRAM) {
            shareMiniProgramObject();
        }
    }

    /**
     * 分享网页
     */
    private void shareWebpageObject(int type) {
        // Runs on the worker thread, so the toast is posted to the UI thread; no completion
        // callback is sent in this case.
        if (!PayUtil.initWX().isWXAppInstalled()) {
            HandlerUtil.runOnUiThread(() -> ToastUtil.show("微信未安装，分享失败"));
            return;
        }
        try {
            WXWebpageObject object = new WXWebpageObject();
            object.webpageUrl = mShareData.url;
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = mShareData.title;
            msg.description = mShareData.description;
            // A null or malformed thumb throws here and lands in the catch, so the share is
            // abandoned with a failure toast and no callback.
            URL url = new URL(mShareData.thumb);
            Bitmap thumbBmp;
            try (InputStream in = url.openStream()) {
                // decodeStream yields null for data it cannot decode, which triggers the
                // launcher-icon fallback below.
                thumbBmp = BitmapFactory.decodeStream(in);
            }
            // The app's resources: the dialog may be dismissed, and detached, by now.
            if (thumbBmp == null) {
                thumbBmp = BitmapFactory.decodeResource(App.sApp.getResources(), R.mipmap.ic_launcher);
            }
            if (thumbBmp != null) {
                // Scales with filtering to exactly THUMB_SIZE square, ignoring the source's aspect
                // ratio.
                Bitmap bitmap = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);
                // createScaledBitmap returns the source itself when it already has the target size
                if (bitmap != thumbBmp) {
                    thumbBmp.recycle();
                }
                if (bitmap != null) {
                    // Encoded before recycling, since bmpToByteArray still needs the pixels.
                    msg.thumbData = bmpToByteArray(bitmap);
                    bitmap.recycle();
                }
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A fixed transaction tag, also used by the mini-program path.
            req.transaction = "webpage";
            req.message = msg;
            // type is the scene constant passed in, WXSceneSession or WXSceneTimeline.
            req.scene = type;
            PayUtil.initWX().sendReq(req);
            // Listeners get result 1 only once the request went out.
            HandlerUtil.runOnUiThread(() -> {
                mListener.onShareComplete(type, 1);
            });
        } catch (Exception e) {
            // Any failure here, including a network error while reading the thumbnail, ends with a
            // failure toast and no onShareComplete.
            e.printStackTrace();
            HandlerUtil.runOnUiThread(() -> ToastUtil.show("分享失败"));
        }
    }

    /**
     * 分享小程序
     */
    private void shareMiniProgramObject() {
        // Same install check and thumbnail handling as the webpage share; only the message object
        // and the scene differ.
        if (!PayUtil.initWX().isWXAppInstalled()) {
            HandlerUtil.runOnUiThread(() -> ToastUtil.show("微信未安装，分享失败"));
            return;
        }
        try {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = mShareData.url;
            miniProgramObj.miniprogramType = mShareData.miniprogramType;
            miniProgramObj.userName = mShareData.username;     // 小程序原始id
            miniProgramObj.path = mShareData.path;            //小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = mShareData.title;
            msg.description = mShareData.description;
            URL url = new URL(mShareData.thumb);
            Bitmap thumbBmp;
            try (InputStream in = url.openStream()) {
                thumbBmp = BitmapFactory.decodeStream(in);
            }
            // The app's resources: the dialog may be dismissed, and detached, by now.
            if (thumbBmp == null) {
                thumbBmp = BitmapFactory.decodeResource(App.sApp.getResources(), R.mipmap.ic_launcher);
            }
            if (thumbBmp != null) {
                Bitmap bitmap = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);
                // createScaledBitmap returns the source itself when it already has the target size
                if (bitmap != thumbBmp) {
                    thumbBmp.recycle();
                }
                if (bitmap != null) {
                    msg.thumbData = bmpToByteArray(bitmap);
                    bitmap.recycle();
                }
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            // The scene is fixed to chat, and the callback reports that same scene even when the
            // timeline button started the share.
            req.scene = WXSceneSession;
            PayUtil.initWX().sendReq(req);
            HandlerUtil.runOnUiThread(() -> {
                mListener.onShareComplete(WXSceneSession, 1);
            });
        } catch (Exception e) {
            e.printStackTrace();
            HandlerUtil.runOnUiThread(() -> ToastUtil.show("分享失败"));
        }
    }

    /**
     * Encodes as JPEG at quality 100, so any transparency is dropped and the byte count depends on
     * the image content.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out by
            // toByteArray.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_share;
    }

    @Override
    protected int gravity() {
        // This and bottomBackgroundId override BaseDialog to place the sheet at the bottom over a
        // transparent background resource.
        return Gravity.BOTTOM;
    }

    @Override
    protected int bottomBackgroundId() {
        return R.color.transparent;
    }

    /**
     * type is a scene constant; res is 1 in every call made here, and comes only after sendReq
     * returns.
     */
    public interface OnShareListener {

        void onShareClick(int type);

        void onShareComplete(int type, int res);
    }
}
