/*
 * Runs the VIP page's pay call end to end against the StandIn server. The page script's onPay
 * opens PayDialog, which lists the server's enabled pay types. A row is picked and paid, and then
 * the server's orders and user records are checked. setUp clears PayUtil's statics so that cached
 * types and a dialog cannot carry over between tests. Each test ends with one unpaid order and the
 * user still not VIP.
 */
package com.hq.tutor.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.webview.WebViewActivityTest;
import com.hq.tutor.activity.webview.webview2.WebView2Activity;
import com.hq.tutor.activity.webview.webview2.Webview2Js;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.preference.StartupConfigHolder;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.view.VerifyCodeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    private StandInServer mServer;
    private WebView2Activity mPage;
    private ActivityController<WebView2Activity> mPageScreen;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.reset();
        // As in a new process: PayUtil keeps the pay types and the pay dialog in statics.
        Field payTypes = PayUtil.class.getDeclaredField("payTypes");
        payTypes.setAccessible(true);
        payTypes.set(null, "");
        PayUtil.payDialog = null;
        AppStatic.Authorization = "tk-seed-1001";
        // The phone bill is charged to this stored number; the last test reads the SMS code and
        // the order's mobile by it.
        PrefMMKV.get().putString("user_phone", "13800000001");
    }

    /** The VIP page as the app opens it; its script calls pay on its own thread. */
    private PayDialog payOnVipPage() throws InterruptedException {
        // Loaded on each call; the VIP URL compared below comes from this config.
        WebViewActivityTest.loadStartupConfig();
        // A plain Activity is enough to start the VIP page. The started intent is built into its
        // own controller, which is kept so tests can drive the page's lifecycle.
        AppModel.onVipOpen(Robolectric.buildActivity(Activity.class).setup().get());
        mPageScreen = Robolectric.buildActivity(WebView2Activity.class, Screens.nextStarted("VIP page")).setup();
        mPage = mPageScreen.get();
        WebView web = mPage.findViewById(R.id.webView);
        assertEquals(StartupConfigHolder.sInstance.xyzj.vipUrl, shadowOf(web).getLastLoadedUrl());
        Webview2Js js = (Webview2Js) shadowOf(web).getJavascriptInterface("android");
        // onPay is called off the main thread, as a JavaScript interface call arrives, and joined
        // so it has finished before the test waits for the dialog.
        Thread script = new Thread(() -> js.onPay("vip-year", "12"));
        script.start();
        script.join();
        Screens.waitFor("pay dialog", () -> Screens.dialog(mPage, PayDialog.class) != null);
        return Screens.dialog(mPage, PayDialog.class);
    }

    /**
     * Reads the labels of the rows the list has laid out, in display order.
     */
    private List<String> rows(PayDialog dialog) {
        RecyclerView list = dialog.getView().findViewById(R.id.dialogPay_rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_vip_typeTv)).getText().toString());
        }
        return names;
    }

    private void pay(PayDialog dialog, String method) {
        RecyclerView list = dialog.getView().findViewById(R.id.dialogPay_rv);
        // The row is found by its label, so a method that is not listed gives index -1 and
        // getChildAt returns null.
        list.getChildAt(rows(dialog).indexOf(method)).findViewById(R.id.item_vip_layout).performClick();
        dialog.getView().findViewById(R.id.dialogPay_payTv).performClick();
    }

    private void waitForToast(String text) {
        Screens.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The one order made, unpaid, and the user still not VIP on the server. */
    private void assertUnpaid(String payType) {
        // Counting all orders means a second order from a repeated pay attempt would fail here.
        assertEquals(1, mServer.array("orders").size());
        JsonObject order = mServer.array("orders").get(0).getAsJsonObject();
        assertEquals(payType, order.get("pay_type").getAsString());
        assertEquals("vip-year", order.get("pro_code").getAsString());
        assertEquals("unpaid", order.get("status").getAsString());
        assertEquals(0, mServer.find("users", "userId", "1001").get("isVip").getAsInt());
    }

    @Test
    public void alipayAttemptListsOnlyEnabledTypesAndEndsUnpaid() throws Exception {
        // The phone bill, offered on a first VIP page, is switched off before the second.
        mServer.find("payTypes", "key", "5").addProperty("status", 1);
        // Only the dialog is dismissed. The second dialog leaves out the phone bill, so the pay
        // types are read again rather than kept from the first dialog.
        payOnVipPage().dismiss();
        // Status 1 lists the phone bill and 0 leaves it out, as the two list assertions in this
        // class show.
        mServer.find("payTypes", "key", "5").addProperty("status", 0);
        PayDialog dialog = payOnVipPage();
        // Rows are labelled WeChat and Alipay here; the phone bill adds a third row, labelled for
        // a mobile number.
        assertEquals(Arrays.asList("微信", "支付宝"), rows(dialog));

        // Picking Alipay ends with the cancel toast, the dialog gone, and an order of pay type 2.
        pay(dialog, "支付宝");

        waitForToast("您已取消了支付");
        assertNull(Screens.dialog(mPage, PayDialog.class));
        assertUnpaid("2");
    }

    @Test
    public void weChatPaySaysWeChatIsMissing() throws Exception {
        // Without WeChat installed, the attempt still leaves an order of pay type 1 on the server.
        pay(payOnVipPage(), "微信");

        waitForToast("微信未安装，支付失败");
        assertUnpaid("1");
    }

    @Test
    public void phoneBillRefusesAnEmptyCodeThenBillingAnswersUnpaid() throws Exception {
        // Paid on a second VIP page of the run, after the first one was closed.
        payOnVipPage();
        // The first page is destroyed before the second opens, so the code dialog belongs to a
        // fresh page.
        mPageScreen.pause().stop().destroy();
        mServer.find("payTypes", "key", "5").addProperty("status", 1);
        PayDialog dialog = payOnVipPage();
        assertEquals(Arrays.asList("微信", "支付宝", "移动手机号"), rows(dialog));

        pay(dialog, "移动手机号");
        Screens.waitFor("code dialog", () -> Screens.dialog(mPage, VerifyCodeDialog.class) != null);
        // the user leaves to read the SMS and comes back; the pick stays
        mPageScreen.pause().stop().restart().resume();
        // The dialog is looked up again after the restart and must still be showing.
        View code = Screens.dialog(mPage, VerifyCodeDialog.class).getView();
        // An empty code is refused with a toast before any order is made, and the dialog stays
        // open.
        code.findViewById(R.id.verifyCode_nextTv).performClick();
        assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
        assertNotNull(Screens.dialog(mPage, VerifyCodeDialog.class));
        assertEquals(0, mServer.array("orders").size());

        // The server records the code it sent under paySms, keyed by phone number; the test types
        // that code.
        String sent = mServer.data.getAsJsonObject("paySms").get("13800000001").getAsString();
        ((EditText) code.findViewById(R.id.et_input)).setText(sent);
        code.findViewById(R.id.verifyCode_nextTv).performClick();

        // Billing answers unpaid, so the order of pay type 5 stays unpaid with the stored phone as
        // its mobile.
        waitForToast("话费支付未成功，订单未支付");
        assertUnpaid("5");
        assertEquals("13800000001", mServer.array("orders").get(0).getAsJsonObject().get("mobile").getAsString());
    }
}
