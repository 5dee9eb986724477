/*
 * Starts process-wide services when the app launches and keeps the Application in a static field
 * for code that has no Context. Preferences are initialized first because the flag read next comes
 * from them.
 */
package com.hq.tutor;

import android.app.Application;

import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.pay.PayUtil;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.util.ActivityContext;
import com.hq.tutor.util.HandlerUtil;
import com.hq.tutor.util.ImageCompress;
import com.hq.tutor.util.ThreadPool;

public class App extends Application {
    public static Application sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        PrefMMKV.init(this);
        // Defaults to false, so initUM is skipped until the stored start_agree flag is set to
        // true.
        if (PrefMMKV.get().getBoolean("start_agree", false)) {
            AppModel.initUM(this);
        }
        ThreadPool.getInstance();
        ImageCompress.get().clearCacheImages();
        HandlerUtil.init();
        registerActivityLifecycleCallbacks(ActivityContext.getInstance());
        HQLog.log("App:onCreate:out");
        PayUtil.initWX();
    }
}
