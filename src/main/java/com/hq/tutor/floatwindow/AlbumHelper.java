/*
 * Keeps one lazily created floating window built from a FloatWindowModel's view, and forwards
 * player, info and duration updates to that model.
 */
package com.hq.tutor.floatwindow;

import android.view.Gravity;

import com.hjq.xtoast.XToast;
import com.hq.tutor.App;
import com.hq.tutor.player.MediaPlayer;

public class AlbumHelper {
    private static AlbumHelper helper;

    public static AlbumHelper getInstance() {
        if (helper == null) {
            helper = new AlbumHelper();
        }
        return helper;
    }

    FloatWindowModel model;
    private XToast xToast;

    /**
     * Builds the model and window only once; the view sits at the bottom, offset by 150, and can
     * be dragged. Until this runs, every other method does nothing.
     */
    public void initFloatWindow() {
        if (xToast == null) {
            model = new FloatWindowModel();
            xToast = new XToast<>(App.sApp)
                    .setContentView(model.getView())
                    .setYOffset(150)
                    .setGravity(Gravity.BOTTOM)
                    .setDraggable();

        }
    }

    public void onShow() {
        if (xToast != null && !xToast.isShowing()) {
            xToast.show();
        }
    }

    public void onChangePlayerState(MediaPlayer mediaPlayer) {
        if (xToast != null) {
            model.onChangePlayerState(mediaPlayer);
        }
    }

    public void setWindowInfo(FloatWindowInfo info) {
        if (xToast != null) {
            model.setWindowInfo(info);
        }
    }

    public void setDuration(String duration) {
        if (xToast != null) {
            model.setDuration(duration);
        }
    }

    /**
     * Keeps xToast and model, so a later initFloatWindow does not rebuild them.
     */
    public void onCancel() {
        if (xToast != null) {
            xToast.cancel();
        }
    }
}
