package com.hq.tutor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hq.tutor.preference.PrefMMKV;
import com.hq.tutor.testsupport.Screens;
import com.hq.tutor.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches the app from its manifest's launcher under Robolectric against the
 * stand-in server, as a returning user of the seed (13800000001) on a first run of this version:
 * prints each screen that comes up (activity and the texts it shows), accepts the agreement, and
 * saves a PNG of each screen under target/start/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int mScreen;

    @Test
    public void start() {
        System.out.println("stand-in server: " + StandIn.reset().url());
        PrefMMKV.get().putString("Authorization", "tk-seed-1001");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Activity activity = Screens.open(launcher);
        String last = show(activity);
        while (!activity.getClass().getSimpleName().equals("MainActivity")) {
            Activity current = activity;
            Intent[] next = new Intent[1];
            Screens.waitFor("the next screen", () -> (next[0] = Screens.started()) != null || shownDialog(current) != null);
            if (next[0] != null) {
                activity = Screens.open(next[0]);
                last = activity.getClass().getSimpleName().equals("MainActivity") ? last : show(activity);
            } else {
                DialogFragment dialog = shownDialog(current);
                String texts = String.join(" | ", Screens.screenTexts(current));
                if (!texts.equals(last)) {
                    last = show(current);
                }
                if (dialog.getClass().getSimpleName().equals("StartAgreeDialog")) {
                    System.out.println("  -> tapping 同意");
                    dialog.getView().findViewById(R.id.textview_ok).performClick();
                } else {
                    throw new AssertionError("the start stops at " + dialog.getClass().getSimpleName());
                }
            }
        }
        Screens.settle(2000);
        show(activity);
    }

    private static DialogFragment shownDialog(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    return (DialogFragment) f;
                }
            }
        }
        return null;
    }

    private String show(Activity activity) {
        Screens.settle(300);
        String texts = String.join(" | ", Screens.screenTexts(activity));
        File png = new File("target/start/" + (++mScreen) + "-" + activity.getClass().getSimpleName() + ".png");
        Screens.savePng(activity, png);
        System.out.println("screen " + mScreen + ": " + activity.getClass().getName());
        System.out.println("  shows: " + texts);
        System.out.println("  picture: " + png.getPath());
        return texts;
    }
}
