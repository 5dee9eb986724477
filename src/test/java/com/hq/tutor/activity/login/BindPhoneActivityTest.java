package com.hq.tutor.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    private StandInServer mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset();
    }

    /** The SMS login screen as the one-tap page's phone button opens it. */
    private BindPhoneActivity openSmsLogin() {
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Passing an empty string opens the screen in SMS login form, so the password field stays
        // hidden.
        BindPhoneActivity.inVoke(host, "");
        return Screens.open(Screens.nextStarted("sms login"));
    }

    private static void typePhoneAndAskForCode(BindPhoneActivity sms, String phone) {
        ((EditText) sms.findViewById(R.id.edt_bindPhone_phone)).setText(phone);
        sms.findViewById(R.id.tv_bindPhone_getCode).performClick();
    }

    private static String codeLabel(BindPhoneActivity sms) {
        return ((TextView) sms.findViewById(R.id.tv_bindPhone_getCode)).getText().toString();
    }

    @Test
    public void codeIsSentCountedDownAndLogsIn() {
        BindPhoneActivity sms = openSmsLogin();
        assertEquals(View.GONE, sms.findViewById(R.id.edt_bindPhone_password).getVisibility());

        typePhoneAndAskForCode(sms, "13800000001");
        Screens.waitFor("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sms.findViewById(R.id.tv_bindPhone_getCode).isEnabled());
        // Three seconds after sending, the label reads 57s: the countdown starts at 60 and drops
        // once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("57s", codeLabel(sms));

        // The server files each code under its purpose and the phone, here sms-login:13800000001.
        String code = mServer.data.getAsJsonObject("codes").get("sms-login:13800000001").getAsString();
        ((EditText) sms.findViewById(R.id.edt_bindPhone_code)).setText(code);
        // Login turns on as soon as a code is filled in.
        assertTrue(sms.findViewById(R.id.tv_bindPhone_ok).isEnabled());
        sms.findViewById(R.id.tv_bindPhone_ok).performClick();
        Intent main = Screens.nextStarted("main screen");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1001", CurrentUserInfo.get().userId);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void phoneMustHaveElevenCharactersAndAFailedSendResetsTheCountdown() {
        BindPhoneActivity sms = openSmsLogin();
        // Ten and twelve characters are both refused locally with the same toast, and the button
        // stays enabled because no request was made.
        typePhoneAndAskForCode(sms, "1380000000");
        assertEquals("手机号为空或者格式错误", ShadowToast.getTextOfLatestToast());
        typePhoneAndAskForCode(sms, "138000000012");
        assertEquals("手机号为空或者格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(sms.findViewById(R.id.tv_bindPhone_getCode).isEnabled());

        // Eleven characters pass here; the server refuses a phone with no account.
        typePhoneAndAskForCode(sms, "13900000009");
        // The button goes off as soon as the request is sent, before the server has answered.
        assertFalse(sms.findViewById(R.id.tv_bindPhone_getCode).isEnabled());
        Screens.waitFor("refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // Had the countdown kept going, five seconds on it would read 55s; instead the refusal
        // puts back the placeholder label and turns the button on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("获取验证码", codeLabel(sms));
        assertTrue(sms.findViewById(R.id.tv_bindPhone_getCode).isEnabled());
    }
}
