/*
 * Shows one album's video classes: a player sized to the screen width above a two-page pager
 * holding a class list and a web introduction. onCreate builds the pages and tabs, then loads the
 * album, and updateAlbum hands the result to the list page. The list page's VideoClassSelectEvent
 * then sets the current class, which supplies the title, the counters, the like and collect state,
 * the id sent by like and collect requests, and the floating-window info. Like and collect
 * requests change the screen only after the server accepts them. Pressing back moves a playing
 * video into a floating window when overlay permission exists, and otherwise asks for it once or
 * stops playback.
 */
package com.hq.tutor.activity.albumdetail;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.JsonObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.albumdetail.event.VideoClassSelectEvent;
import com.hq.tutor.activity.albumdetail.model.PlayStatus;
import com.hq.tutor.activity.albumdetail.network.AlbumContent;
import com.hq.tutor.activity.albumdetail.network.AlbumContentService;
import com.hq.tutor.activity.albumdetail.network.ClassContent;
import com.hq.tutor.activity.webview.js.JsActivityResultLauncher;
import com.hq.tutor.activity.webview.js.JsHostActivity;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.common.AppStatic;
import com.hq.tutor.common.CallBack;
import com.hq.tutor.floatwindow.AlbumHelper;
import com.hq.tutor.floatwindow.FloatWindowEvent;
import com.hq.tutor.floatwindow.FloatWindowInfo;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.util.SystemUtil;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.util.UiUtils;
import com.hq.tutor.view.PermissionDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements JsHostActivity by returning the launcher that onCreate builds once, through
 * getActivityResultLauncher.
 */
public class VideoAlbumActivity extends BaseActivity implements JsHostActivity {
    private VideoPlayView mVideoPlayView;
    AlbumWebDetailFragment webDetailFragment;
    private VideoAlbumDetailListFragment mAlbumDetailListFragment;

    private TextView mClassTitle;
    private TextView mTotalTv;
    private ImageView mVipIv;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    private TabLayoutMediator mTabLayoutMediator;

