/*
 * Wraps one StartActivityForResult launcher registered with the activity, plus a single callback
 * that can be swapped. The constructor registers the launcher, setResultCallback replaces the
 * callback, and launch starts an intent. Each result goes to whichever callback is set at the
 * moment the result arrives.
 */
package com.hq.tutor.activity.webview.js;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

public class JsActivityResultLauncher {

    private ActivityResultLauncher<Intent> mActivityLauncher;
    private JsActivityResultCallback mCallback;

    public JsActivityResultLauncher(FragmentActivity activity) {
        // Registration happens in the constructor, so an instance must be built before its
        // activity reaches STARTED.
        mActivityLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // With no callback set, the result is dropped.
                if (mCallback != null) {
                    mCallback.onResult(result);
                }
            }
        });
    }

    /**
     * Returns this so a call can chain, as in setResultCallback(cb).launch(intent). It replaces
     * any earlier callback, so only the last one set receives results.
     */
    public JsActivityResultLauncher setResultCallback(JsActivityResultCallback callback) {
        mCallback = callback;
        return this;
    }

    public void launch(Intent intent) {
        mActivityLauncher.launch(intent);
    }
}
