/*
 * Opens the VIP page through AppModel.onVipOpen and calls methods of the Webview2Js object the
 * page registers under "android". After each call it checks the screen, dialog, toast or stored
 * value that call produces. setUp loads the startup config first because the VIP page's address
 * comes from it. All calls share one VIP activity. onRegisterSuc finishes that activity, so it and
 * the calls after it come last.
 */
package com.hq.tutor.activity.webview.webview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.VideoAlbumActivity;
import com.hq.tutor.activity.login.LoginActivity;
import com.hq.tutor.activity.login.RegisterInputStep1Activity;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.webview.WebViewActivityTest;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.view.PermissionTipDialog;
import com.hq.tutor.view.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebView2ActivityTest {
    private String mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset().url();
        AppStatic.Authorization = "tk-seed-1001";
        WebViewActivityTest.loadStartupConfig();
    }

    /**
     * Compares by class name, since the started intents name their screen only through their
     * component.
     */
    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachPageCallDoesItsJob() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppModel.onVipOpen(main);
        WebView2Activity vip = Screens.open(Screens.nextStarted("VIP page"));
        WebView page = vip.findViewById(R.id.webView);
        assertEquals(mServer + "/h5/xyzj/vip", shadowOf(page).getLastLoadedUrl());
        // The interface object is called directly, as the page's script would call it, without
        // running any JavaScript.
        Webview2Js js = (Webview2Js) shadowOf(page).getJavascriptInterface("android");

        js.onImproveUserInfo();
        // Each call is checked against the most recently started intent before the next call is
        // made.
        assertScreen(RegisterInputStep1Activity.class, Screens.started());
        js.onVipOpen();
        assertEquals(mServer + "/h5/xyzj/vip", Screens.started().getStringExtra("H5_URL"));
        // onCall opens the dialer with a tel: URI rather than placing the call.
        js.onCall("4008001234");
        Intent dial = Screens.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // Type 2 with id 102 leads to the video album, and the id is passed on as albumid.
        js.goLessonDetails("{\"id\": \"102\", \"type\": 2, \"name\": \"情绪小怪兽\"}");
        Intent album = Screens.started();
        assertScreen(VideoAlbumActivity.class, album);
        assertEquals("102", album.getStringExtra("albumid"));
        // The path is appended to the /h5/xyzj base, and the new page hides its title bar even
        // though a title is given.
        js.inVokeWebView("/vipList", "我的订单");
        WebView2Activity orders = Screens.open(Screens.started());
        assertEquals(mServer + "/h5/xyzj/vipList", shadowOf((WebView) orders.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, orders.findViewById(R.id.layout_title_bar).getVisibility());

        js.onShare("{\"title\": \"会员\", \"description\": \"开通会员\", \"url\": \"" + mServer + "/h5/xyzj/vip\"}");
        Screens.waitFor("share dialog", () -> Screens.dialog(vip, ShareDialog.class) != null);

        // An 8 by 8 PNG sent as a base64 data URL, the form onSaveImg takes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        js.onSaveImg("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // Saving first shows the storage prompt; the permissions are granted before its OK is
        // clicked, so the save goes through to the success toast.
        Screens.waitFor("storage prompt", () -> Screens.dialog(vip, PermissionTipDialog.class) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.dialog(vip, PermissionTipDialog.class).getView().findViewById(R.id.permissionCheck_ok).performClick();
        Screens.waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // Registration success stores phone and password in PrefMMKV, opens login with
        // fillPhoneAndPassword set, and finishes the VIP page.
        js.onRegisterSuc("13800000009", "abc12345");
        Intent login = Screens.nextStarted("login");
        assertScreen(LoginActivity.class, login);
        assertTrue(login.getBooleanExtra("fillPhoneAndPassword", false));
        assertEquals("13800000009", PrefMMKV.get().getString("user_phone", null));
        assertEquals("abc12345", PrefMMKV.get().getString("user_input_password", null));
        assertTrue(vip.isFinishing());
        // These two calls still start screens while the page is finishing.
        js.changePasswordSucess();
        assertScreen(LoginActivity.class, Screens.started());
        js.onBackMian();
        assertScreen(MainActivity.class, Screens.started());
    }
}
