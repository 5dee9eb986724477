/*
 * Hosts three bottom tabs, each a TextView paired with a fragment that is created on first use,
 * kept in the content layout and switched by hiding and showing, so each tab keeps its state. Jump
 * extras from the launching intent or a later one are read once, matched against this screen's own
 * pages, and otherwise passed to JumpHandler. onCreate selects the home tab before handling the
 * jump, so a jump to the training camp replaces a home tab that is already shown.
 */
package com.hq.tutor.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.mainframe.MainFrameFragment;
import com.hq.tutor.activity.my.MyFragment;
import com.hq.tutor.activity.trainingcamp.TrainingCampFragment;
import com.hq.tutor.activity.webview.WebViewActivity;
import com.hq.tutor.activity.webview.js.JsActivityResultLauncher;
import com.hq.tutor.activity.webview.js.JsHostActivity;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.jump.JumpPage;
import com.hq.tutor.preference.StartupConfigHolder;

/**
 * The main screen: the home, training camp and my tabs. A jumpType/jumpContent pair in the intent
 * (the splash ad, a page jump) is acted on when the screen opens, or when a new intent reaches it
 * (singleTask).
 */
public class MainActivity extends BaseActivity implements JsHostActivity {
    private static final int TAB_HOME = 0;
    private static final int TAB_TRAINING_CAMP = 1;
    private static final int TAB_MY = 2;

    /**
     * Both arrays are indexed by the TAB_ constants, so a tab's view and its fragment sit at the
     * same index.
     */
    private final TextView[] mTabs = new TextView[3];
    private final Fragment[] mFragments = new Fragment[3];
    /**
     * -1 means nothing is selected yet, so the first selectTab has no fragment to hide.
     */
    private int mCurrentTab = -1;
    private JsActivityResultLauncher mJsActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mJsActivityResultLauncher = new JsActivityResultLauncher(this);
        mTabs[TAB_HOME] = findViewById(R.id.tab_main_home);
        mTabs[TAB_TRAINING_CAMP] = findViewById(R.id.tab_main_trainingcamp);
        mTabs[TAB_MY] = findViewById(R.id.tab_main_my);
        for (int i = 0; i < mTabs.length; i++) {
            // A copy is made per iteration because the lambda can only capture an effectively
            // final variable.
            int tab = i;
            mTabs[i].setOnClickListener(v -> selectTab(tab));
        }
        selectTab(TAB_HOME);
        onJump(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onJump(intent);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    @Override
    public JsActivityResultLauncher getActivityResultLauncher() {
        return mJsActivityResultLauncher;
    }

    private void selectTab(int tab) {
        // Tapping the tab already shown does nothing, so its page is not rebuilt or reloaded.
        if (tab == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            transaction.hide(mFragments[mCurrentTab]);
        }
        if (mFragments[tab] == null) {
            mFragments[tab] = createTab(tab);
            transaction.add(R.id.layout_main_content, mFragments[tab]);
        } else {
            transaction.show(mFragments[tab]);
        }
        // commitNow applies the change before returning, so the fragments match mCurrentTab and
        // the tab colours set just after.
        transaction.commitNow();
        mCurrentTab = tab;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(ContextCompat.getColor(this, i == tab ? R.color.color_A36300 : R.color.color_666666));
        }
    }

    /**
     * Any index other than TAB_HOME and TAB_TRAINING_CAMP yields MyFragment.
     */
    private Fragment createTab(int tab) {
        if (tab == TAB_HOME) {
            return new MainFrameFragment();
        } else if (tab == TAB_TRAINING_CAMP) {
            return new TrainingCampFragment();
        }
        return new MyFragment();
    }

    private void onJump(Intent intent) {
        if (!intent.hasExtra("jumpContent")) {
            return;
        }
        int jumpType = intent.getIntExtra("jumpType", -1);
        String jumpContent = intent.getStringExtra("jumpContent");
        // Removing the extra makes a later onJump with the same intent return at the check above,
        // so the jump runs once.
        intent.removeExtra("jumpContent");
        JumpPage jumpPage = null;
        // Content that cannot be parsed leaves jumpPage null, so the raw string still goes to
        // JumpHandler below.
        try {
            jumpPage = new Gson().fromJson(jumpContent, JumpPage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // trainingCamp and homeVisit are this screen's own pages; JumpHandler sends them here.
        if (jumpType == 1 && jumpPage != null && "trainingCamp".equalsIgnoreCase(jumpPage.page)) {
            // For example, jumpType 1 with {"page":"TrainingCamp"} lands here, because the page
            // name is compared ignoring case.
            selectTab(TAB_TRAINING_CAMP);
        } else if (jumpType == 1 && jumpPage != null && "homeVisit".equalsIgnoreCase(jumpPage.page)) {
            WebViewActivity.jump(this, StartupConfigHolder.sInstance.h5Pages.homeVisit, "在线家访", false);
        } else {
            JumpHandler.jump(this, jumpType, jumpContent);
        }
    }
}
