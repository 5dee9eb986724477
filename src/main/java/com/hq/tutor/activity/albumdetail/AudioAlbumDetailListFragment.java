/*
 * Lists an album's classes and plays the selected audio class. updateAlbum builds mClassStatus,
 * which holds one ItemStatus per entry of mClassList at the same index, picks a starting selection
 * and hands both lists to the adapter. clickPlay, clickPrevious, clickNext and the EventBus click
 * events move mCurrentSelection and call createNewPlayer, whose callback keeps mPlayStatus, the
 * row states and mMediaCallback in step. Progress goes to AlbumStudyReportHelper when a class
 * loads, when it is left while playing or paused, and when it completes. setMediaInfoCallback must
 * be called before playback starts, because the player callbacks call mMediaCallback without a
 * null check.
 */
package com.hq.tutor.activity.albumdetail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.event.AudioClassPlayingStateChangeEvent;
import com.hq.tutor.activity.albumdetail.event.AudioClassSelectEvent;
import com.hq.tutor.activity.albumdetail.event.AudioClickPauseEvent;
import com.hq.tutor.activity.albumdetail.event.AudioClickPlayEvent;
import com.hq.tutor.activity.albumdetail.model.ItemStatus;
import com.hq.tutor.activity.albumdetail.model.PlayStatus;
import com.hq.tutor.activity.albumdetail.network.AlbumContent;
import com.hq.tutor.activity.albumdetail.network.AlbumStudyReportHelper;
import com.hq.tutor.activity.albumdetail.network.ClassContent;
import com.hq.tutor.common.AppModel;
import com.hq.tutor.floatwindow.AlbumHelper;
import com.hq.tutor.floatwindow.FloatWindowEvent;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.log.HQLog;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.player.MediaPlayer;
import com.hq.tutor.task.TaskReportHelper;
import com.hq.tutor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioAlbumDetailListFragment extends Fragment {
    private List<ClassContent> mClassList;
    /**
     * Row state per class, at the same index as mClassList; rebuilt by each updateAlbum call.
     */
    private List<Integer> mClassStatus;
    private AudioAlbumClassListRecyclerViewAdapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private AlbumContent mAlbumContent;
    /**
     * Index into mClassList of the selected class, or -1; updateAlbum only ever selects an audio
     * class.
     */
    private int mCurrentSelection = -1;
    private TextView mTextViewClassNum;
    private MediaPlayer.OnMediaPlayCallback mMediaCallback;
    public MediaPlayer mAudioPlayer;
    /**
     * Player state: 0 means a player was created but onStartPlay has not fired, 1 playing, 2
     * paused, 3 error, 4 completed. clickPlay pauses on 1, resumes on 2 and builds a new player on
     * 0, 3 and 4.
     */
    public int mPlayStatus = PlayStatus.NOT_START;
    /**
     * Set in onStartPlay; used to scale seek progress and for the half-way task check.
     */
    private long mMediaDuration;
    /**
     * Last position from onPosition; reported as the stopping point when the selection moves away.
     */
    private long mCurrentPlayPosition;
    /**
     * Makes the task report fire at most once per player, because createNewPlayer clears it.
     */
    private boolean mHasReportTask;
    private int mTaskId;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album_class_list, container, false);
        mRecyclerView = v.findViewById(R.id.recyclerview);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mTextViewClassNum = v.findViewById(R.id.textview_class_number);
        // Paired with unregister in onDestroy, so events keep arriving until the fragment itself
        // is destroyed, not only its view. A view made again finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Applies an album that was stored earlier, either before any view existed or before the
        // view was recreated.
        initRecyclerView();
        if (mAlbumContent != null) {
            updateAlbum(mAlbumContent, mTaskId);
        }
        return v;
    }

    private void initRecyclerView() {
        mLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerAdapter = new AudioAlbumClassListRecyclerViewAdapter(getActivity());
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    public void setMediaInfoCallback(MediaPlayer.OnMediaPlayCallback mediaCallback) {
        mMediaCallback = mediaCallback;
    }

    public void updateAlbum(AlbumContent albumContent, int taskId) {
        mAlbumContent = albumContent;
        mTaskId = taskId;
        // An album that arrives before the view is applied when onCreateView makes it.
        if (mTextViewClassNum == null) {
            return;
        }
        // The count shown comes from contentNum, not from the size of the contents list.
        mTextViewClassNum.setText("共" + mAlbumContent.contentNum + "节");
        if (mAlbumContent.contents == null || mAlbumContent.contents.size() == 0) {
            return;
        }
        mClassList = mAlbumContent.contents;
        mClassStatus = new ArrayList<>();
        //初始状态为3
        for (int i = 0; i < mClassList.size(); i++) {
            mClassStatus.add(ItemStatus.STATUS_UNSELECT);
        }
        int lastView = -1;
        int firstUnlock = -1;
        // Takes the first audio class flagged isLastView and remembers the first audio class as a
        // fallback. With [video, audio, audio+isLastView], firstUnlock becomes 1 and selection 2,
        // shown with the last-view state.
        for (int i = 0; i < mClassList.size(); i++) {
            if (isAudioClass(i) && firstUnlock == -1) {
                firstUnlock = i;
            }
            if (mClassList.get(i).isLastView && isAudioClass(i)) {
                mCurrentSelection = i;
                mClassStatus.set(i, ItemStatus.STATUS_SELECT_PAUSE_LAST_VIEW);
                lastView = i;
                break;
            }
        }
        if (lastView == -1 && firstUnlock != -1) {
            mCurrentSelection = firstUnlock;
            mClassStatus.set(firstUnlock, ItemStatus.STATUS_SELECT_PAUSE);
        }
        if (mCurrentSelection != -1) {
            // Only announces the selection; nothing plays until a click creates a player.
            EventBus.getDefault().post(new AudioClassSelectEvent(mCurrentSelection));
        }
        mRecyclerAdapter.updateData(mClassList, mClassStatus, albumContent.isVip == 1);
        Log.d("AudioAlbumDetailList", "updateAlbum:" + mCurrentPlayPosition);
        scrollToCurrentPosition();
    }

    //点击播放
    public void clickPlay() {
        if (mCurrentSelection == -1) {
            return;
        }
        // Gives up when AppModel.onCheckVip returns true for the selected class.
        boolean isVipClass = AppModel.onCheckVip((AppCompatActivity) getActivity(), mClassList.get(mCurrentSelection),
                true);
        if (isVipClass) {
            return;
        }
        if (mPlayStatus == PlayStatus.PLAYING) {
            if (mAudioPlayer != null) {
                mAudioPlayer.pause();
            }
        } else if (mPlayStatus == PlayStatus.NOT_START || mPlayStatus == PlayStatus.ERROR || mPlayStatus == PlayStatus.COMPLETE) {
            createNewPlayer();
        } else if (mPlayStatus == PlayStatus.PAUSED) {
            if (mAudioPlayer != null) {
                mAudioPlayer.play();
            }
        }
    }

    //点击前一节
    public void clickPrevious() {
        // Searches backward for an unlocked audio class, then wraps from the end down to just
        // above the current one. With 5 classes, current 1, class 0 a video and classes 3 and 4
        // open audio, the backward loop finds nothing and the wrap picks 4. If no class qualifies,
        // nothing changes.
        int current = mCurrentSelection;
        if (mCurrentSelection == -1) {
            return;
        }
        for (int i = mCurrentSelection - 1; i >= 0; i--) {
            if (!isClassLocked(i) && isAudioClass(i)) {
                mCurrentSelection = i;
                break;
            }
        }
        //没找到，再从尾找
        if (current == mCurrentSelection) {
            for (int i = mClassList.size() - 1; i > mCurrentSelection; i--) {
                if (!isClassLocked(i) && isAudioClass(i)) {
                    mCurrentSelection = i;
                    break;
                }
            }
        }
        // The report uses the old index and the old player's position, so it must run before
        // createNewPlayer replaces them.
        if (current != mCurrentSelection) {
            setCurrentUnSelect(current);
            if (mPlayStatus == PlayStatus.PLAYING || mPlayStatus == PlayStatus.PAUSED) {
                AlbumStudyReportHelper.report(mAlbumContent.albumId, mClassList.get(current), (int) mCurrentPlayPosition);
            }
            if (mCurrentSelection != -1) {
                EventBus.getDefault().post(new AudioClassSelectEvent(mCurrentSelection));
                // Shows the new row as selected but paused until onStartPlay switches it to
                // playing.
                updateClassPlayState(false);
            }
            createNewPlayer();
        }
    }

    //点击下一节
    public void clickNext() {
        if (mCurrentSelection == -1) {
            return;
        }
        boolean isVipClass = AppModel.onCheckVip((AppCompatActivity) getActivity(), mClassList.get(mCurrentSelection),
                true);
        if (isVipClass) {
            return;
        }
        int current = mCurrentSelection;
        // Searches forward, then wraps from index 0. With 4 classes and current 3, the first loop
        // is empty and the second finds the earliest open audio class. This is also reached from
        // onCompletion, so playback keeps going round the album; if only one class qualifies,
        // playback stops after it.
        for (int i = current + 1; i < mClassList.size(); i++) {
            if (!isClassLocked(i) && isAudioClass(i)) {
                mCurrentSelection = i;
                break;
            }
        }
        //没找到，继续找
        if (current == mCurrentSelection) {
            for (int i = 0; i < mCurrentSelection; i++) {
                if (!isClassLocked(i) && isAudioClass(i)) {
                    mCurrentSelection = i;
                    break;
                }
            }
        }
        if (current != mCurrentSelection) {
            setCurrentUnSelect(current);
            if (mPlayStatus == PlayStatus.PLAYING || mPlayStatus == PlayStatus.PAUSED) {
                AlbumStudyReportHelper.report(mAlbumContent.albumId, mClassList.get(current), (int) mCurrentPlayPosition);
            }
            EventBus.getDefault().post(new AudioClassSelectEvent(mCurrentSelection));
            updateClassPlayState(false);
            createNewPlayer();
        }
    }

    public void seekStart() {
        Log.d("AliPlayer", "seek start");
        // Seeking is ignored unless playing, so seeks made while paused or loading are dropped.
        if (mAudioPlayer != null && mPlayStatus == PlayStatus.PLAYING) {
            mAudioPlayer.seekStart();
        }
    }

    public void seekEnd(int progress) {
        Log.d("AliPlayer", "seek end:" + progress);
        if (mAudioPlayer != null && mPlayStatus == PlayStatus.PLAYING) {
            if (mMediaDuration > 0) {
                // Progress is on a 0–1000 scale. For a duration of 200000 and progress 250, the
                // target is 200000*250/1000 = 50000, in the player's own units. The multiplication
                // is done as long.
                mAudioPlayer.seekEnd((int) ((mMediaDuration * progress) / 1000));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioClickPlayEvent event) {
        Log.d("AliPlayer", "onEvent:AudioClickPlayEvent:" + event.index);
        // Ignores indexes outside the list.
        if (event.index < 0 || event.index >= mClassList.size()) {
            return;
        }
        boolean isVipClass = AppModel.onCheckVip((AppCompatActivity) getActivity(), mClassList.get(event.index), true);
        if (isVipClass) {
            return;
        }
        if (isAudioClass(event.index)) {
            // Clicking another audio row switches to it and starts it; clicking the current row
            // toggles through clickPlay.
            if (event.index != mCurrentSelection) {
                Log.d("AliPlayer", "onEvent:AudioClickPlayEvent:selection change from:" + mCurrentSelection + " to " + event.index);
                // The old row must be unselected and reported before mCurrentSelection is
                // overwritten, because both use that index.
                setCurrentUnSelect(mCurrentSelection);
                if (mPlayStatus == PlayStatus.PLAYING || mPlayStatus == PlayStatus.PAUSED) {
                    AlbumStudyReportHelper.report(mAlbumContent.albumId, mClassList.get(mCurrentSelection), (int) mCurrentPlayPosition);
                }
                mCurrentSelection = event.index;
                EventBus.getDefault().post(new AudioClassSelectEvent(mCurrentSelection));
                updateClassPlayState(false);
                createNewPlayer();
            } else {
                clickPlay();
            }
        } else {
            // Rows that are not audio open through JumpHandler, and the study task is reported at
            // once, with no half-way rule.
            JumpHandler.jump(getActivity(), mClassList.get(event.index).jumpType, mClassList.get(event.index).jumpContent);
            if (mTaskId > 0) {
                TaskReportHelper.reportStudyTask(mAlbumContent.albumId, mTaskId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioClickPauseEvent event) {
        Log.d("AliPlayer", "onEvent:AudioClickPauseEvent");
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    /**
     * Replaces any existing player (stopping and releasing it first), resets the status and the
     * task flag, then loads the selected class and reports position 0 for it.
     */
    private void createNewPlayer() {
        Log.d("AliPlayer", "create new player");
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
        }
        mPlayStatus = PlayStatus.NOT_START;
        mHasReportTask = false;
        mAudioPlayer = MediaPlayer.createPlayer(new MediaPlayer.OnMediaPlayCallback() {
            @Override
            public void onStartPlay(long duration) {
                // The duration is stored before the position callbacks can compare against it.
                mMediaDuration = duration;
                EventBus.getDefault().post(new AudioClassPlayingStateChangeEvent(true));
                mPlayStatus = PlayStatus.PLAYING;
                updateClassPlayState(true);
                mMediaCallback.onStartPlay(duration);
                scrollToCurrentPosition();
                // Passes the new player to AlbumHelper.
                AlbumHelper.getInstance().onChangePlayerState(mAudioPlayer);
                EventBus.getDefault().post(new FloatWindowEvent());
            }

            @Override
            public void onPlay() {
                EventBus.getDefault().post(new AudioClassPlayingStateChangeEvent(true));
                mPlayStatus = PlayStatus.PLAYING;
                mMediaCallback.onPlay();
                updateClassPlayState(true);
            }

            @Override
            public void onPause() {
                EventBus.getDefault().post(new AudioClassPlayingStateChangeEvent(false));
                mPlayStatus = PlayStatus.PAUSED;
                mMediaCallback.onPause();
                updateClassPlayState(false);
            }

            @Override
            public void onPosition(long position) {
                mMediaCallback.onPosition(position);
                mCurrentPlayPosition = position;
                if (mTaskId <= 0) {
                    return;
                }
                //听一半以上算完成
                if (!mHasReportTask && mCurrentPlayPosition > mMediaDuration / 2) {
                    mHasReportTask = true;
                    HQLog.log("AudioPlay. reportStudyTask:" + mCurrentPlayPosition + ";" + mMediaDuration);
                    TaskReportHelper.reportStudyTask(mAlbumContent.albumId, mTaskId);
                }
            }

            @Override
            public void onError() {
                // The player is not released here; status ERROR makes the next clickPlay build a
                // new one, and that step stops and releases this player.
                ToastUtil.show("播放出错了");
                mPlayStatus = PlayStatus.ERROR;
                mMediaCallback.onError();
            }

            @Override
            public void onCompletion() {
                mPlayStatus = PlayStatus.COMPLETE;
                EventBus.getDefault().post(new AudioClassPlayingStateChangeEvent(false));
                updateClassPlayState(false);
                mMediaCallback.onCompletion();
                // The player is released and cleared before clickNext, so the createNewPlayer
                // inside clickNext does not stop or release it again.
                mAudioPlayer.release();
                mAudioPlayer = null;
                // A finished class is reported with its full duration as the position.
                AlbumStudyReportHelper.report(mAlbumContent.albumId, mClassList.get(mCurrentSelection), (int) mMediaDuration);
                clickNext();
            }
        });
        mAudioPlayer.load(mClassList.get(mCurrentSelection));
        AlbumStudyReportHelper.report(mAlbumContent.albumId, mClassList.get(mCurrentSelection), 0);
    }

    /**
     * Changes only the selected row: playing when true, selected-paused when false.
     */
    private void updateClassPlayState(boolean isPlaying) {
        if (isPlaying) {
            mClassStatus.set(mCurrentSelection, ItemStatus.STATUS_SELECT_PLAYING);
        } else {
            mClassStatus.set(mCurrentSelection, ItemStatus.STATUS_SELECT_PAUSE);
        }
        Log.d("AliPlayer", "notify state change:" + mCurrentSelection);
        mRecyclerAdapter.notifyItemChanged(mCurrentSelection);
    }


    private void setCurrentUnSelect(int index) {
        mClassStatus.set(index, ItemStatus.STATUS_UNSELECT);
        mRecyclerAdapter.notifyItemChanged(index);
    }

    //是否已锁定
    private boolean isClassLocked(int index) {
        ClassContent content = mClassList.get(index);
        // Content type 3 is never locked. Other classes are locked only when the album's isVip is
        // nonzero, the user is not VIP, and the class has isTrial 0.
        if (content.contentType == 3) {
            return false;
        }
        return mAlbumContent.isVip != 0 && !CurrentUserInfo.get().isVip && content.isTrial == 0;
    }

    //是否是音频课
    private boolean isAudioClass(int index) {
        // Returns false for -1 or any out-of-range index instead of throwing, so callers may pass
        // unchecked indexes.
        if (index < mClassList.size() && index >= 0) {
            ClassContent classContent = mClassList.get(index);
            return (classContent.contentType == 1 || classContent.contentType == 5);
        }
        return false;
    }

    private void scrollToCurrentPosition() {
        // Skips scrolling when the activity is gone or finishing. runOnUiThread lets the player
        // callbacks call this.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        getActivity().runOnUiThread(()->{
            mRecyclerView.scrollToPosition(mCurrentSelection);
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AliPlayer", "Fragment destroy");
        // Matches the register in onCreateView; the player is not stopped here, which is left to
        // onStopPlayer.
        EventBus.getDefault().unregister(this);
    }

    public void onStopPlayer() {
        // Requires a live player, since mAudioPlayer is used without a check; mPlayStatus is left
        // as it was.
        mAudioPlayer.stop();
        mAudioPlayer.release();
        mAudioPlayer = null;
    }
}
