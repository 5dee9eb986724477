package com.hq.tutor.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        assertNotNull(StartupConfigHolder.sInstance);
        Screens.dialog(splash, StartAgreeDialog.class).getView().findViewById(com.hq.tutor.R.id.textview_ok).performClick();

        Intent main = Screens.nextStarted("main screen");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(PrefMMKV.get().getBoolean("start_agree", false));
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("1001", CurrentUserInfo.get().userId);
        assertEquals(4, MainPageContentHolder.sMainPageContent.freeAlbum.size());
        assertNotNull(Screens.open(main));
    }

    @Test
    public void agreementCancelClosesAndIsAskedAgain() {
        SplashActivity splash = launch();
        Screens.waitFor("agreement", () -> Screens.dialog(splash, StartAgreeDialog.class) != null);
        Screens.dialog(splash, StartAgreeDialog.class).getView().findViewById(com.hq.tutor.R.id.textview_cancel).performClick();

        assertTrue(splash.isFinishing());
        assertTrue(!PrefMMKV.get().getBoolean("start_agree", false));
        assertNull(Screens.started());
    }
}
