package com.hq.tutor.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.my.ModifyPasswordActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterInputPasswordActivityTest {
    /**
     * Kept so the test can read the captcha the server issues for the phone step.
     */
    private StandInServer mServer;
    /**
     * Set by the user info callback; setUp waits on it, so every test starts with user info
     * loaded.
     */
    private boolean mLoggedIn;

    @Before
    public void setUp() {
        mServer = StandIn.reset();
        AppStatic.Authorization = "tk-seed-1001";
        // User info for token 1001 is what prefills the phone step with 13800000001.
        AppModel.onGetUserInfo(new CallBack() {
            public void onSuc(Object data) { mLoggedIn = true; }
            public void onFail(Throwable throwable) { }
        });
        Screens.waitFor("user info", () -> mLoggedIn);
    }

    /** Modify password, its forget-password link, the phone and captcha step, then Next. */
    private RegisterInputPasswordActivity openNewPasswordStep() {
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        modify.findViewById(R.id.textview_forget_password).performClick();
        RegisterInputPhoneActivity phone = Screens.open(Screens.nextStarted("phone step"));
        assertEquals("13800000001", ((EditText) phone.findViewById(R.id.edittext_phone)).getText().toString());
        phone.findViewById(R.id.textview_code).performClick();
        // The codes object appears only once the server has issued a captcha, so its presence
        // shows the request has been answered.
        Screens.waitFor("captcha", () -> mServer.data.has("codes"));
        ((EditText) phone.findViewById(R.id.edittext_code)).setText(mServer.data.getAsJsonObject("codes").get("captcha-1:13800000001").getAsString());
        phone.findViewById(R.id.textview_next).performClick();
        return Screens.open(Screens.nextStarted("password step"));
    }

    private static void confirm(RegisterInputPasswordActivity step, String password, String again) {
        ((EditText) step.findViewById(R.id.edittext_password)).setText(password);
        ((EditText) step.findViewById(R.id.edittext_confirm_password)).setText(again);
        step.findViewById(R.id.textview_confirm).performClick();
    }

    @Test
    public void forgotPasswordResetsThenTheNewPasswordLogsIn() {
        RegisterInputPasswordActivity step = openNewPasswordStep();
        assertEquals("请设置新密码", ((TextView) step.findViewById(R.id.textview_inputpassword)).getText().toString());
        // A mismatch is reported before the length, and a five-character pair then gets the format
        // toast.
        confirm(step, "abc123", "abc124");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        confirm(step, "abc12", "abc12");
        assertEquals("密码必须是6位数字和字母的组合", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.started());

        // A valid pair goes straight on to the login screen, and logging in with abc123 reaches
        // main, so the reset took effect on the server.
        confirm(step, "abc123", "abc123");
        LoginActivity login = Screens.open(Screens.nextStarted("login screen"));
        login.findViewById(R.id.checkbox_agreement).performClick();
        ((EditText) login.findViewById(R.id.edittext_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edittext_password)).setText("abc123");
        login.findViewById(R.id.textview_login).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted("main screen").getComponent().getClassName());
    }

    @Test
    public void newPasswordIsExactlySixLettersOrDigits() {
        RegisterInputPasswordActivity step = openNewPasswordStep();
        // Seven characters, a symbol and a space are each refused; the toast is reset every round,
        // so each assertion sees the toast that round raised.
        for (String refused : new String[]{"abc1234", "abc12!", "abc 12"}) {
            ShadowToast.reset();
            confirm(step, refused, refused);
            assertEquals(refused, "密码必须是6位数字和字母的组合", ShadowToast.getTextOfLatestToast());
        }
        assertNull(Screens.started());
        // Letters alone pass: the rule asks for six of them, not for a mix.
        confirm(step, "abcdef", "abcdef");
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted("login screen").getComponent().getClassName());
    }
}
