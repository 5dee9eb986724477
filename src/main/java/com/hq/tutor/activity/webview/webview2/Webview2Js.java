/*
 * A JS bridge whose @JavascriptInterface methods let a page start a payment, finish login and
 * registration flows, open other screens, save a base64 image, place a call, share, and open
 * another web view, all through the host AppCompatActivity. Bridge calls arrive off the UI thread,
 * so some methods post their work with runOnUiThread. onSaveImg either decodes and saves at once
 * when storage permissions are held, or shows a tip dialog first and requests the permissions
 * through PermissionX. The share dialog is created once and then reused.
 */
package com.hq.tutor.activity.webview.webview2;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.hq.tutor.activity.login.LoginActivity;
import com.hq.tutor.activity.login.RegisterInputStep1Activity;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.PermissionUtil;
import com.hq.tutor.common.pay.PayUtil;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.model.Album;
import com.hq.tutor.model.ShareData;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.util.ImageUtil;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.PermissionTipDialog;
import com.hq.tutor.view.ShareDialog;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class Webview2Js {
    /**
     * Host activity, used to start screens, post work to the UI thread and reach the fragment
     * manager for dialogs.
     */
    AppCompatActivity context;

    CompositeDisposable disposable;
    JSCallBack mCallBack;

    public Webview2Js(AppCompatActivity context, JSCallBack callBack) {
        this.context = context;
        mCallBack = callBack;
    }

    @JavascriptInterface
    public void onPay(String pro_code, String pro_spec_id) {
        // Posted to the UI thread because the payment dialog is shown from a bridge call.
        context.runOnUiThread(() -> PayUtil.onShowPayDialog(context, pro_code, pro_spec_id));
    }

    @JavascriptInterface
    public void changePasswordSucess() {
        AppModel.inVokeLogin(context);
        context.finish();
    }

    @JavascriptInterface
    public void onImproveUserInfo() {
        Intent intent = new Intent(context, RegisterInputStep1Activity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void onRegisterSuc(final String phone, final String password) {
        // JSBridge注册的函数运行在JS线程，而不是UI线程
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both values are stored before the jump, so they are already in PrefMMKV when
                // LoginActivity starts.
                PrefMMKV.get().putString("user_phone", phone);
                PrefMMKV.get().putString("user_input_password", password);
                LoginActivity.jumpFillPhoneAndPassword(context);
                context.finish();
            }
        });
    }

    @JavascriptInterface
    public void onBackMian() {
        // Finishing the host means Back from MainActivity does not return to this page.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        context.finish();
    }

    // 跳转到会员中心页
    @JavascriptInterface
    public void onVipOpen() {
        AppModel.onVipOpen(context);
    }

    @JavascriptInterface
    public void onSaveImg(String base64) {
        // A null or empty string returns with no toast.
        if (TextUtils.isEmpty(base64)) {
            return;
        }

        // Both storage permissions must already be granted to decode right away; otherwise the tip
        // dialog path runs.
        if (PermissionUtil.checkPermissions(context
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Observable.create(new ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                    // Expects a data-URL form "prefix,payload" and decodes only the part after the
                    // first comma, so "data:image/png;base64,AAAA" yields "AAAA". A string with no
                    // comma throws here, and an undecodable image makes onNext receive null, which
                    // RxJava 2 turns into an error; both cases end in the failure toast.
                    byte[] bytes = Base64.decode(base64.split(",")[1], Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    emitter.onNext(bitmap);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    ToastUtil.show(ImageUtil.saveImageToGallery(context, bitmap) ? "保存成功" : "保存失败");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    ToastUtil.show("保存失败");
                }
            });
        } else {
            // The permission request starts only from the dialog's onOK.
            PermissionTipDialog permissionTipDialog = new PermissionTipDialog();
            permissionTipDialog.setListener(new PermissionTipDialog.PermissionTipDialogListener() {
                @Override
                public void onOK() {

                    PermissionX.init(context).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            // allGranted needs both permissions; a partial grant shows the
                            // storage-permission toast. This decode-and-save chain repeats the one
                            // above, so any change must be made to both.
                            if (allGranted) {
                                Observable.create(new ObservableOnSubscribe<Bitmap>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                                        byte[] bytes = Base64.decode(base64.split(",")[1], Base64.DEFAULT);
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                        emitter.onNext(bitmap);
                                    }
                                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Bitmap>() {
                                    @Override
                                    public void accept(Bitmap bitmap) {
                                        ToastUtil.show(ImageUtil.saveImageToGallery(context, bitmap) ? "保存成功" : "保存失败");
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        ToastUtil.show("保存失败");
                                    }
                                });

                            } else {
                                ToastUtil.show("保存图片需要开启手机存储权限");
                            }
                        }
                    });
                }
            });
            permissionTipDialog.showDialog(permissionTipDialog, context.getSupportFragmentManager());
        }
    }

    @JavascriptInterface
    public void onCall(final String phone) {
        AppModel.callPhone(context, phone);
    }


    @JavascriptInterface
    public void requestPermission() {
    }

    /**
     * Built on the first share and then reused, so later calls only replace its data. Its listener
     * methods are empty, so clicks and completion are not reported back to the page.
     */
    ShareDialog shareDialog;

    @JavascriptInterface
    public void onShare(final String data) {

        // Null or empty data is ignored; malformed JSON makes fromJson throw.
        if (!TextUtils.isEmpty(data)) {
            ShareData shareData = new Gson().fromJson(data, ShareData.class);

            if (shareDialog == null) {
                shareDialog = new ShareDialog(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShareClick(int type) {

                    }

                    @Override
                    public void onShareComplete(int flag, int type) {

                    }
                });
            }
                shareDialog.onSetData(shareData);
                shareDialog.showDialog(shareDialog, context.getSupportFragmentManager());

        }

    }

    @JavascriptInterface
    public void goLessonDetails(String data) {
        // There is no empty check here, but Gson returns null for null or empty input, and the
        // null check below catches that.
        Album album = new Gson().fromJson(data, Album.class);
        if (album != null) {
            JumpHandler.jumpToAlbum(context, album.type, album.id, -1);
        }
    }

    @JavascriptInterface
    public void inVokeWebView(String url, String title) {
        // The URL passes through AppStatic.getNewH5Url, and the last argument is always true.
        WebView2Activity.inVoke(context, AppStatic.getNewH5Url(url), title, true);
    }

    /**
     * Single no-argument callback supplied at construction and kept in mCallBack.
     */
    public interface JSCallBack {
        void onCallBack();
    }
}
