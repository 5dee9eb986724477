/*
 * Edits the parent's and the child's profile through the user-info screens, and checks each change
 * both in the StandInServer record for user 1001 and on the screens once they resume. Pickers are
 * driven by tapping wheel rows with synthetic touches, names through rename, and the avatar by
 * handing a generated PNG back as the gallery result. Server reads go through user(), which copies
 * the record while holding the server's monitor. The child test runs with ShadowNumericAddress
 * installed.
 */
package com.hq.tutor.activity.my;

import static com.hq.tutor.activity.albumdetail.AudioAlbumActivityTest.login;
import static com.hq.tutor.activity.my.MyFragmentTest.click;
import static com.hq.tutor.activity.my.MyFragmentTest.go;
import static com.hq.tutor.activity.my.MyFragmentTest.open;
import static com.hq.tutor.activity.my.MyFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.network.user.BabyInfoUpdate;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.ShadowNumericAddress;
import com.hq.tutor.testsupport.StandIn;
import com.hq.tutor.view.SelectDialog;
import com.hq.tutor.view.pickerview2.PickerDialog2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private StandInServer mServer;

    @Before
    public void setUp() {
        mServer = StandIn.reset();
    }

    @After
    public void tearDown() {
        MyFragmentTest.closeAll();
    }

    /**
     * deepCopy returns a snapshot, so reading it after the lock is released does not touch the
     * live record.
     */
    private JsonObject user() {
        synchronized (mServer) {
            return mServer.find("users", "userId", "1001").deepCopy();
        }
    }

    /**
     * The first entry of user 1001's babies array, taken from a fresh snapshot on each call so
     * waitFor polling sees new values.
     */
    private JsonObject baby() {
        return user().getAsJsonArray("babies").get(0).getAsJsonObject();
    }

    /** A copy of the login tests' wheel turn: a tap that many rows below the middle. */
    private static void turn(WheelView wheel, int rows) {
        // Row height is 18sp converted to pixels, times 1.8, then rounded. At a scale of 1 that is
        // 18 * 1.8 = 32.4, which rounds to 32 px.
        float row = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, wheel.getResources().getDisplayMetrics()) * 1.8f);
        // The tap point is the wheel's middle plus that many row heights, so rows = 2 at height
        // 400 with 32 px rows gives y = 200 + 64 = 264.
        float y = wheel.getHeight() / 2f + rows * row;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Runs a second of main-looper time so the wheel finishes scrolling to the tapped row
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens a row's picker, turns its wheels (pairs: wheel id, rows) and confirms. */
    private static void pick(KidInfoActivity kid, int rowId, Class<? extends DialogFragment> type, int... turns) {
        kid.findViewById(rowId).performClick();
        Screens.waitFor("picker", () -> Screens.dialog(kid, type) != null);
        // Lets the dialog lay out, so the wheels have a height before turn computes its tap point
        // from it.
        Screens.settle(100);
        // turns is read in pairs, with the wheel id at even indexes and the row count after it; an
        // odd length fails at turns[i + 1].
        for (int i = 0; i < turns.length; i += 2) {
            turn(Screens.dialog(kid, type).getView().findViewById(turns[i]), turns[i + 1]);
        }
        Screens.dialog(kid, type).getView().findViewById(R.id.textview_ok).performClick();
    }

    /** Renames in the screen the intent opens; an unchanged or empty name is not sent first. */
    private static void rename(Intent intent, String name) {
        Activity change = MyFragmentTest.<Activity>open(intent).get();
        EditText field = change.findViewById(R.id.edittext_name);
        // Saves first with the name the field opens with, then with an empty field.
        change.findViewById(R.id.textview_save).performClick();
        field.setText("");
        change.findViewById(R.id.textview_save).performClick();
        // Gives any reply 300 ms to arrive before asserting the screen stayed open.
        Screens.settle(300);
        assertFalse(change.isFinishing());
        field.setText(name);
        change.findViewById(R.id.textview_save).performClick();
        // Finishing is the sign that the new name was accepted.
        Screens.waitFor("saved", change::isFinishing);
    }

    @Test
    public void parentNameIdentityAndInterestsReachTheServerAndShowOnReturn() {
        // Opens user info from the my tab, then the parent screen from it, each with the activity
        // the clicked row started.
        ActivityController<UserInfoActivity> info = open(click(MyFragmentTest.myTab("tk-seed-1001").get(), R.id.layout_user_info));
        assertEquals("王妈妈", text(info.get(), R.id.textview_my_name));
        ActivityController<ParentInfoActivity> parent = open(click(info.get(), R.id.layout_myself_info));
        assertEquals("妈妈", text(parent.get(), R.id.textview_parent_identity));

        rename(click(parent.get(), R.id.layout_parent_name), "王女士");
        assertEquals("王女士", user().get("userName").getAsString());
        // After a pause and resume, the parent screen shows the name the server now holds.
        parent.pause().resume();
        assertEquals("王女士", text(parent.get(), R.id.textview_parent_name));

        AppStatic.isRefreshInfo = false; // as the my tab leaves it once it shows the new name
        Activity identity = go(parent.get(), R.id.layout_parent_identity);
        assertEquals(View.VISIBLE, identity.findViewById(R.id.icon_group_mama_select).getVisibility());
        // confirmed with no other pick, the stored identity is what is sent
        assertEquals("妈妈", BabyInfoUpdate.sBabyInfoUpdate.identity);
        // Picks the other identity and confirms, which closes the screen once the update is saved.
        identity.findViewById(R.id.group_baba).performClick();
        identity.findViewById(R.id.textview_next).performClick();
        Screens.waitFor("identity saved", identity::isFinishing);
        assertEquals("爸爸", user().get("identity").getAsString());
        // It was cleared to false above, so this shows that the identity save set it again.
        assertTrue(AppStatic.isRefreshInfo);
        parent.pause().resume();
        assertEquals("爸爸", text(parent.get(), R.id.textview_parent_identity));

        Activity interests = go(info.get(), R.id.layout_user_interest);
        // Interest 2 is selected when the screen opens; after the two taps the server holds ids 2
        // and 3, in that order.
        assertEquals(View.VISIBLE, interests.findViewById(R.id.icon_group_ability_2_select).getVisibility());
        interests.findViewById(R.id.icon_group_ability_1).performClick();
        interests.findViewById(R.id.icon_group_ability_3).performClick();
        interests.findViewById(R.id.textview_finish).performClick();
        Screens.waitFor("interests saved", interests::isFinishing);
        assertEquals("[{\"id\":2,\"interestName\":\"自我管理\"},{\"id\":3,\"interestName\":\"家庭关系\"}]", user().get("interests").toString());

        // The user-info screen also shows the new parent name after resuming.
        info.pause().resume();
        assertEquals("王女士", text(info.get(), R.id.textview_my_name));
    }

    @Test
    @Config(shadows = ShadowNumericAddress.class)
    public void kidAvatarNameSexNationAndClassReachTheServer() throws Exception {
        ActivityController<MainActivity> main = MyFragmentTest.myTab("tk-seed-1001");
        Activity info = go(main.get(), R.id.layout_user_info);
        ActivityController<KidInfoActivity> controller = open(click(info, R.id.layout_kid_info));
        KidInfoActivity kid = controller.get();
        // The child starts with the sex the seeded record gives.
        assertEquals("男", text(kid, R.id.textview_sex));

        // Turning the sex wheel one row and confirming stores babySex 2, which shows as the other
        // sex when the screen resumes.
        pick(kid, R.id.layout_sex, SelectDialog.class, R.id.wheelView, 1);
        Screens.waitFor("sex saved", () -> baby().get("babySex").getAsInt() == 2);
        // The nation wheel is turned two rows, and the test waits until the server holds the
        // nation that row gives.
        pick(kid, R.id.layout_nation, SelectDialog.class, R.id.wheelView, 2);
        Screens.waitFor("nation saved", () -> baby().get("babyNation").getAsString().equals("回族"));
        // In the class picker, options2 is turned one row and options3 two rows. The stored grade
        // and class, joined, must match the label the screen shows.
        pick(kid, R.id.layout_class, PickerDialog2.class, R.id.options2, 1, R.id.options3, 2);
        Screens.waitFor("class saved", () -> (baby().get("babyGrade").getAsString() + baby().get("babyClass").getAsString()).equals("二年级3班"));
        assertEquals("二年级3班", text(kid, R.id.textview_class));

        rename(click(kid, R.id.layout_name), "王小亮");
        assertEquals("王小亮", baby().get("babyName").getAsString());

        Intent gallery = click(kid, R.id.layout_avatar);
        // A blank 300x300 RGB PNG in the cache directory serves as the photo the gallery returns.
        File photo = new File(kid.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Delivers the photo as an OK result to the intent the avatar row started, as a gallery
        // pick would.
        shadowOf(kid).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The avatar is uploaded once the server's stored URL begins with its own address followed
        // by /avatar/.
        Screens.waitFor("avatar saved", () -> baby().get("babyAvatar").getAsString().startsWith(mServer.url() + "/avatar/"));

        controller.pause().resume();
        assertEquals("女", text(kid, R.id.textview_sex));
        assertEquals("回族", text(kid, R.id.textview_nation));
        // The my tab fetches the changed info when it shows again.
        main.pause().resume();
        Screens.waitFor("my tab refreshed", () -> text(main.get(), R.id.textview_name).equals("王小亮"));
    }
}
