package com.hq.tutor.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.my.KidInfoActivity;
import com.hq.tutor.activity.my.UserInfoActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.network.user.BabyInfoUpdateNew;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.ShadowNumericAddress;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.view.SelectDialog;
import com.hq.tutor.view.pickerview2.PickerDialog2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddress.class)
public class RegisterInputStep2ActivityTest {
    private StandInServer mServer;
    private boolean mLoggedIn;

    @Before
    public void setUp() {
        mServer = StandIn.reset();
        // User 1003 starts with an empty babies list, and the submit test waits for that list to
        // fill.
        AppStatic.Authorization = "tk-seed-1003";
        AppModel.onGetUserInfo(new CallBack() {
            public void onSuc(Object data) { mLoggedIn = true; }
            public void onFail(Throwable throwable) { }
        });
        Screens.waitFor("user info", () -> mLoggedIn);
    }

    /** Turns a wheel as a finger does: a tap on the row that many rows below the middle. */
    private static void turn(WheelView wheel, int rows) {
        // The row height is 18sp times 1.8, rounded; at a scaled density of 1 that is 32.4, so 32
        // px, and turning 2 rows taps 64 px below the wheel's middle.
        float row = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, wheel.getResources().getDisplayMetrics()) * 1.8f);
        float y = wheel.getHeight() / 2f + rows * row;
        long t = SystemClock.uptimeMillis();
        // A down and up at the same point 50 ms apart is a tap rather than a fling; the wheel
        // scrolls to the tapped row, and the one-second idle lets that scroll finish.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens a field's picker, turns wheels (pairs: wheel 1 to 3, rows), and confirms. */
    private static void pick(RegisterInputStep2Activity step2, int fieldId, int... turns) {
        step2.findViewById(fieldId).performClick();
        // The nation field uses SelectDialog with one wheel; area, school and class use
        // PickerDialog2 with three wheels.
        Class<? extends DialogFragment> type = fieldId == R.id.textview_nation ? SelectDialog.class : PickerDialog2.class;
        Screens.waitFor("picker", () -> Screens.dialog(step2, type) != null);
        // The short settle lets the dialog lay out, so the wheels have a height before they are
        // tapped.
        Screens.settle(100);
        int[] wheels = type == SelectDialog.class ? new int[]{R.id.wheelView} : new int[]{R.id.options1, R.id.options2, R.id.options3};
        // Turns come in pairs of a 1-based wheel number and a row count; for the class field,
        // 2,1,3,2 moves the grade one row and the class two rows, which gives 二年级3班.
        for (int i = 0; i < turns.length; i += 2) {
            turn(Screens.dialog(step2, type).getView().findViewById(wheels[turns[i] - 1]), turns[i + 1]);
        }
        // With no turns, OK confirms the rows the picker opened on.
        Screens.dialog(step2, type).getView().findViewById(R.id.textview_ok).performClick();
        Screens.settle(50);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void wizardFromTheProfileGateSubmitsAndTheGateThenPasses() throws Exception {
        // A stale avatar is left in the shared static state so the test can show that opening step
        // 1 clears it.
        BabyInfoUpdateNew.info.ext_info.babyAvatar = "left by an earlier visit";
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.layout_kid_info).performClick();
        Intent step1Intent = Screens.nextStarted("step 1");
        RegisterInputStep1Activity step1 = Screens.open(step1Intent);
        assertNull(BabyInfoUpdateNew.info.ext_info.babyAvatar);
        // Next stays off until an identity is chosen.
        assertFalse(step1.findViewById(R.id.textview_next).isEnabled());
        step1.findViewById(R.id.group_mama).performClick();
        step1.findViewById(R.id.textview_next).performClick();
        Intent step2Intent = Screens.nextStarted("step 2");
        RegisterInputStep2Activity step2 = Screens.open(step2Intent);

        step2.findViewById(R.id.framelayout_avatar).performClick();
        Intent gallery = Screens.nextStarted("gallery");
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = new File(step2.getCacheDir(), "photo.png");
        // Random pixels from a fixed seed make the image the same every run, and large as a PNG,
        // so the compressed upload is measurably smaller.
        BufferedImage image = new BufferedImage(440, 440, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 440; y++) {
            for (int x = 0; x < 440; x++) {
                image.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        ImageIO.write(image, "png", photo);
        // This delivers the gallery result as if the user had picked this file.
        shadowOf(step2).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The avatar field in the shared profile is filled only once the upload succeeds.
        Screens.waitFor("avatar upload", () -> BabyInfoUpdateNew.info.ext_info.babyAvatar != null);

        ((EditText) step2.findViewById(R.id.edt_step2_name)).setText("张小花");
        step2.findViewById(R.id.checkbox_girl).performClick();
        // One row down on the nation wheel gives 蒙古族; two rows on the area wheel give 赛罕区.
        pick(step2, R.id.textview_nation, 1, 1);
        pick(step2, R.id.textview_city, 3, 2);
        pick(step2, R.id.tv_step2_school);
        pick(step2, R.id.tv_step2_class, 2, 1, 3, 2);
        assertEquals("蒙古族", text(step2, R.id.textview_nation));
        assertEquals("内蒙古自治区呼和浩特市赛罕区", text(step2, R.id.textview_city));
        assertEquals("赛罕区实验小学", text(step2, R.id.tv_step2_school));
        assertEquals("小学二年级3班", text(step2, R.id.tv_step2_class));
        assertTrue(step2.findViewById(R.id.textview_next).isEnabled());
        step2.findViewById(R.id.textview_next).performClick();
        Intent step3Intent = Screens.nextStarted("step 3");
        RegisterInputStep3Activity step3 = Screens.open(step3Intent);
        step3.findViewById(R.id.icon_group_ability_1).performClick();
        step3.findViewById(R.id.icon_group_ability_8).performClick();
        step3.findViewById(R.id.textview_finish).performClick();
        Screens.waitFor("submit", () -> !mServer.find("users", "userId", "1003").getAsJsonArray("babies").isEmpty());
        // The answer reaches the screen after the server's change; the screen then closes 1 s later.
        Screens.waitFor("step 3 closing", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return step3.isFinishing();
        });
        // Each step's result code is handed back to the step before it by hand; step 2 and then
        // step 1 finish on receiving it, which closes the wizard.
        shadowOf(step2).receiveResult(step3Intent, shadowOf(step3).getResultCode(), null);
        assertTrue(step2.isFinishing());
        shadowOf(step1).receiveResult(step2Intent, shadowOf(step2).getResultCode(), null);
        assertTrue(step1.isFinishing());

        JsonObject user = mServer.find("users", "userId", "1003");
        JsonObject baby = user.getAsJsonArray("babies").get(0).getAsJsonObject();
        assertEquals("妈妈", user.get("identity").getAsString());
        // The two ability icons tapped are stored as these two interests, in this order.
        assertEquals("[{\"id\":1,\"interestName\":\"学霸养成\"},{\"id\":5,\"interestName\":\"安全教育\"}]", user.get("interests").toString());
        StringBuilder kid = new StringBuilder();
        // The fields are joined with a trailing space each; girl is stored as sex 2, and grade and
        // class are kept apart.
        for (String key : "babyName babySex babyNation province city region babySchool babyGrade babyClass".split(" ")) {
            kid.append(baby.get(key).getAsString()).append(' ');
        }
        assertEquals("张小花 2 蒙古族 内蒙古自治区 呼和浩特市 赛罕区 赛罕区实验小学 二年级 3班 ", kid.toString());
        // The avatar: compressed before the upload, and served back at the address submitted.
        assertEquals(1, mServer.data.getAsJsonObject("objects").size());
        Map.Entry<String, JsonElement> object = mServer.data.getAsJsonObject("objects").entrySet().iterator().next();
        byte[] uploaded = Base64.getDecoder().decode(object.getValue().getAsString());
        assertTrue(uploaded.length < photo.length());
        assertEquals(mServer.url() + "/" + object.getKey(), baby.get("babyAvatar").getAsString());
        try (InputStream in = new URL(baby.get("babyAvatar").getAsString()).openStream()) {
            assertArrayEquals(uploaded, in.readAllBytes());
        }

        // Now that a child is saved, the kid info entry opens KidInfoActivity instead of the
        // wizard.
        info.findViewById(R.id.layout_kid_info).performClick();
        assertEquals(KidInfoActivity.class.getName(), Screens.nextStarted("kid info").getComponent().getClassName());
    }

    @Test
    public void nextNeedsEveryFieldAndTheNationPickedLastTurnsItOn() {
        // The screen is built on its own here, with no earlier steps in front of it.
        RegisterInputStep2Activity step2 = Robolectric.buildActivity(RegisterInputStep2Activity.class).setup().get();
        ((EditText) step2.findViewById(R.id.edt_step2_name)).setText("张小花");
        step2.findViewById(R.id.checkbox_boy).performClick();
        pick(step2, R.id.textview_city);
        pick(step2, R.id.tv_step2_school);
        pick(step2, R.id.tv_step2_class);
        assertFalse(step2.findViewById(R.id.textview_next).isEnabled());
        // Next is checked again after each pick, so the nation, picked last, turns it on.
        pick(step2, R.id.textview_nation);
        assertTrue(step2.findViewById(R.id.textview_next).isEnabled());

        // Another area puts the school back to its placeholder, and Next goes off.
        pick(step2, R.id.textview_city, 3, 2);
        assertEquals("请选择学校", text(step2, R.id.tv_step2_school));
        assertFalse(step2.findViewById(R.id.textview_next).isEnabled());
    }

    @Test
    public void areaPickerFollowsTheCityAndSchoolsFollowTheArea() {
        RegisterInputStep2Activity step2 = Robolectric.buildActivity(RegisterInputStep2Activity.class).setup().get();
        // Schools cannot be picked before an area is chosen.
        step2.findViewById(R.id.tv_step2_school).performClick();
        assertEquals("请先选地区", ShadowToast.getTextOfLatestToast());

        // The third area of the first city, then the second city, which has one area.
        pick(step2, R.id.textview_city, 3, 2, 2, 1);
        assertEquals("内蒙古自治区包头市昆都仑区", text(step2, R.id.textview_city));
        pick(step2, R.id.tv_step2_school);
        assertEquals("昆都仑区第二小学", text(step2, R.id.tv_step2_school));

        // The first city's second area has no schools on the server, so the school field toasts
        // instead of opening a picker.
        pick(step2, R.id.textview_city, 3, 1);
        step2.findViewById(R.id.tv_step2_school).performClick();
        Screens.waitFor("no schools", () -> "该地区目前暂无学校".equals(ShadowToast.getTextOfLatestToast()));

        // No grades either: the class field says so.
        mServer.data.add("grades", new JsonArray());
        step2.findViewById(R.id.tv_step2_class).performClick();
        Screens.waitFor("no grades", () -> "目前暂无年级班级".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickersShownWhenTheScreenIsRecreatedClose() {
        ActivityController<RegisterInputStep2Activity> screen = Robolectric.buildActivity(RegisterInputStep2Activity.class).setup();
        // The nation picker is still open when the area picker is opened, so both dialogs are
        // present before the recreate.
        screen.get().findViewById(R.id.textview_nation).performClick();
        Screens.waitFor("nation picker", () -> Screens.dialog(screen.get(), SelectDialog.class) != null);
        screen.get().findViewById(R.id.textview_city).performClick();
        Screens.waitFor("area picker", () -> Screens.dialog(screen.get(), PickerDialog2.class) != null);
        // After recreation neither dialog is restored on the new instance.
        screen.recreate();
        Screens.settle(100);
        assertNull(Screens.dialog(screen.get(), SelectDialog.class));
        assertNull(Screens.dialog(screen.get(), PickerDialog2.class));
    }
}
