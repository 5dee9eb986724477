/*
 * Small UI helpers for hiding the soft keyboard, converting dp to pixels and reading the screen
 * width once.
 */
package com.hq.tutor.util;

import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.hq.tutor.App;

public class UiUtils {
    public static void hideKeyboard(Context context, IBinder binder) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The binder is the window token of the window that holds focus; flags 0 hides the
        // keyboard unconditionally.
        manager.hideSoftInputFromWindow(binder, 0);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.0, so the result is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private static int sScreenWidth = 0;

    public static int getScreenWidth() {
        // 0 means not read yet; the width from the first call is reused afterwards, so a later
        // rotation is not picked up.
        if (sScreenWidth == 0) {
            WindowManager manager = (WindowManager) App.sApp.getSystemService(Context.WINDOW_SERVICE);
            sScreenWidth = manager.getDefaultDisplay().getWidth();
        }
        return sScreenWidth;
    }
}
