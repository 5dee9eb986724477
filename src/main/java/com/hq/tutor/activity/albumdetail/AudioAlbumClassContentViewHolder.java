/*
 * Renders one row of an audio album's class list and turns taps into EventBus events. The adapter
 * calls bindClassContent with the item, its position and a status, and setStatus then sets icons,
 * badges and the title's enabled and selected state. That choice depends on the status, the
 * content type, and whether the album is VIP while the current user is not. A tap on the play
 * button posts a pause event when the row is playing and a play event otherwise. A tap anywhere
 * else on the row always posts a play event for its index, because the type and lock checks are
 * attached only to the button.
 */
package com.hq.tutor.activity.albumdetail;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.event.AudioClickPauseEvent;
import com.hq.tutor.activity.albumdetail.event.AudioClickPlayEvent;
import com.hq.tutor.activity.albumdetail.model.ItemStatus;
import com.hq.tutor.activity.albumdetail.network.ClassContent;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.util.TimeStringUtil;

import org.greenrobot.eventbus.EventBus;

public class AudioAlbumClassContentViewHolder extends RecyclerView.ViewHolder {

    private View mRootView;
    private TextView mTextViewClassName;
    private TextView mTextViewDuration;
    private ImageView mTypeIv;
    private ImageView mImageViewPlaybutton;
    private ImageView mImageViewPlaying;
    private ImageView mImageViewJump;
    private ImageView mImageViewFront;
    private View mViewLastPlay;
    private View mViewTrial;
    /**
     * Fixed at construction. Together with the user's VIP flag and the item's isTrial, it decides
     * the lock icon and the trial badge.
     */
    private boolean mIsVipAlbum;
    /**
     * Replaced on every bind. The click listeners and the helper checks read this field and
     * mIndex, so they always act on the most recently bound item.
     */
    private ClassContent mClassContent;
    private int mIndex;
    // Status 0: playing, 1: normal, 2: last played; anything else is not playable here
    private int mStatus = ItemStatus.STATUS_UNSELECT;

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself.
     */
    public static AudioAlbumClassContentViewHolder createViewHolder(ViewGroup parent, boolean isVipAlbum) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_audio_album_class_content, parent, false);
        return new AudioAlbumClassContentViewHolder(itemView, isVipAlbum);
    }

    public AudioAlbumClassContentViewHolder(View itemView, boolean isVipAlbum) {
        super(itemView);

        mRootView = itemView;
        mIsVipAlbum = isVipAlbum;
        mTextViewClassName = itemView.findViewById(R.id.textview_class_name);
        mTextViewDuration = mRootView.findViewById(R.id.textview_class_duration);
        mViewLastPlay = mRootView.findViewById(R.id.textview_last_play_hint);
        mImageViewPlaybutton = mRootView.findViewById(R.id.imageview_play_status);
        mViewTrial = mRootView.findViewById(R.id.textview_play_trial);
        mImageViewJump = mRootView.findViewById(R.id.imageview_jump);
        mImageViewFront = mRootView.findViewById(R.id.imageview_front_icon);
        mTypeIv = mRootView.findViewById(R.id.imageview_class_type);

        // Non-audio and locked items are ignored here, so those rows can react only through the
        // row click set below.
        mImageViewPlaybutton.setOnClickListener(v -> {
            if (!isAudioClass()) {
                return;
            }
            if (isLocked()) {
                return;
            }
            // Acts as a toggle: a playing row asks to pause, and every other status, including
            // paused or last viewed, asks to play from mIndex.
            if (mStatus == ItemStatus.STATUS_SELECT_PLAYING) {
                Log.d("AliPlayer", "Post click pause event:" + mIndex);
                EventBus.getDefault().post(new AudioClickPauseEvent());
            } else {
                Log.d("AliPlayer", "Post click play event:" + mIndex);
                EventBus.getDefault().post(new AudioClickPlayEvent(mIndex));
            }
        });

        // Posts play with no type or lock check. Whatever receives AudioClickPlayEvent decides
        // what to do with the index.
        mRootView.setOnClickListener(v -> EventBus.getDefault().post(new AudioClickPlayEvent(mIndex)));
    }

    public void bindClassContent(ClassContent classContent, int index, int status) {
        mClassContent = classContent;
        mIndex = index;
        mTextViewClassName.setText(classContent.contentTitle);
        mTextViewDuration.setText(TimeStringUtil.timeParse(classContent.duration));
        // classContent.isVip: 是否为vip课 1：vip课 0：非vip课
        mTypeIv.setVisibility(classContent.isVip == 1 ? View.VISIBLE : View.INVISIBLE);
        // Must run after mClassContent is assigned, since setStatus reads its isTrial and
        // contentType.
        setStatus(status);
    }

    /**
     * The three selected statuses share the first branch, and any other value is handled as
     * unselected. Each branch sets every badge's visibility because holders are recycled and would
     * otherwise show the previous row's state.
     */
    private void setStatus(int status) {
        mStatus = status;
        if (status == ItemStatus.STATUS_SELECT_PAUSE
                || status == ItemStatus.STATUS_SELECT_PLAYING
                || status == ItemStatus.STATUS_SELECT_PAUSE_LAST_VIEW) {
            mTextViewClassName.setEnabled(true);
            mTextViewClassName.setSelected(true);
            mImageViewJump.setVisibility(View.GONE);
            mImageViewPlaybutton.setVisibility(View.VISIBLE);
            if (mStatus == ItemStatus.STATUS_SELECT_PLAYING) {
                mImageViewPlaybutton.setImageResource(R.drawable.icon_audio_class_pause_status);
                // The animated playing image is looked up and loaded through Glide only the first
                // time this holder plays. Later binds reuse it, so the other branches must
                // null-check it.
                if (mImageViewPlaying == null) {
                    mImageViewPlaying = mRootView.findViewById(R.id.imageview_playing);
                    Glide.with(mRootView.getContext()).load(R.drawable.playing).into(mImageViewPlaying);
                }
                mImageViewPlaying.setVisibility(View.VISIBLE);
                mImageViewFront.setVisibility(View.INVISIBLE);
                // The playing row is not the last played one; its trial badge follows the rule
                // below.
                mViewLastPlay.setVisibility(View.GONE);
                mViewTrial.setVisibility(mIsVipAlbum && !CurrentUserInfo.get().isVip && mClassContent.isTrial == 1 ? View.VISIBLE : View.GONE);
            } else {
                mImageViewFront.setImageResource(R.drawable.icon_audio_album_audio_class_type);
                if (mImageViewPlaying != null) mImageViewPlaying.setVisibility(View.INVISIBLE);
                mImageViewFront.setVisibility(View.VISIBLE);
                // A selected but locked row swaps its play button for the lock jump icon, for
                // example VIP album, non-VIP user, isTrial 0.
                if (isLocked()) {
                    mTextViewClassName.setEnabled(false);
                    mImageViewPlaybutton.setVisibility(View.GONE);
                    mViewLastPlay.setVisibility(View.GONE);
                    mViewTrial.setVisibility(View.GONE);
                    mImageViewJump.setVisibility(View.VISIBLE);
                    mImageViewJump.setImageResource(R.drawable.icon_audio_video_album_lock_jump);
                } else {
                    mImageViewPlaybutton.setImageResource(R.drawable.icon_audio_class_play_status);
                    // The trial badge appears only when the user would otherwise be locked out:
                    // VIP album, non-VIP user and isTrial 1.
                    if (mIsVipAlbum && !CurrentUserInfo.get().isVip && mClassContent.isTrial == 1) {
                        mViewTrial.setVisibility(View.VISIBLE);
                    } else {
                        mViewTrial.setVisibility(View.GONE);
                    }
                    if (status == ItemStatus.STATUS_SELECT_PAUSE_LAST_VIEW) {
                        mViewLastPlay.setVisibility(View.VISIBLE);
                    } else {
                        mViewLastPlay.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            mTextViewClassName.setEnabled(false);
            mTextViewClassName.setSelected(false);
            mImageViewPlaybutton.setVisibility(View.GONE);
            mViewTrial.setVisibility(View.GONE);
            mViewLastPlay.setVisibility(View.GONE);
            mImageViewJump.setVisibility(View.GONE);
            mImageViewFront.setVisibility(View.VISIBLE);
            if (mImageViewPlaying != null) mImageViewPlaying.setVisibility(View.INVISIBLE);
            // Unselected audio rows show the lock icon when locked, otherwise the trial badge by
            // the same rule. Non-audio rows always get the text-type front icon and a jump arrow.
            if (isAudioClass()) {
                mImageViewFront.setImageResource(R.drawable.icon_audio_album_audio_class_type);
                if (isLocked()) {
                    mImageViewJump.setVisibility(View.VISIBLE);
                    mImageViewJump.setImageResource(R.drawable.icon_audio_video_album_lock_jump);
                } else if (mIsVipAlbum && !CurrentUserInfo.get().isVip && mClassContent.isTrial == 1) {
                    mViewTrial.setVisibility(View.VISIBLE);
                } else {
                    mViewTrial.setVisibility(View.GONE);
                }
            } else {
                mImageViewFront.setImageResource(R.drawable.icon_audio_album_text_class_type);
                mImageViewJump.setVisibility(View.VISIBLE);
                mImageViewJump.setImageResource(R.drawable.icon_audio_video_album_text_jump);
            }
        }
    }

    /**
     * Content types 1 and 5 count as audio. Any other type gets the text-style icons when
     * unselected and is ignored by the play button.
     */
    private boolean isAudioClass() {
        return mClassContent.contentType == 1 || mClassContent.contentType == 5;
    }

    /**
     * Type 3 is never locked, whatever the VIP state. Otherwise, for example, VIP album plus
     * non-VIP user plus isTrial 0 gives locked; isTrial 1 gives unlocked with a trial badge; a VIP
     * user is never locked.
     */
    private boolean isLocked() {
        if (mClassContent.contentType == 3) {
            return false;
        }
        return mIsVipAlbum && !CurrentUserInfo.get().isVip
                && mClassContent.isTrial == 0;
    }

}
