/*
 * Activity that receives the WeChat SDK's results through its intents. onCreate and onNewIntent
 * pass each intent to IWXAPI.handleIntent, which calls back onReq or onResp on this object. For a
 * successful auth response with AuthUtil.isCheckWX set, the flag is cleared and the returned code
 * is posted to the server's WeChat check. The reply either stores a token, loads the user info and
 * opens the main screen, or opens phone binding with the returned openid. The activity finishes on
 * every auth response, while the network callbacks run later.
 */
package com.hq.tutor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.hq.tutor.activity.login.BindPhoneActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.common.auth.AuthUtil;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        try {
			Intent intent = getIntent();
			// handleIntent parses the SDK data in the intent and dispatches to onReq or onResp on
			// this activity.
			api.handleIntent(intent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Stores the new intent so that later getIntent calls return it instead of the one
            // that launched the activity.
            setIntent(intent);
            api.handleIntent(intent, this);
    }
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("jjj","xx====="+resp.errCode+resp.getType()+resp.errStr);
		// Only auth responses are handled; other response types neither act nor finish the
		// activity.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				String code = ((SendAuth.Resp) resp).code;
				// The flag is cleared before the request, so a second success while it is unset
				// sends no request.
				if (AuthUtil.isCheckWX){
				    AuthUtil.isCheckWX =false;
				    checkWX(code);
                }
				// Finishes at once; the request's callbacks still fire afterwards and use this
				// activity as their context.
				finish();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
				// Denial has its own message; every other error code falls through to the
				// cancelled toast below.
				Toast.makeText(this, "您已拒绝授权", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, "已取消", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
    private void checkWX(String code) {
        // Request body with the code from WeChat and fixed values for client type, parent user
        // type, login type and auto-login.
        JsonObject object = new JsonObject();
        object.addProperty("wx_code", code);
        object.addProperty("client_type", "app");
        object.addProperty("login_user_type", "parent");
        object.addProperty("login_type", "wx_app_auth");
        object.addProperty("is_auto_login", "1");
        RetrofitServiceManager
                .getInstance()
                .create(UserService.class)
                .onWXCheck(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(data -> {
                    if (data.login_info != null && data.login_info.tokenRoles != null) {// 微信登录成功，且已绑定过手机号码，直接进入首页
                        // The token is taken from the parents role, and the main screen opens only
                        // after the user info has loaded.
                        AppModel.refreshToken(data.login_info.tokenRoles.parents.token);
                        AppModel.onGetUserInfo(new CallBack() {
                            @Override
                            public void onSuc(Object data) {
                                AppModel.inVokeMain(WXEntryActivity.this);
                                AuthUtil.finishOnekeyLogin();
                            }

                            @Override
                            public void onFail(Throwable e) {
                                AppModel.showThrowable(e);
                            }
                        });
                    } else if (data.user_exist_info != null && !TextUtils.isEmpty(data.user_exist_info.openid)) {// 微信登录成功，但没绑定手机号码，跳转绑定手机号码页面
                        // Because this is a lambda rather than an anonymous class, this here is
                        // the WXEntryActivity.
                        BindPhoneActivity.inVoke(this, data.user_exist_info.openid);
                    } else {
                        ToastUtil.show("数据返回错误，请重试");
                    }
                }, AppModel::showThrowable);
    }
}
