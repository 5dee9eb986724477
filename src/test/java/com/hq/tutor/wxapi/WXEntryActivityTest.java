/*
 * Plays WeChat's reply to a login request into WXEntryActivity and follows the app from there,
 * with the test server answering. answerFromWeChat sends the reply through the SDK's own channel
 * and opens the activity that the send started. The results show that the server maps each auth
 * code to an account: "wxc-1001" to one already bound, and "wxc-new" to an open id with no account
 * yet.
 */
package com.hq.tutor.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.hq.tutor.R;
import com.hq.tutor.activity.login.BindPhoneActivity;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.common.auth.AuthUtil;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private StandInServer mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset();
        // As the one-tap page's WeChat button sets it before asking WeChat.
        AuthUtil.isCheckWX = true;
    }

    /** WeChat's answer to the auth request: a SendAuth response sent over the SDK's channel. */
    private static WXEntryActivity answerFromWeChat(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // MMessageActV2.send starts the target activity with this bundle; under Robolectric that
        // start is only recorded, so nextStarted picks up its intent and open builds the activity
        // with it.
        MMessageActV2.send(app, args);
        return Screens.open(Screens.nextStarted("WeChat's answer"));
    }

    @Test
    public void boundAccountLogsIn() {
        // The entry activity is already finishing right after it is opened. The login shows up as
        // a MainActivity start and as user 1001 in CurrentUserInfo.
        assertTrue(answerFromWeChat("wxc-1001").isFinishing());
        Intent main = Screens.nextStarted("main screen");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1001", CurrentUserInfo.get().userId);
    }

    @Test
    public void unboundAccountBindsAPhoneThenLogsIn() {
        answerFromWeChat("wxc-new");
        Intent bindIntent = Screens.nextStarted("bind phone");
        assertEquals("wx-open-new", bindIntent.getStringExtra("openId"));
        BindPhoneActivity bind = Screens.open(bindIntent);
        ((EditText) bind.findViewById(R.id.edt_bindPhone_phone)).setText("13800000009");
        bind.findViewById(R.id.tv_bindPhone_getCode).performClick();
        // Waits until the server has written a codes object into its data, then reads the code
        // stored under sms-register:13800000009.
        Screens.waitFor("code", () -> mServer.data.has("codes"));
        ((EditText) bind.findViewById(R.id.edt_bindPhone_code)).setText(mServer.data.getAsJsonObject("codes").get("sms-register:13800000009").getAsString());
        ((EditText) bind.findViewById(R.id.edt_bindPhone_password)).setText("abc123");
        bind.findViewById(R.id.tv_bindPhone_ok).performClick();

        Intent main = Screens.nextStarted("main screen");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("13800000009", CurrentUserInfo.get().phone);
        // The server's user record for the new phone must carry the open id from WeChat, which
        // checks the binding on the server side.
        assertEquals("wx-open-new", mServer.find("users", "phone", "13800000009").get("wxOpenid").getAsString());
    }
}
