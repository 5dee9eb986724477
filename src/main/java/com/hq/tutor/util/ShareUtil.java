package com.hq.tutor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Saves a shown share card to the gallery.
 */
public class ShareUtil {

    /**
     * Draws the view as it is laid out now into a bitmap and saves that to the gallery. The caller
     * announces success itself, so only a failure is toasted here.
     */
    public static void onSavePic(FragmentActivity activity, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (!ImageUtil.saveImageToGallery(activity, bitmap)) {
            ToastUtil.show("保存失败");
        }
    }
}
