/*
 * Runs the upgrade flow from the splash screen against the test server. setUp edits the server's
 * Android upgrade entry, showUpgrade waits for the dialog, and each test clicks or inspects it.
 * One test follows the download through to the installer intent; the other checks that a
 * compulsory upgrade cannot be dismissed.
 */
package com.hq.tutor.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.hq.tutor.R;
import com.hq.tutor.activity.splash.SplashActivity;
import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
    private JsonObject mUpgrade;

    @Before
    public void setUp() {
        // The JsonObject is the server's own seeded data, edited in place; the tests rely on these
        // edits reaching the config the splash screen fetches.
        mUpgrade = StandIn.reset().data.getAsJsonObject("config").getAsJsonObject("upgrade").getAsJsonObject("android");
        mUpgrade.addProperty("version", "2.4.0");
        PrefMMKV.get().putBoolean("start_agree", true);
        PrefMMKV.get().putString("Authorization", "tk-seed-1001");
    }

    private UpgradeDialog showUpgrade() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Screens.dialog looks the fragment up by its class's simple name as the tag. waitFor
        // keeps running the main looper until the dialog has been added.
        Screens.waitFor("upgrade dialog", () -> Screens.dialog(splash, UpgradeDialog.class) != null);
        return Screens.dialog(splash, UpgradeDialog.class);
    }

    @Test
    public void newerVersionDownloadsTheApkAndStartsTheInstaller() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpgradeDialog dialog = showUpgrade();
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.textview_cancel).getVisibility());

        dialog.getView().findViewById(R.id.textview_ok).performClick();

        Intent install = Screens.nextStarted("installer");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after the served version and must hold the full 256 * 1024 = 262144
        // bytes.
        assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "2.4.0.apk").length() == 256 * 1024);
        assertEquals(100, ((android.widget.ProgressBar) dialog.getView().findViewById(R.id.progressbar)).getProgress());
    }

    @Test
    public void compulsoryUpgradeHidesCancel() {
        mUpgrade.addProperty("compulsory", true);
        // Compared part by part, 2.10.0 is newer because 10 > 3 in the second part, whereas text
        // order would put it first.
        mUpgrade.addProperty("version", "2.10.0"); // after 2.3.8: parts count as numbers
        UpgradeDialog dialog = showUpgrade();
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.textview_cancel).getVisibility());
        assertTrue(!dialog.isCancelable());
    }
}
