/*
 * Runs the splash screen through its start paths: the first-run agreement accepted or cancelled, a
 * stored token the server refuses, and the splash ad tapped, left to time out or skipped. Each
 * test sets the stored start_agree and Authorization values before launch builds a fresh
 * SplashActivity, then reads the intents it started through Screens. Accepting the agreement is
 * checked to store start_agree, initialise UMConfigure, load the current user and prefetch main
 * page content before MainActivity opens in a new, cleared task.
 */
package com.hq.tutor.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hq.tutor.R;
import com.hq.tutor.activity.login.LoginActivity;
import com.hq.tutor.activity.main.MainActivity;
import com.hq.tutor.activity.mainpage.network.MainPageContentHolder;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.preference.StartupConfigHolder;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstRunAgreementOkReachesMainWithPrefetchedContent() {
        PrefMMKV.get().putString("Authorization", "tk-seed-1001");
        SplashActivity splash = launch();

        Screens.waitFor("agreement", () -> Screens.dialog(splash, StartAgreeDialog.class) != null);
        // The startup config is already loaded while the agreement dialog is up.
        assertNotNull(StartupConfigHolder.sInstance);
        Screens.dialog(splash, StartAgreeDialog.class).getView().findViewById(R.id.textview_ok).performClick();

        Intent main = Screens.nextStarted("main screen");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity starts in a new task that clears the old one, so the splash screen is not
        // left behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(PrefMMKV.get().getBoolean("start_agree", false));
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("1001", CurrentUserInfo.get().userId);
        // The main page content is prefetched with four free albums, before the main screen opens.
        assertEquals(4, MainPageContentHolder.sMainPageContent.freeAlbum.size());
        assertNotNull(Screens.open(main));
    }

    @Test
    public void agreementCancelClosesAndIsAskedAgain() {
        SplashActivity splash = launch();
        Screens.waitFor("agreement", () -> Screens.dialog(splash, StartAgreeDialog.class) != null);
        Screens.dialog(splash, StartAgreeDialog.class).getView().findViewById(R.id.textview_cancel).performClick();

        // Cancelling finishes the splash screen without storing the agreement or starting
        // anything, so the next launch asks again.
        assertTrue(splash.isFinishing());
        assertTrue(!PrefMMKV.get().getBoolean("start_agree", false));
        assertNull(Screens.started());
    }

    @Test
    public void refusedStoredTokenEndsOnTheLoginScreen() {
        PrefMMKV.get().putBoolean("start_agree", true);
        // A token the server does not accept, with the agreement already given.
        PrefMMKV.get().putString("Authorization", "tk-refused");
        launch();

        Intent login = Screens.nextStarted("login screen");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent is the only one started; no main screen follows it.
        assertNull(Screens.started());
    }

    @Test
    public void splashAdSkipTapAndTimeout() {
        // Gives the server's ad config an image served from its own files, which makes the splash
        // screen show the ad.
        StandIn.server().data.getAsJsonObject("config").getAsJsonObject("adConfig").addProperty("image", "{server}/files/ad.png");
        PrefMMKV.get().putBoolean("start_agree", true);
        PrefMMKV.get().putString("Authorization", "tk-seed-1001");

        // Tapping the ad passes its jump on to MainActivity; the 5 s timeout then opens nothing more.
        SplashActivity splash = launch();
        TextView skip = splash.findViewById(R.id.textview_skip);
        Screens.waitFor("the ad", () -> skip.getVisibility() == View.VISIBLE);
        // Main page content has not been prefetched while the ad is on screen.
        assertNull(MainPageContentHolder.sMainPageContent);
        splash.findViewById(R.id.imageview_ad).performClick();
        Intent main = Screens.nextStarted("main screen");
        // The ad's jump type 1 and its jump content are passed on to MainActivity.
        assertEquals(1, main.getIntExtra("jumpType", -1));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("{\"page\": \"trainingCamp\"}", main.getStringExtra("jumpContent"));
        // Five more seconds after the tap start no second main screen.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(Screens.started());

        // Left alone, the ad gives way to MainActivity after 5 s, without the ad's jump.
        SplashActivity waiting = launch();
        Screens.waitFor("the ad", () -> waiting.findViewById(R.id.textview_skip).getVisibility() == View.VISIBLE);
        assertNull(Screens.started());
        // Left untouched, the ad opens MainActivity after 5 s, with no jumpType extra.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!Screens.nextStarted("main screen").hasExtra("jumpType"));

        // Skip opens it at once.
        SplashActivity skipping = launch();
        Screens.waitFor("the ad", () -> skipping.findViewById(R.id.textview_skip).getVisibility() == View.VISIBLE);
        // Skip starts MainActivity straight away, without advancing the clock.
        skipping.findViewById(R.id.textview_skip).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted("main screen").getComponent().getClassName());
    }
}
