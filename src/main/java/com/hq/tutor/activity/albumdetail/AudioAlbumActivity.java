/*
 * Runs an audio album screen: it fetches the album for the id in the launching intent, hands it to
 * the catalogue fragment, and then reacts to events on the default EventBus to show the selected
 * class's cover, title, counts and duration, and to swap the play button image. Playback stays
 * inside the catalogue fragment; this activity forwards play, next, previous and seek-bar drags to
 * it, and mirrors its position callbacks back into the seek bar. Like and collect requests change
 * local state only after the server answers. Pressing back while playing either opens a floating
 * window, asks for the overlay permission, or stops the player before leaving.
 */
package com.hq.tutor.activity.albumdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.JsonObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hq.tutor.R;
import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.activity.albumdetail.event.AudioClassPlayingStateChangeEvent;
import com.hq.tutor.activity.albumdetail.event.AudioClassSelectEvent;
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
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.model.ShareData;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.player.MediaPlayer;
import com.hq.tutor.util.TimeStringUtil;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.PermissionDialog;
import com.hq.tutor.view.SeekBarAndText;
import com.hq.tutor.view.ShareDialog;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements JsHostActivity by exposing the JsActivityResultLauncher created in onCreate.
 */
public class AudioAlbumActivity extends BaseActivity implements JsHostActivity {
    /**
     * Read from the "albumid" extra and sent as "albumId" in loadAlbum.
     */
    private String mAlbumId;
    /**
     * Null until loadAlbum succeeds; onShare and the introduction page check it before use.
     */
    private AlbumContent mAlbumContent;
    /**
     * Defaults to 0 when the intent has no "taskid" extra, and is passed to the catalogue fragment
     * together with the album.
     */
    private int mTaskId;

    private AudioAlbumDetailListFragment mAlbumDetailListFragment;
    private AlbumWebDetailFragment mWebDetailFragment;

    private ImageView mAudioImage;
    private TextView mAudioTitle;
    private ImageView mPlayPlay;
    private SeekBarAndText mSeekBar;
    /**
     * Duration of the selected class, used as the divisor for seek progress; it stays 0 until a
     * class is selected, so onPosition skips the progress update until then.
     */
    private long mMediaDuration;
    /**
     * Formatted total duration; while it is null or empty, formatSeekbarString returns an empty
     * string.
     */
    private String mStrDuration;

    private ImageView mShareIv;

    private ImageView mZanIv;
    private TextView mNumTv;
    private ImageView mCollectIv;
    private ImageView mVipIv;

    /**
     * Counts copied from the selected class and shown by onShowTotal; zanTotal also moves by one
     * after each accepted like or unlike.
     */
    private int playTotal = 0;
    private int zanTotal = 0;

    /**
     * Like state of the selected class; onFabulous uses it to choose the request type.
     */
    private boolean isZan = false;

