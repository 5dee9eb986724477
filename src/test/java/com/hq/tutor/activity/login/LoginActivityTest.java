/*
 * Tests the password login screen, reached from a launch with no stored token. A correct phone and
 * password reach the main screen, and the token and phone are stored in preferences. Calling for
 * login again clears the task and comes prefilled with that phone. The second test covers the
 * agreement checkbox, a wrong password, the show-password toggle and a refill request with nothing
 * stored. It also checks which page each link opens.
 */
package com.hq.tutor.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.splash.SplashActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        // This is stored before each launch, so the splash screen finds the start agreement
        // already accepted.
        PrefMMKV.get().putBoolean("start_agree", true);
    }

    /** Launch with no token, then the login screen the app opens. */
    private ActivityController<LoginActivity> launchToLogin() {
        // No Authorization is set, so the splash screen sends the app to login.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = Screens.nextStarted("login screen");
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    private static void fill(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edittext_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
    }

    /** The page a link opens: its screen and address. */
    private static String opens(LoginActivity login, int link) {
        login.findViewById(link).performClick();
        Intent page = Screens.nextStarted("page");
        // The screen's short class name and its H5_URL are joined into one string, so each link is
        // checked with a single comparison.
        return page.getComponent().getShortClassName() + " " + page.getStringExtra("H5_URL");
    }

    @Test
    public void noTokenAtLaunchOpensLoginAndTheRightPasswordReachesMain() {
        LoginActivity login = launchToLogin().get();
        // The agreement checkbox must be ticked before login or register will do anything.
        login.findViewById(R.id.checkbox_agreement).performClick();
        fill(login, "13800000001", "abc12345");
        assertTrue(login.findViewById(R.id.textview_login).isEnabled());
        login.findViewById(R.id.textview_login).performClick();

        Intent main = Screens.nextStarted("main screen");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1001", CurrentUserInfo.get().userId);
        // The token the login set in AppStatic is also stored under Authorization, and the phone
        // is stored under user_phone.
        assertEquals(AppStatic.Authorization, PrefMMKV.get().getString("Authorization", ""));
        assertEquals("13800000001", PrefMMKV.get().getString("user_phone", ""));

        // The next login screen replaces the screens before it and comes prefilled with that phone.
        AppModel.inVokeLogin(login);
        Intent next = Screens.nextStarted("login again");
        // The flags are compared exactly, so any extra flag on this intent would fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        LoginActivity again = Screens.open(next);
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.edittext_phone)).getText().toString());
    }

    @Test
    public void agreementEmptyFieldWrongPasswordEyeAndLinks() {
        ActivityController<LoginActivity> controller = launchToLogin();
        LoginActivity login = controller.get();
        fill(login, "13800000001", "abc99999");
        login.findViewById(R.id.textview_login).performClick();
        // Without the agreement, both login and register show the same toast and start nothing.
        assertEquals("请阅读并勾选页面协议", ShadowToast.getTextOfLatestToast());
        // The toast is reset so that the register check cannot pass on the login toast left over
        // from before.
        ShadowToast.reset();
        login.findViewById(R.id.textview_register).performClick();
        assertEquals("请阅读并勾选页面协议", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.started());

        login.findViewById(R.id.checkbox_agreement).performClick();
        login.findViewById(R.id.textview_login).performClick();
        // The server refuses the wrong password, and no screen is started.
        Screens.waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Screens.started());

        EditText password = login.findViewById(R.id.edittext_password);
        // The eye button switches the password field between shown and masked on each tap.
        login.findViewById(R.id.imageview_password).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.imageview_password).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Asked to refill stored credentials when none are stored: Login is on, the fields empty.
        fill(login, "", "");
        // The refill request is an intent back to this screen; newIntent delivers it to the same
        // activity instead of building a new one.
        LoginActivity.jumpFillPhoneAndPassword(login);
        controller.newIntent(Screens.nextStarted("refill"));
        // Login stays on even with empty fields, because emptiness is checked on tap.
        assertTrue(login.findViewById(R.id.textview_login).isEnabled());
        login.findViewById(R.id.textview_login).performClick();
        assertEquals("手机号或者密码不能为空", ShadowToast.getTextOfLatestToast());

        // Register and forgot-password open WebView2Activity with app-built addresses, while the
        // two agreements open WebViewActivity at the server's h5 pages.
        assertEquals(".activity.webview.webview2.WebView2Activity " + AppStatic.getRegisterUrl(), opens(login, R.id.textview_register));
        assertTrue(opens(login, R.id.textview_forget_password).endsWith("WebView2Activity " + AppStatic.getNewH5Url("/forgetpsw")));
        assertTrue(opens(login, R.id.textview_privacy_agreement).endsWith(".WebViewActivity " + StandIn.server().url() + "/h5/privacy-policy"));
        assertTrue(opens(login, R.id.textview_user_agreement).endsWith(".WebViewActivity " + StandIn.server().url() + "/h5/service-agreement"));
    }
}
