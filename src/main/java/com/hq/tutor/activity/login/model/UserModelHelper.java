package com.hq.tutor.activity.login.model;

import android.app.Activity;
import android.text.TextUtils;

import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack;

public class UserModelHelper {

    Activity mActivity;

    public UserModelHelper(Activity parent){
        mActivity = parent;
    }

    /**
     * With no stored Authorization it starts login and never calls back. Otherwise it refreshes
     * user info. On success back gets null, not the info. On failure the error is shown and back
     * gets it.
     */
    public void onRereshToken(CallBack back) {
        if(TextUtils.isEmpty(AppStatic.Authorization)) {
            AppModel.inVokeLogin(mActivity);
        }else {
            AppModel.onGetUserInfo(new CallBack() {
                @Override
                public void onSuc(Object o) {
                    back.onSuc(null);
                }

                @Override
                public void onFail(Throwable e) {
                    AppModel.showThrowable(e);
                    back.onFail(e);
                }
            });
        }
    }
}
