/*
 * Shows the classes of a video album, picks one video class as the selection and drives a
 * MediaPlayer for it, with the player's callbacks keeping a shared play status. updateAlbum fills
 * the list and a matching list of selection flags, then chooses the last-viewed video class or
 * else the first video class. Taps on the VideoPlayView come back through its Callback methods,
 * and taps on list rows arrive as VideoClickPlayEvent on the EventBus; both lead to
 * createNewPlayer, which replaces any old player and reports study progress. setVideoPlayView has
 * to be called before an album with a video class is applied, since updateAlbum sets the cover on
 * that view. The host activity passes its resume and pause through onActivityResume and
 * onActivityPause.
 */
package com.hq.tutor.activity.albumdetail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.event.VideoClassSelectEvent;
import com.hq.tutor.activity.albumdetail.event.VideoClickPlayEvent;
import com.hq.tutor.activity.albumdetail.model.PlayStatus;
import com.hq.tutor.activity.albumdetail.network.AlbumContent;
import com.hq.tutor.activity.albumdetail.network.AlbumStudyReportHelper;
import com.hq.tutor.activity.albumdetail.network.ClassContent;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.floatwindow.FloatWindowEvent;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.model.ShareData;
import com.hq.tutor.player.MediaPlayer;
import com.hq.tutor.task.TaskReportHelper;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoAlbumDetailListFragment extends Fragment implements VideoPlayView.Callback  {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private VideoAlbumDetailListRecyclerViewAdapter mRecyclerAdapter;

    private TextView mTextViewClassNum;

    private List<ClassContent> mClassList;
    /**
     * One flag per class, the same length as mClassList, true at most at mCurrentSelection; the
     * adapter keeps this same list and reads it when binding rows.
     */
    private List<Boolean> mClassStatus;

    /**
     * Null until the first createNewPlayer, and set back to null after a class completes or
     * onStopPlayer runs.
     */
    public MediaPlayer mVideoPlayer;
    // 0 idle, 1 playing, 2 paused, 3 error, 4 completed
    public int mPlayStatus = PlayStatus.NOT_START;

    private VideoPlayView mVideoPlayView;

    /**
     * Index into mClassList of the selected video class, or -1 when none is selected.
     */
    private int mCurrentSelection = -1;

    /**
     * Set from onStartPlay and used both to scale seek progress and to find the halfway point for
     * the task report.
     */
    private long mMediaDuration;
    private long mCurrentPlayPosition;

    private AlbumContent mAlbumContent;
    private int mTaskId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_class_list, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        //解决RecyclerView刷新时闪烁问题
        ((SimpleItemAnimator)(mRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        mTextViewClassNum = view.findViewById(R.id.textview_class_number);

        // Unregistered only in onDestroy, so a view made again finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initRecyclerView();
        // Also refills the adapter, since initRecyclerView has just replaced it with an empty one
        // when the view is made again.
        if (mAlbumContent != null) {
            updateAlbum(mAlbumContent, mTaskId);
        }
        return view;
    }

    private void initRecyclerView() {
        mLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // After updateData the adapter holds the same mClassList and mClassStatus objects, so
        // setCurrentSelect changes show once notifyItemChanged is called.
        mRecyclerAdapter = new VideoAlbumDetailListRecyclerViewAdapter(getActivity());
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    public void setVideoPlayView(VideoPlayView videoPlayView) {
        mVideoPlayView = videoPlayView;
        mVideoPlayView.setCallback(this);
    }

    public void updateAlbum(AlbumContent albumContent, int taskId) {
        mAlbumContent = albumContent;
        mTaskId = taskId;
        // An album that arrives before the view is applied when onCreateView makes it.
        if (mTextViewClassNum == null) {
            return;
        }
        // The count comes from contentNum rather than the list size, so it is shown even when
        // contents is empty.
        mTextViewClassNum.setText("共" + albumContent.contentNum + "节");
        // On an empty list this returns early, leaving mClassList, mClassStatus and
        // mCurrentSelection as an earlier album left them.
        if (albumContent.contents == null || albumContent.contents.size() == 0) {
            return;
        }
        mClassList = albumContent.contents;

        mClassStatus = new ArrayList<>();
        for (int i = 0; i < mClassList.size(); ++i) {
            mClassStatus.add(false);
        }
        int firstVideoIndex = -1;
        int selected = -1;
        // One pass records the first video class and stops at the first class that is both last
        // viewed and a video. For contentTypes [1, 2, 4] with isLastView on index 2,
        // firstVideoIndex is 1 and index 2 is selected; with isLastView only on index 0, it is
        // ignored and index 1 is chosen.
        for (int i = 0; i < mClassList.size(); ++i) {
            if (isVideoClass(i)) {
                if (firstVideoIndex == -1) {
                    firstVideoIndex = i;
                }
            }
            if (mClassList.get(i).isLastView && isVideoClass(i)) {
                selected = i;
                mCurrentSelection = i;
                mClassStatus.set(i, true);
                break;
            }
        }
        // With no video class at all, mCurrentSelection stays -1, so no cover is set and no
        // selection event is posted.
        if (selected == -1) {
            mCurrentSelection = firstVideoIndex;
            if (firstVideoIndex != -1) {
                mClassStatus.set(firstVideoIndex, true);
            }
        }
        if (mCurrentSelection != -1) {
            mVideoPlayView.setCover(mClassList.get(mCurrentSelection).contentCover);
            EventBus.getDefault().post(new VideoClassSelectEvent(mCurrentSelection));
        }
        mRecyclerAdapter.updateData(mClassList, mClassStatus, albumContent.isVip == 1);
        scrollToCurrentPosition();
    }

    @Override
    public void clickPlay() {
        if (mCurrentSelection == -1) {
            return;
        }
        // A true result from AppModel.onCheckVip for the selected class stops playback here.
        boolean hasToast = AppModel.onCheckVip((AppCompatActivity) getActivity(), mClassList.get(mCurrentSelection), true);
        if (hasToast) {
            return;
        }
        mVideoPlayView.onHintPlayIv();
        // Status 0 builds a player, as do error and completed (3, 4), so the class plays again;
        // status 2 resumes. Playing (1) is left as it is.
        if (mPlayStatus == PlayStatus.NOT_START || mPlayStatus == PlayStatus.ERROR || mPlayStatus == PlayStatus.COMPLETE) {
            createNewPlayer();
        } else if (mPlayStatus == PlayStatus.PAUSED) {
            mVideoPlayer.play();
        }

    }

    @Override
    public void clickPause() {
        // Only a playing player is paused; the status becomes PAUSED later, through the onPause
        // callback.
        if (mPlayStatus == PlayStatus.PLAYING) {
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            }
        }
    }

    ShareDialog mShareDialog;
    public void clickShare() {
        // No video class is selected, or the list has not loaded: there is nothing to share.
        if (mCurrentSelection == -1) {
            return;
        }
        // mClassList is set here, because mCurrentSelection leaves -1 only inside updateAlbum and
        // the later selection changes.
        ClassContent contentData = mClassList.get(mCurrentSelection);
        if(mAlbumContent != null && mAlbumContent.share != null && contentData != null ){
            ShareData data = new ShareData();
            data.type = ShareData.TYPE_WEBPAGE;
            data.description = contentData.contentName;
            data.title = contentData.contentTitle;
            data.thumb = contentData.contentCover;
            data.duration = contentData.duration;
            data.url = mAlbumContent.share.url;
            data.qrUrl = contentData.qrUrl;
            // The dialog is built once and reused; each call loads it with the current class's
            // data.
            if (mShareDialog == null) {
                mShareDialog = new ShareDialog(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShareClick(int scene) {

                    }

                    @Override
                    public void onShareComplete(int scene, int type) {

                    }
                });
            }

            mShareDialog.onSetData(data);
            mShareDialog.showDialog(mShareDialog,getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void seekStart() {
        Log.d("AliPlayer","seek start");
        if (mVideoPlayer != null) {
            // Seeks are passed on only while playing; a paused or stopped player ignores the seek
            // bar.
            if (mPlayStatus == PlayStatus.PLAYING) {
                mVideoPlayer.seekStart();
            }
        }
    }

    @Override
    public void seekEnd(int progress) {
        Log.e("AliPlayer","seek end:" + progress + "  mMediaDuration=" + mMediaDuration);
        if (mVideoPlayer != null) {
            if (mPlayStatus == PlayStatus.PLAYING) {
                if(mMediaDuration>0) {
                    // mMediaDuration is divided by 1000 first with integer division. For example,
                    // 90500 becomes 90, so progress=3 passes 270.
                    int seekTime = (int)(progress*(mMediaDuration/1000));
                    Log.e("AliPlayer","seek end player time:" + seekTime);
                    mVideoPlayer.seekEnd(seekTime);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoClickPlayEvent event) {
        Log.d("AliPlayer","onEvent:AudioClickPlayEvent:" + event.index);
        // Indexes outside the list are dropped before any lookup.
        if (event.index < 0 || event.index >= mClassList.size()) {
            return;
        }
        boolean hasToast = AppModel.onCheckVip((AppCompatActivity) getActivity(), mClassList.get(event.index), true);
        if (hasToast) {
            return;
        }
        // A class that is not a video is opened through its jumpType and jumpContent instead of
        // playing, and it counts toward the task when mTaskId is positive.
        if (!isVideoClass(event.index)) {
            JumpHandler.jump(getActivity(), mClassList.get(event.index).jumpType, mClassList.get(event.index).jumpContent);
            if (mTaskId > 0) {
                TaskReportHelper.reportStudyTask(mAlbumContent.albumId, mTaskId);
            }
            return;
        }
        if (event.index != mCurrentSelection) {
            Log.d("AliPlayer","onEvent:AudioClickPlayEvent:selection change from:" + mCurrentSelection + " to " + event.index);
            //修改选中项，
            setCurrentUnSelect(mCurrentSelection);
            // Progress for the class being left is reported only if its player had started.
            if (mPlayStatus == PlayStatus.PLAYING || mPlayStatus == PlayStatus.PAUSED) {
                AlbumStudyReportHelper.report(mAlbumContent.albumId, mClassList.get(mCurrentSelection), (int)mCurrentPlayPosition);
            }
            mCurrentSelection = event.index;
            setCurrentSelect(mCurrentSelection);

            mVideoPlayView.setCover(mClassList.get(mCurrentSelection).contentCover);
            EventBus.getDefault().post(new VideoClassSelectEvent(mCurrentSelection));
            //创建新的播放器
            createNewPlayer();
        } else {
            // Tapping the selected row again goes through clickPlay, which resumes or restarts
            // depending on mPlayStatus.
            clickPlay();
        }
    }

    /**
     * Makes the halfway task report fire once per player; createNewPlayer clears it.
     */
    private boolean mHasReportTask;
    private void createNewPlayer() {
        Log.d("AliPlayer","create new player");
        // The old player is stopped and released before it is replaced.
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
        }
        // Reset at once so the old player's status cannot steer clickPlay or the seek callbacks
        // before the new player starts.
        mPlayStatus = PlayStatus.NOT_START;
        mHasReportTask = false;

        mVideoPlayer = MediaPlayer.createPlayer(new MediaPlayer.OnMediaPlayCallback() {
            @Override
            public void onStartPlay(long duration) {
                mMediaDuration = duration;
                mPlayStatus = PlayStatus.PLAYING;
                scrollToCurrentPosition();
                EventBus.getDefault().post(new FloatWindowEvent());
            }

            @Override
            public void onPlay() {
                mPlayStatus = PlayStatus.PLAYING;
            }

            @Override
            public void onPause() {
                mPlayStatus = PlayStatus.PAUSED;
            }

            @Override
            public void onPosition(long position) {
                mCurrentPlayPosition = position;
                if (mTaskId <= 0) {
                    return;
                }
                // Fires once per player when position passes half the duration. With a duration of
                // 600000, the first position above 300000 reports the task.
                if (!mHasReportTask && mCurrentPlayPosition > (mMediaDuration / 2)) {
                    mHasReportTask = true;
                    HQLog.log("VidePlay. reportStudyTask:" + mCurrentPlayPosition + ";" + mMediaDuration);
                    TaskReportHelper.reportStudyTask(mAlbumContent.albumId, mTaskId);
                }
            }

            @Override
            public void onError() {
                ToastUtil.show("播放出错了");
                mPlayStatus = PlayStatus.ERROR;
            }

            @Override
            public void onCompletion() {
                mPlayStatus = PlayStatus.COMPLETE;
                // The finished player is released and cleared first, so the createNewPlayer
                // reached through playNext finds null and skips stop and release.
                mVideoPlayer.release();
                mVideoPlayer = null;
                // The full duration is reported as the progress for a completed class.
                AlbumStudyReportHelper.report(mAlbumContent.albumId, mClassList.get(mCurrentSelection), (int)mMediaDuration);
                playNext();
            }
        });
        mVideoPlayer.load(mClassList.get(mCurrentSelection));
        mVideoPlayView.setPlayer(mVideoPlayer);
        //上报学习进度
        AlbumStudyReportHelper.report(mAlbumContent.albumId, mClassList.get(mCurrentSelection), 0);
    }

    //播放下一个
    private void playNext() {
        if (mCurrentSelection == -1) {
            return;
        }
        // Searches forward from the class after the current one, then wraps to the start. With
        // video classes at 1, 3 and 5 and the current one at 5, the forward search finds nothing
        // and the wrap picks 1. When the current class is the only video, nextIndex stays equal to
        // it and playback ends.
        int nextIndex = mCurrentSelection;
        for (int i = mCurrentSelection + 1; i < mClassList.size(); ++i) {
            if (isVideoClass(i)) {
                nextIndex = i;
                break;
            }
        }
        if (nextIndex == mCurrentSelection) {
            for (int i = 0; i < mCurrentSelection; ++i) {
                if (isVideoClass(i)) {
                    nextIndex = i;
                    break;
                }
            }
        }
        if (nextIndex != mCurrentSelection) {
            setCurrentUnSelect(mCurrentSelection);
            mCurrentSelection = nextIndex;
            setCurrentSelect(mCurrentSelection);
            createNewPlayer();
            EventBus.getDefault().post(new VideoClassSelectEvent(mCurrentSelection));
        }
    }

    /**
     * Keeps the flag and the drawn row in step; the index must be a valid position in
     * mClassStatus.
     */
    private void setCurrentUnSelect(int currentSelection) {
        mClassStatus.set(currentSelection, false);
        mRecyclerAdapter.notifyItemChanged(currentSelection);
    }

    private void setCurrentSelect(int currentSelection) {
        mClassStatus.set(currentSelection, true);
        mRecyclerAdapter.notifyItemChanged(currentSelection);
    }

    private boolean isVideoClass(int index) {
        // Out-of-range indexes give false, so callers can pass -1 or a position past the end.
        if (index >= mClassList.size() || index < 0) {
            return false;
        }
        ClassContent content = mClassList.get(index);
        // Only contentType 2 or 4 is played here; other types go through JumpHandler in onEvent.
        if (content.contentType == 2 || content.contentType == 4) {
            return true;
        }
        return false;
    }

    /**
     * Set only when onActivityPause paused a playing player, so onActivityResume resumes that
     * pause and not one the user made.
     */
    private boolean mPlayerPausedByFragment;

    private void scrollToCurrentPosition() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                mRecyclerView.scrollToPosition(mCurrentSelection);
            });
        }
    }

    /******************************** Activity onResume 和 onPause **************************************************/

    public void onActivityResume() {
        if (mVideoPlayer != null && mPlayerPausedByFragment) {
            mVideoPlayer.play();
            mPlayerPausedByFragment = false;
        }
    }

    public void onActivityPause() {
        // Only a playing player is paused and marked, so a player the user already paused stays
        // paused on resume.
        if (mVideoPlayer != null && mPlayStatus == PlayStatus.PLAYING) {
            mPlayerPausedByFragment = true;
            mVideoPlayer.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The same stop, release and clear that createNewPlayer does before building a replacement; a
     * later tap that builds a player makes a new one.
     */
    public void onStopPlayer() {
        if (mVideoPlayer == null) {
            return;
        }
        mVideoPlayer.stop();
        mVideoPlayer.release();
        mVideoPlayer = null;
    }
}
