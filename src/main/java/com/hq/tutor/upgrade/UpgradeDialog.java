/*
 * Dialog that shows upgrade text and, on OK, downloads the APK and passes it to installation, with
 * a progress bar in place of the buttons. OK first checks storage permissions. If they are
 * missing, it shows a PermissionTipDialog whose confirmation leads to a PermissionX request, and
 * both routes end in upgrade(). Download callbacks are posted to the UI thread through HandlerUtil
 * before they touch any views. Cancel is offered only for non-compulsory upgrades, and the dialog
 * is marked not cancelable.
 */
package com.hq.tutor.upgrade;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hq.tutor.App;
import com.hq.tutor.R;
import com.hq.tutor.common.PermissionUtil;
import com.hq.tutor.network.filedownload.FileDownloader;
import com.hq.tutor.util.FileUtils;
import com.hq.tutor.util.HandlerUtil;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.BaseDialog;
import com.hq.tutor.view.PermissionTipDialog;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

public class UpgradeDialog extends BaseDialog {

    public interface ClickListener {
        void onClickCancel();
        void onClickOK();
    }

    /**
     * When true, the cancel button and its spacer are hidden, so OK is the only way to act on the
     * dialog.
     */
    private boolean mCompulsory;
    private String mDownloadUrl;
    private String mVersionName;
    private String mText;
    private ProgressBar mProgressBar;
    private ViewGroup mProgressLayout;
    private TextView mTextViewProgress;
    private ViewGroup mButtonLayout;
    private TextView mTextViewCancel;
    private TextView mTextViewOK;
    private TextView mTextViewDesc;

    private ClickListener mListener;

    /**
     * The text is kept so it can be shown again after a successful download. The version name
     * becomes the APK file name.
     */
    public UpgradeDialog(String text, String downloadUrl, String versionName, boolean compulsory, ClickListener clickListener) {
        mText = text;
        mDownloadUrl = downloadUrl;
        mVersionName = versionName;
        mCompulsory = compulsory;
        mListener = clickListener;
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_upgrade;
    }

    @Override
    protected int gravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        mProgressBar = root.findViewById(R.id.progressbar);
        mProgressLayout = root.findViewById(R.id.layout_progress);
        mTextViewProgress = root.findViewById(R.id.textview_progress);

        mButtonLayout = root.findViewById(R.id.layout_button);
        mTextViewCancel = root.findViewById(R.id.textview_cancel);
        mTextViewOK = root.findViewById(R.id.textview_ok);
        mTextViewDesc = root.findViewById(R.id.textview_desc);
        View spaceView = root.findViewById(R.id.view_space);

        mTextViewDesc.setText(mText);

        // Hiding the spacer together with the cancel button lets OK stand alone in the button row.
        if (mCompulsory) {
            mTextViewCancel.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
        } else {
            mTextViewCancel.setOnClickListener(v -> {
                // The dialog dismisses itself before it tells the listener, so the listener runs
                // with the dialog already closed.
                dismiss();
                mListener.onClickCancel();
            });
        }

        mTextViewOK.setOnClickListener(v -> {
            // With both storage permissions already granted, the download starts at once and no
            // tip dialog is shown.
            if(PermissionUtil.checkPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                upgrade();
            } else {
                PermissionTipDialog dialog = new PermissionTipDialog();
                dialog.setListener(new PermissionTipDialog.PermissionTipDialogListener() {
                    @Override
                    public void onOK() {
                        checkPermission();
                    }
                });
                // The tip dialog is shown from the host activity's fragment manager, on top of
                // this dialog. Its OK leads to the runtime permission request.
                dialog.showDialog(dialog, getActivity().getSupportFragmentManager());
            }
        });
        setCancelable(false);
    }

    /**
     * Package-private and reached from the tip dialog's onOK. PermissionX is initialised with this
     * fragment, so the result comes back to it.
     */
    final void checkPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            upgrade();
                        } else {
                            // When permission is denied, the buttons stay visible, so the user can
                            // press OK and try again.
                            ToastUtil.show("下载应用需要开启手机存储权限");
                        }
                    }
                });
    }

    private void upgrade() {
        mProgressLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button row's space, so the progress layout takes
        // its place without the dialog resizing.
        mButtonLayout.setVisibility(View.INVISIBLE);
        mProgressBar.setProgress(0);
        mTextViewProgress.setText("0%");
        mTextViewDesc.setText("正在下载安装包...");
        FileDownloader downloader = new FileDownloader();
        // The file is named after the version; for example, "1.10.0" gives "1.10.0.apk".
        downloader.downloadFile(mDownloadUrl, mVersionName + ".apk", new FileDownloader.DownloadListener() {
            @Override
            public void onFailed() {
                Log.d("UpgradeDialog", "onFailed");
                HandlerUtil.runOnUiThread(() -> {
                    // The buttons come back on failure, so the user can retry with OK or cancel if
                    // cancel is offered.
                    mButtonLayout.setVisibility(View.VISIBLE);
                    mProgressLayout.setVisibility(View.INVISIBLE);
                    mTextViewDesc.setText("安装包下载失败");
                });
            }

            @Override
            public void onSuccess(String path) {
                Log.d("UpgradeDialog", "onSuccess:" + path);
                HandlerUtil.runOnUiThread(() -> {
                    mButtonLayout.setVisibility(View.VISIBLE);
                    mProgressLayout.setVisibility(View.INVISIBLE);
                    mTextViewDesc.setText(mText);
                    // The original text is restored before installation starts, in case the dialog
                    // is still visible when the user returns.
                    FileUtils.installApk(App.sApp, path);
                });
            }

            @Override
            public void onProgress(long currentLength, long totalLength, boolean done) {
                HandlerUtil.runOnUiThread(() -> {
                    // An unknown or zero total length leaves the bar unchanged and avoids a
                    // division by zero.
                    if (totalLength > 0) {
                        // Multiplying before dividing, in long, keeps small fractions from
                        // truncating. For example, 512 of 2048 bytes gives 51200 / 2048 = 25%.
                        int progress = (int) (currentLength * 100 / totalLength);
                        mProgressBar.setProgress(progress);
                        mTextViewProgress.setText(progress + "%");
                    }
                });
            }
        });
    }
}
