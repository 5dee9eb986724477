/*
 * Short toasts shown with the application context, plus a helper that chooses the message for an
 * ApiException.
 */
package com.hq.tutor.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.hq.tutor.App;
import com.hq.tutor.network.ApiException;

public class ToastUtil {

    public static void show(String text) {
        Toast toast = Toast.makeText(App.sApp, text, Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    public static void apiException(ApiException e) {
        // TextUtils.isEmpty treats null and "" alike, so the server's text is used only when it
        // has content; otherwise the exception's display message is shown.
        if (!TextUtils.isEmpty(e.serverResponseError)) {
            show(e.serverResponseError);
        } else {
            show(e.getDisplayMessage());
        }
    }
}