    private JsActivityResultLauncher mJsActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_album);

        // Needed for the three onEvent subscribers below; onDestroy unregisters.
        EventBus.getDefault().register(this);

        mAlbumId = getIntent().getStringExtra("albumid");
        mTaskId = getIntent().getIntExtra("taskid", 0);

        // A recreated screen gets its pages back from the fragment manager, which the pager tags
        // "f" + position; the pager shows those, so the screen keeps them.
        Fragment listPage = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment webPage = getSupportFragmentManager().findFragmentByTag("f1");
        // On a fresh start the tags are absent, so new instances are made; on recreation the found
        // fragments are cast and reused, so the callback below is attached to the page actually
        // shown.
        mAlbumDetailListFragment = listPage != null ? (AudioAlbumDetailListFragment) listPage : new AudioAlbumDetailListFragment();
        // The seek bar is enabled only while audio is playing, and every pause, error or
        // completion disables it again.
        mAlbumDetailListFragment.setMediaInfoCallback(new MediaPlayer.OnMediaPlayCallback() {
            @Override
            public void onStartPlay(long duration) {
                mSeekBar.setEnabled(true);
            }

            @Override
            public void onPlay() {
                mSeekBar.setEnabled(true);
            }

            @Override
            public void onPause() {
                mSeekBar.setEnabled(false);
            }

            @Override
            public void onPosition(long position) {
                mSeekBar.setProgressText(formatSeekbarString(position));
                if (mMediaDuration > 0) {
                    // Progress is kept in thousandths of the duration. For example, at 30000 ms of
                    // a 120000 ms class, 30000 * 1000 / 120000 = 250. The multiplication is done
                    // in long before the int cast.
                    int progress = (int) (position * 1000 / mMediaDuration);
                    mSeekBar.setProgress(progress);
                }
            }

            @Override
            public void onError() {
                mSeekBar.setEnabled(false);
            }

            @Override
            public void onCompletion() {
                mSeekBar.setEnabled(false);
            }
        });

        mWebDetailFragment = webPage != null ? (AlbumWebDetailFragment) webPage : new AlbumWebDetailFragment();
        TabLayout tabLayout = findViewById(R.id.tablayout);
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        // The adapter hands back the two held fragment instances rather than building new ones.
        viewPager.setAdapter(new ViewPagerStateAdapter(this));
        // Swiping is off, so pages change only through the tabs.
        viewPager.setUserInputEnabled(false);
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The introduction page is loaded only when its tab is shown, not on creation.
                // Before the album has loaded it is skipped, as on the video album.
                if (position == 1 && mAlbumContent != null) {
                    mWebDetailFragment.loadUrl(mAlbumContent.introductionUrl);
                }
            }
        });
        // The default indicator is removed because the custom TabItem views show the selection
        // themselves.
        tabLayout.setSelectedTabIndicator(null);
        // With autoRefresh true and smoothScroll false, tab clicks jump straight to the page, and
        // each tab gets a TabItem with its label.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, true, false,
                (tab, position) -> {
                    TabItem item = new TabItem(AudioAlbumActivity.this);
                    if (position == 0) {
                        item.setData("目录");
                    } else {
                        item.setData("简介");
                    }
                    tab.setCustomView(item);
                });
        mediator.attach();

        // Keeps each TabItem's look in step with the selection; reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TabItem)tab.getCustomView()).select();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TabItem)tab.getCustomView()).unselect();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        ((TabItem)tabLayout.getTabAt(0).getCustomView()).select();
        ((TabItem)tabLayout.getTabAt(1).getCustomView()).unselect();

        mSeekBar = findViewById(R.id.seekbar);
        // A drag is bracketed by seekStart and seekEnd on the fragment. On release it passes the
        // final progress, in the same thousandths scale that onPosition writes.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mAlbumDetailListFragment.seekStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mAlbumDetailListFragment.seekEnd(seekBar.getProgress());
            }
        });
        // Starts disabled until the fragment reports playback.
        mSeekBar.setEnabled(false);

        mAudioImage = findViewById(R.id.imageview_audio_image);
        mAudioTitle = findViewById(R.id.textview_audio_title);
        ViewGroup previous = findViewById(R.id.layout_audio_previous);
        ViewGroup next = findViewById(R.id.layout_audio_next);
        mPlayPlay = findViewById(R.id.imageview_audio_play);

        mNumTv = findViewById(R.id.tv_audio_num);
        mZanIv = findViewById(R.id.iv_audio_like);
        mCollectIv = findViewById(R.id.iv_audio_collect);
        mVipIv = findViewById(R.id.iv_audio_vip);

        mZanIv.setOnClickListener(view -> {
            onFabulous();
        });
        mCollectIv.setOnClickListener(view -> {
            // Collecting goes ahead only when the check reports success; on failure nothing
            // happens here.
            AppModel.onCheckPerfectSutdent(AudioAlbumActivity.this, new CallBack() {
                @Override
                public void onSuc(Object ob) {
                    onCollect();
                }

                @Override
                public void onFail(Throwable throwable) {

                }
            });
        });
        // The request is asynchronous, so the album arrives through updateAlbum after onCreate has
        // finished wiring the controls below.
        loadAlbum();

        // Playback controls only forward to the catalogue fragment, which owns the player and its
        // list position.
        mPlayPlay.setOnClickListener(view -> mAlbumDetailListFragment.clickPlay());
        next.setOnClickListener(view -> mAlbumDetailListFragment.clickNext());
        previous.setOnClickListener(view -> mAlbumDetailListFragment.clickPrevious());

        mJsActivityResultLauncher = new JsActivityResultLauncher(this);

        mShareIv = findViewById(R.id.imageview_audio_share);
        mShareIv.setOnClickListener(view -> {
            onShare();
        });

        findViewById(R.id.imageview_audio_back).setOnClickListener(view -> {
            onBackPressed();
        });

        // The floating window is prepared up front so that onBackPressed can show it later.
        AlbumHelper.getInstance().initFloatWindow();
    }
    /**
     * Created on the first share and reused afterwards; only its data is replaced on each call.
     */
    ShareDialog mShareDialog;

    private void onShare() {
        // Sharing needs both the album's share link and a selected class; otherwise the click is
        // ignored.
        if (mAlbumContent == null || mAlbumContent.share == null || classContent == null) return;
        ShareData data = new ShareData();
        data.type = ShareData.TYPE_WEBPAGE;
        data.description = classContent.contentName;
        data.title = classContent.contentTitle;
        data.thumb = classContent.contentCover;
        data.duration = classContent.duration;
        // The link comes from the album, while the text, thumbnail, duration and QR link come from
        // the selected class.
        data.url = mAlbumContent.share.url;
        data.qrUrl = classContent.qrUrl;

        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(new ShareDialog.OnShareListener() {
                @Override
                public void onShareComplete(int type, int res) {

                }

                @Override
                public void onShareClick(int type) {

                }
            });
        }
        mShareDialog.onSetData(data);
        mShareDialog.showDialog(mShareDialog, getSupportFragmentManager());
    }

    /**
     * Posts the album id with the current user's token. On success the result goes to updateAlbum;
     * API errors show a toast, and any other error is dropped silently.
     */
    private void loadAlbum() {
        JsonObject param = new JsonObject();
        param.addProperty("albumId", mAlbumId);
        Disposable dispos = RetrofitServiceManager.getInstance().create(AlbumContentService.class)
                .getAlbumContent(CurrentUserInfo.get().token, param).compose(ResponseTransformer.handleResult()).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(albumContent -> {
                    updateAlbum(albumContent);
                }, throwable -> {
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                    }
                });
        // The subscription is kept in mDisposable, which this class uses but does not declare.
        mDisposable.add(dispos);
    }

    /**
     * Stores the album and passes it, with the task id, to the catalogue fragment, which drives
     * class selection from it.
     */
    private void updateAlbum(AlbumContent albumContent) {
        mAlbumContent = albumContent;
        mAlbumDetailListFragment.updateAlbum(albumContent, mTaskId);

        mVipIv.setVisibility(albumContent.isVip == 1 ? View.VISIBLE : View.GONE);
        // For VIP albums the share icon is made INVISIBLE, not GONE, so it still keeps its space;
        // the share label copies whatever visibility the icon ends up with.
        mShareIv.setVisibility(albumContent.isVip == 1 ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.textview_audio_share).setVisibility(mShareIv.getVisibility());
    }

    /**
     * Always reports two pages: position 0 is the catalogue and every other position is the web
     * introduction.
     */
    private class ViewPagerStateAdapter extends FragmentStateAdapter {

        public ViewPagerStateAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return mAlbumDetailListFragment;
            } else {
                return mWebDetailFragment;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * Rebuilt on each class selection and handed to AlbumHelper whenever a FloatWindowEvent
     * arrives; it is null before the first selection.
     */
    FloatWindowInfo info;
    ClassContent classContent;

    /**
     * Runs on the main thread. An index outside the album's contents is ignored, leaving the
     * previous selection in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioClassSelectEvent event) {
        Log.d("AliPlayer", "Activity:Audio class select event:" + event.index);
        if (event.index >= 0 && event.index < mAlbumContent.contents.size()) {
            classContent = mAlbumContent.contents.get(event.index);

            // The cover is loaded with corners rounded by 15, and a default image shows while it
            // loads.
            Glide.with(this)
                    .load(classContent.contentCover)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                    .placeholder(R.drawable.icon_audio_class_image_default)
                    .into(mAudioImage);
            mAudioTitle.setText(classContent.contentTitle);
            // Counts and like state are copied from the class, so a later onFabulous starts from
            // the server's values or from ones written back earlier.
            zanTotal = classContent.fabulousTotal;
            playTotal = classContent.playTotal;
            isZan = classContent.isFabulous;
            onShowTotal();
            mZanIv.setImageResource(classContent.isFabulous ? R.drawable.ic_like : R.drawable.ic_like_un);
            mCollectIv.setImageResource(classContent.isCollect ? R.drawable.ic_collect : R.drawable.ic_collect_un);

            // The assignment inside the call sets mMediaDuration and mStrDuration together, and
            // the seek text then resets to zero over the new total.
            mStrDuration = TimeStringUtil.timeParse(mMediaDuration = classContent.duration);
            mSeekBar.setProgressText(formatSeekbarString(0));

            // The float window is given the same formatted total.
            AlbumHelper.getInstance().setDuration(mStrDuration);

            info = new FloatWindowInfo();
            info.title = classContent.contentTitle;
            info.imgUrl = classContent.contentCover;
        }
    }

    /**
     * Builds the counts line from playTotal and zanTotal; it is called after each selection and
     * after each accepted like.
     */
    private void onShowTotal() {
        mNumTv.setText(playTotal + "播放      " + zanTotal + "点赞");
    }

    /**
     * The play button shows the pause image while playing and the play image otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioClassPlayingStateChangeEvent event) {
        Log.d("AliPlayer", "Activity:play state change event:" + event.isPlaying);
        if (event.isPlaying) {
            mPlayPlay.setImageResource(R.drawable.icon_audio_pause_big);
        } else {
            mPlayPlay.setImageResource(R.drawable.icon_audio_play_big);
        }
    }

    /**
     * With no threadMode, this runs on whatever thread posted the event.
     */
    @Subscribe
    public void onEvent(FloatWindowEvent event) {
        AlbumHelper.getInstance().setWindowInfo(info);
    }

    /**
     * Produces "elapsed/total", for example timeParse(position) joined by a slash to the stored
     * total. Before any class is selected it returns an empty string, so no half-formed text
     * appears.
     */
    private String formatSeekbarString(long milliseconds) {
        if (TextUtils.isEmpty(mStrDuration)) {
            return "";
        }
        return TimeStringUtil.timeParse(milliseconds) + "/" + mStrDuration;
    }

    @Override
    public JsActivityResultLauncher getActivityResultLauncher() {
        return mJsActivityResultLauncher;
    }

    /**
     * @desc 点赞/取消点赞
     */
    private void onFabulous() {
        // Nothing to like until a class is selected.
        if (classContent == null) return;
        JsonObject object = new JsonObject();
        object.addProperty("contentId", classContent.contentId);
        // type 2 undoes a like and 1 adds one, chosen from the current state. The local flag and
        // count flip only after the server accepts, and are written back into classContent, so
        // reselecting the class later shows them.
        object.addProperty("type", (isZan ? 2 : 1));
        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(AlbumContentService.class)
                .onFabulous(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe((data) -> {
                    isZan = !isZan;
                    mZanIv.setImageResource(isZan ? R.drawable.ic_like : R.drawable.ic_like_un);
                    if (isZan) {
                        zanTotal++;
                    } else {
                        zanTotal--;
                    }
                    classContent.isFabulous = isZan;
                    classContent.fabulousTotal = zanTotal;
                    onShowTotal();
                }, (throwable) -> {
                    // API errors show a toast; any other error is only printed, and the like state
                    // is left as it was.
                    if (throwable instanceof ApiException) {
                        ToastUtil.apiException((ApiException) throwable);
                        return;
                    }
                    throwable.printStackTrace();
                });
        mDisposable.add(disposable);
    }

    /**
     * @desc 收藏/取消收藏
     */
    final void onCollect() {
        if (classContent == null) return;
        JsonObject object = new JsonObject();
        object.addProperty("contentId", classContent.contentId);
        // Unlike likes, the collect state is read from and written straight into classContent; as
        // with likes, type 2 removes and 1 adds.
        object.addProperty("type", (classContent.isCollect ? 2 : 1));
        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(AlbumContentService.class)
                .onCollect(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(albumContent -> {
                            // The flag flips only after the server accepts, and the icon follows
                            // the new value.
                            classContent.isCollect = !classContent.isCollect;
                            mCollectIv.setImageResource(classContent.isCollect ? R.drawable.ic_collect : R.drawable.ic_collect_un);

                        }, (throwable) -> {
                            if (throwable instanceof ApiException) {
                                ToastUtil.apiException((ApiException) throwable);
                                return;
                            }
                            throwable.printStackTrace();
                        }
                );
        mDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Only when a player exists does the back press need special handling; otherwise the
        // activity leaves directly.
        if (mAlbumDetailListFragment != null & mAlbumDetailListFragment.mAudioPlayer != null) {
            if (mAlbumDetailListFragment.mPlayStatus == PlayStatus.PLAYING) {
                // With overlay permission already granted, the floating window is shown and the
                // activity closes while playback continues.
                if (XXPermissions.isGranted(this, "android.permission.SYSTEM_ALERT_WINDOW")) {
                    AlbumHelper.getInstance().onShow();
                    super.onBackPressed();
                    return;
                }
                // AppStatic.isRequestALert is a static flag, so the permission dialog appears only
                // while it is still false. After that, leaving while playing without permission
                // stops the player first.
                if (!AppStatic.isRequestALert) {
                    AppStatic.isRequestALert = true;
                    onShowAlert();
                } else {
                    mAlbumDetailListFragment.onStopPlayer();
                    super.onBackPressed();
                }
            } else {
                // When not playing, the player is stopped before leaving.
                mAlbumDetailListFragment.onStopPlayer();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every outcome closes the activity. Cancel or a denied permission stops the player first,
     * while a granted permission shows the floating window so playback continues.
     */
    private void onShowAlert() {
        PermissionDialog dialog = new PermissionDialog(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onCancel() {
                mAlbumDetailListFragment.onStopPlayer();
                finish();
            }

            @Override
            public void onOk() {
                // Requests the overlay permission when the user agrees in the dialog; the
                // callbacks above decide whether playback continues.
                XXPermissions.with(AudioAlbumActivity.this).permission("android.permission.SYSTEM_ALERT_WINDOW")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                AlbumHelper.getInstance().onShow();
                                finish();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                mAlbumDetailListFragment.onStopPlayer();
                                finish();
                            }
                        });
            }
        });
        // The dialog is shown through this activity's fragment manager.
        dialog.showDialog(dialog, getSupportFragmentManager());
    }

    @Override
    protected int getStatusBarColor() {
        // Supplies the status bar colour used by BaseActivity for this screen.
        return R.color.color_FFF9DA;
    }
}