    private String mAlbumId;
    /**
     * Read from the intent with a default of 0 and passed, together with the album, to the list
     * page in updateAlbum.
     */
    private int mTaskId;
    private AlbumContent mAlbumContent;
    private JsActivityResultLauncher mJsActivityResultLauncher;
    /**
     * zanTotal and playTotal are copied from each selected class, and onShowTotal displays them.
     * zanTotal then moves by one after each accepted like or unlike.
     */
    private int zanTotal = 0;
    private int playTotal = 0;
    /**
     * Sent as "contentId" by the like and collect requests. It stays 0 until a class selection
     * event has been accepted.
     */
    private int contentId;
    /**
     * The accepted class. Like and collect results are written back into it, so reselecting it
     * shows them.
     */
    private ClassContent mClassContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_album);
        // Needed for the class selection and floating-window events handled below; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        mAlbumId = getIntent().getStringExtra("albumid");
        mTaskId = getIntent().getIntExtra("taskid", 0);
        HQLog.log("VideoAlbumActivity:onCreate:" + mAlbumId + ";taskId:" + mTaskId);
        // A recreated screen gets its pages back from the fragment manager, which the pager tags
        // "f" + position; the pager shows those, so the screen keeps them.
        Fragment listPage = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment webPage = getSupportFragmentManager().findFragmentByTag("f1");
        // Falls back to new instances on a first launch, when no fragment with these tags exists
        // yet.
        mAlbumDetailListFragment = listPage != null ? (VideoAlbumDetailListFragment) listPage : new VideoAlbumDetailListFragment();
        webDetailFragment = webPage != null ? (AlbumWebDetailFragment) webPage : new AlbumWebDetailFragment();
        mClassTitle = findViewById(R.id.textview_title);
        mTotalTv = findViewById(R.id.tv_video_num);
        mVipIv = findViewById(R.id.iv_video_vip);
        mTabLayout = findViewById(R.id.tablayout);
        mViewPager = findViewById(R.id.viewpager);

        ViewPagerStateAdapter adapter = new ViewPagerStateAdapter(this);
        mViewPager.setAdapter(adapter);
        // Swiping is turned off, so the page changes only when a tab is tapped.
        mViewPager.setUserInputEnabled(false);

        // A limit of 1 keeps both pages alive while the other one is showing.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The introduction URL is reloaded each time the second page is selected. Before
                // the album has loaded nothing is requested, because mAlbumContent is still null.
                if (position == 1 && webDetailFragment != null && mAlbumContent != null) {
                    webDetailFragment.loadUrl(mAlbumContent.introductionUrl);
                }
            }
        });
        // With the indicator removed, the selected tab is shown only by TabItem.select and
        // TabItem.unselect.
        mTabLayout.setSelectedTabIndicator(null);
        // Passes autoRefresh true and smoothScroll false. Position 0 gets the catalogue label and
        // every other position gets the introduction label.
        mTabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, true, false, (tab, position) -> {
            TabItem tabItem = new TabItem(VideoAlbumActivity.this);
            if (position == 0) {
                tabItem.setData("目录");
            } else {
                tabItem.setData("简介");
            }
            tab.setCustomView(tabItem);
        });
        mTabLayoutMediator.attach();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabItem tabItem = (TabItem) tab.getCustomView();
                tabItem.select();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TabItem tabItem = (TabItem) tab.getCustomView();
                tabItem.unselect();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener was added after attach, so the first tab's look is set here by hand:
        // selected for the catalogue and unselected for the introduction.
        TabItem tabItem = (TabItem) mTabLayout.getTabAt(0).getCustomView();
        tabItem.select();
        tabItem = (TabItem) mTabLayout.getTabAt(1).getCustomView();
        tabItem.unselect();


        mVideoPlayView = findViewById(R.id.videoplayview);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoPlayView.getLayoutParams();
        int screenWidth = UiUtils.getScreenWidth();
        // Gives the player a 16:9 height from the width; for example, a width of 1080 gives 1080 *
        // 9 / 16 = 607 in integer division.
        layoutParams.height = screenWidth * 9 / 16;
        mVideoPlayView.setActivity(this);
        // The list page receives the player view before loadAlbum starts, so it is already in
        // place when updateAlbum calls into the page.
        mAlbumDetailListFragment.setVideoPlayView(mVideoPlayView);

        // The request runs asynchronously, and its result arrives later in updateAlbum.
        loadAlbum();

        mJsActivityResultLauncher = new JsActivityResultLauncher(this);

        findViewById(R.id.imageview_video_back).setOnClickListener(v -> onBackPressed());
        mLikeTv = findViewById(R.id.tv_video_like);
        // The button's selected state chooses the request type: 2 when the class is already liked,
        // and 1 when it is not.
        mLikeTv.setOnClickListener(v -> {
            if (mLikeTv.isSelected()) {
                onFabulous(2);
            } else {
                onFabulous(1);
            }
        });


        mCollectTv = findViewById(R.id.tv_video_collect);
        // The collect request is sent only from onSuc of AppModel.onCheckPerfectSutdent; onFail
        // does nothing.
        mCollectTv.setOnClickListener(v -> AppModel.onCheckPerfectSutdent(this, new CallBack() {
            @Override
            public void onSuc(Object o) {
                if (mCollectTv.isSelected()) {
                    onCollect(2);
                } else {
                    onCollect(1);
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        }));

        mShareTv = findViewById(R.id.tv_video_share);
        mShareTv.setOnClickListener(v -> {
            mAlbumDetailListFragment.clickShare();
        });
        AlbumHelper.getInstance().initFloatWindow();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the resources' current configuration rather than from
        // newConfig.
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // On devices where SystemUtil.isStrangePhone returns true, the window flags and system
            // UI stay as they are, but the player still fills the screen.
            if (!SystemUtil.isStrangePhone()) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mVideoPlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoPlayView.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            // Undoes the landscape flags and returns the player to full width with a 16:9 height.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mVideoPlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoPlayView.getLayoutParams();
            int screenWidth = UiUtils.getScreenWidth();
            layoutParams.height = screenWidth * 9 / 16;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    private TextView mLikeTv;
    TextView mCollectTv;
    private TextView mShareTv;

    /**
     * The response body is ignored; success alone flips mLikeTv. For example, with zanTotal 10 and
     * no like yet, an accepted type 1 request selects the button and shows 11. The new values are
     * written into mClassContent so that reselecting the class shows them.
     */
    private void onFabulous(int type) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("contentId", contentId);
        jsonObject.addProperty("type", type);

        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(AlbumContentService.class)
                .onFabulous(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object data) {
                                   mLikeTv.setSelected(!mLikeTv.isSelected());
                                   if (mLikeTv.isSelected()) {
                                       zanTotal++;
                                   } else {
                                       zanTotal--;
                                   }
                                   if (mClassContent != null) {
                                       mClassContent.isFabulous = mLikeTv.isSelected();
                                       mClassContent.fabulousTotal = zanTotal;
                                   }
                                   onShowTotal();
                               }
                           }
                        , throwable -> {
                    // On failure, API errors are shown as a toast and other errors are printed.
                    // The button and the counters stay unchanged.
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException(((ApiException) throwable));
                    } else {
                        throwable.printStackTrace();
                    }
                });
        // The subscription is kept in mDisposable together with those of the other requests in
        // this screen.
        mDisposable.add(disposable);
    }

    /**
     * Works like onFabulous, but only flips mCollectTv and isCollect; no counter changes.
     */
    final void onCollect(int type) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("contentId", contentId);
        jsonObject.addProperty("type", type);

        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(AlbumContentService.class)
                .onCollect(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object data) {
                                   mCollectTv.setSelected(!mCollectTv.isSelected());
                                   if (mClassContent != null) {
                                       mClassContent.isCollect = mCollectTv.isSelected();
                                   }
                               }
                           }
                        , throwable -> {
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException(((ApiException) throwable));
                    } else {
                        throwable.printStackTrace();
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * Sends the album id with the current user's token. A successful result goes to updateAlbum on
     * the schedulers that applySchedulers supplies.
     */
    private void loadAlbum() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("albumId", mAlbumId);
        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(AlbumContentService.class)
                .getAlbumContent(CurrentUserInfo.get().token, jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(this::updateAlbum
                        , throwable -> {
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException(((ApiException) throwable));
                    } else {
                        throwable.printStackTrace();
                    }
                });
        mDisposable.add(disposable);
    }

    /**
     * Hands back the two fragment instances onCreate holds instead of creating new ones, so the
     * activity keeps direct references to the fragments it calls into.
     */
    private class ViewPagerStateAdapter extends FragmentStateAdapter {
        /**
         * Returns the two fragments held by the activity instead of building new ones, so loadUrl,
         * clickShare and the player calls reach the pages actually on screen.
         */
        public ViewPagerStateAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the class list, and any other position is the web introduction.
            if (position == 0) {
                return mAlbumDetailListFragment;
            } else {
                return webDetailFragment;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    private void updateAlbum(AlbumContent albumContent) {
        mAlbumContent = albumContent;
        mAlbumDetailListFragment.updateAlbum(albumContent, mTaskId);
        // For a VIP album (isVip == 1) the VIP icon is shown and the share button is hidden.
        // INVISIBLE is used so the share button keeps its space.
        mVipIv.setVisibility(mAlbumContent.isVip == 1 ? View.VISIBLE : View.GONE);
        mShareTv.setVisibility(mAlbumContent.isVip == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoClassSelectEvent event) {
        Log.d("AliPlayer", "Activity:Video class select event:" + event.index);
        // An index outside the album's list of contents is ignored, and the current class stays as
        // it is.
        if (event.index < 0 || event.index >= mAlbumContent.contents.size())
            return;
        ClassContent content = mAlbumContent.contents.get(event.index);
        // The third argument of AppModel.onCheckVip is false here.
        boolean isVip = AppModel.onCheckVip(this, content, false);
        // The title, counters, like/collect state and float-window info change only when onCheckVip
        // returns false. Otherwise the previous class's values stay.
        if (!isVip) {
            mClassTitle.setText(content.contentTitle);
            contentId = content.contentId;
            mClassContent = content;
            zanTotal = content.fabulousTotal;
            playTotal = content.playTotal;
            onShowTotal();
            mLikeTv.setSelected(content.isFabulous);
            mCollectTv.setSelected(content.isCollect);

            // A new FloatWindowInfo is built for each accepted class, and the floating-window
            // handler hands it on.
            info = new FloatWindowInfo();
            info.title = content.contentTitle;
            info.imgUrl = content.contentCover;
        }
    }

    private void onShowTotal() {
        // For example, playTotal 120 and zanTotal 5 show as 120, the play label, a run of spaces,
        // 5 and the like label.
        mTotalTv.setText(playTotal + "播放量         " + zanTotal + "点赞");
    }

    FloatWindowInfo info;

    /**
     * No threadMode is given, so EventBus uses its default posting thread. info is still null if
     * no class has been accepted yet.
     */
    @Subscribe
    public void onEvent(FloatWindowEvent event) {
        AlbumHelper.getInstance().setWindowInfo(info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is forwarded so the list page can react to it.
        mAlbumDetailListFragment.onActivityResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A finishing screen has handed its player to the floating window, which keeps playing.
        if (!isFinishing()) {
            mAlbumDetailListFragment.onActivityPause();
        }
    }

    @Override
    public JsActivityResultLauncher getActivityResultLauncher() {
        return mJsActivityResultLauncher;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Without a player on the list page, back behaves normally.
        boolean hasPlayer = (mAlbumDetailListFragment != null) & (mAlbumDetailListFragment.mVideoPlayer != null);
        if (!hasPlayer) {
            super.onBackPressed();
            return;
        }

        // A video that is not playing is stopped and the screen closes; a floating window is shown
        // only while a video is playing.
        if (mAlbumDetailListFragment.mPlayStatus != PlayStatus.PLAYING) {
            mAlbumDetailListFragment.onStopPlayer();
            super.onBackPressed();
            return;
        }
        // With overlay permission, the floating window is shown and the screen closes without
        // stopping the player.
        if (XXPermissions.isGranted(this, Permission.SYSTEM_ALERT_WINDOW)) {
            AlbumHelper.getInstance().onShow();
            super.onBackPressed();
        } else if (!AppStatic.isRequestALert) {
            AppStatic.isRequestALert = true;
            onShowAlert();
        } else {
            mAlbumDetailListFragment.onStopPlayer();
            super.onBackPressed();
        }
    }

    /**
     * Every outcome closes the screen. Cancel and a denied request stop the player, and a granted
     * request shows the floating window first.
     */
    private void onShowAlert() {
        PermissionDialog dialog = new PermissionDialog(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onCancel() {
                mAlbumDetailListFragment.onStopPlayer();
                VideoAlbumActivity.this.finish();
            }

            @Override
            public void onOk() {
                XXPermissions.with(VideoAlbumActivity.this)
                        .permission(Permission.SYSTEM_ALERT_WINDOW)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                AlbumHelper.getInstance().onShow();
                                VideoAlbumActivity.this.finish();
                            }
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                mAlbumDetailListFragment.onStopPlayer();
                                VideoAlbumActivity.this.finish();
                            }
                        });
            }
        });
        dialog.showDialog(dialog, getSupportFragmentManager());

    }
    @Override
    protected int getStatusBarColor() {
        // Returns a color resource id, not a color value.
        return R.color.white;
    }
}
