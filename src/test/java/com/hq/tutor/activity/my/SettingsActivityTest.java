/*
 * Drives the settings screens under Robolectric against the StandInServer that StandIn.reset
 * returns before each test: changing the password, logging out, refusing bad password input, and
 * requesting account removal with its QR code. Each test reaches its screen in one of two ways:
 * through MyFragmentTest's navigation helpers from the my tab, or by opening the activity directly
 * after login. It then presses buttons and waits with Screens.waitFor for the toast or server
 * state the action leaves. Reads of the server's user record and token map are made while holding
 * the server's monitor.
 */
package com.hq.tutor.activity.my;

import static com.hq.tutor.activity.albumdetail.AudioAlbumActivityTest.login;
import static com.hq.tutor.activity.my.MyFragmentTest.click;
import static com.hq.tutor.activity.my.MyFragmentTest.go;
import static com.hq.tutor.activity.my.MyFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.hq.tutor.R;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.view.PermissionTipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private StandInServer mServer;

    @Before
    public void setUp() {
        // Kept so the helpers and assertions below can read and alter the server's users, tokens
        // and logoff data.
        mServer = StandIn.reset();
    }

    @After
    public void tearDown() {
        MyFragmentTest.closeAll();
    }

    /**
     * Looks up user 1001 in the server's users collection and returns its password as stored,
     * holding the server's monitor during the read.
     */
    private String password() {
        synchronized (mServer) {
            return mServer.find("users", "userId", "1001").get("password").getAsString();
        }
    }

    /** Fills the three password fields and confirms. */
    private static void change(Activity modify, String old, String password, String confirm) {
        ((EditText) modify.findViewById(R.id.edittext_login_password)).setText(old);
        ((EditText) modify.findViewById(R.id.edittext_new_password)).setText(password);
        ((EditText) modify.findViewById(R.id.edittext_confirm_password)).setText(confirm);
        // The mismatch and pattern toasts are read straight after this click, so those checks
        // finish before performClick returns. Replies from the server arrive later, so callers
        // wait for those toasts.
        modify.findViewById(R.id.textview_confirm).performClick();
    }

    @Test
    public void passwordChangesAndLogOutReturnsToLogin() {
        // Seeds the token that the my tab is opened with, for user 1001.
        PrefMMKV.get().putString("Authorization", "tk-seed-1001");
        PrefMMKV.get().putString("user_input_password", "abc12345"); // as a registration leaves it
        // Goes from the my tab to settings, then account and security, then modify password; each
        // go opens the screen that the clicked row starts.
        Activity settings = go(MyFragmentTest.myTab("tk-seed-1001").get(), R.id.layout_settings);
        Activity account = go(settings, R.id.layout_account_and_security);
        Activity modify = go(account, R.id.modify_password);
        assertEquals("13800000001", MyFragmentTest.text(modify, R.id.textview_phone));
        // Confirm is disabled while all three fields are still empty.
        assertFalse(modify.findViewById(R.id.textview_confirm).isEnabled());
        // The old password matches the seeded "abc12345", and "abc123" is six letters and digits,
        // the form the pattern accepts.
        change(modify, "abc12345", "abc123", "abc123");
        Screens.waitFor("changed", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server now holds the new password.
        assertEquals("abc123", password());
        // no password stays in plain text on the phone
        assertNull(PrefMMKV.get().getString("user_input_password", null));

        // The settings screen is still open behind account and modify, so logging out from it must
        // start LoginActivity and clear the token in memory, in storage and on the server.
        assertEquals("LoginActivity", MyFragmentTest.target(click(settings, R.id.textview_logout)));
        assertEquals("", AppStatic.Authorization);
        assertNull(PrefMMKV.get().getString("Authorization", null));
        synchronized (mServer) {
            // The server no longer lists the old token.
            assertFalse(mServer.tokens.containsKey("tk-seed-1001"));
        }
    }

    @Test
    public void modifyPasswordRefusesAMismatchThePatternAndAWrongPassword() {
        login("tk-seed-1001");
        Activity modify = open(ModifyPasswordActivity.class);
        // "abc123" and "abc124" differ, so the mismatch toast is already the latest one when the
        // click returns.
        change(modify, "abc12345", "abc123", "abc124");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // "abc1234" has seven characters and "abc_12" holds an underscore, so both fail the
        // six-letters-and-digits rule and get the pattern toast.
        for (String wrong : new String[]{"abc1234", "abc_12"}) {
            change(modify, "abc12345", wrong, wrong);
            assertEquals("密码必须是6位数字和字母的组合", ShadowToast.getTextOfLatestToast());
        }
        // The form is right but the old password is wrong, which only the server reply reveals, so
        // the test waits for that toast.
        change(modify, "abc99999", "abc123", "abc123");
        Screens.waitFor("refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused change leaves the stored password as seeded.
        assertEquals("abc12345", password());
    }

    @Test
    public void unregisterShowsTheQrCodeAndSavesItAfterTheStoragePrompt() {
        login("tk-seed-1001");
        AccountAndSecurityActivity account = open(AccountAndSecurityActivity.class);
        account.findViewById(R.id.unregister_user).performClick();
        // The unregister dialog appears only after the click, so the test waits for it before
        // reading its view.
        Screens.waitFor("dialog", () -> Screens.dialog(account, UnregisterDialog.class) != null);
        View dialog = Screens.dialog(account, UnregisterDialog.class).getView();
        // OK is enabled once the QR code is loaded; the drawable check and the one logoff request
        // on the server follow from that.
        Screens.waitFor("QR code", () -> dialog.findViewById(R.id.textview_ok).isEnabled());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageview_qrcode)).getDrawable());
        assertEquals(1, mServer.data.getAsJsonObject("logoff").getAsJsonArray("requests").size());

        // Pressing OK asks for storage access first, through a PermissionTipDialog.
        dialog.findViewById(R.id.textview_ok).performClick();
        Screens.waitFor("storage prompt", () -> Screens.dialog(account, PermissionTipDialog.class) != null);
        // Both storage permissions are granted before the prompt's OK is pressed, so saving can go
        // ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.dialog(account, PermissionTipDialog.class).getView().findViewById(R.id.permissionCheck_ok).performClick();
        Screens.waitFor("saved", () -> "已成功保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        Screens.waitFor("dismissed", () -> Screens.dialog(account, UnregisterDialog.class) == null);
        // Exactly one insert into the content resolver, the saved QR image.
        assertEquals(1, shadowOf(account.getContentResolver()).getInsertStatements().size());

        // A refused request says why.
        synchronized (mServer) {
            // With the token dropped, the next unregister request is refused and its toast says
            // the login has expired.
            mServer.tokens.remove("tk-seed-1001");
        }
        account.findViewById(R.id.unregister_user).performClick();
        Screens.waitFor("refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
