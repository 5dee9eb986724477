/*
 * Binds one class row of an album list: the cover, the title, the duration for video types, a lock
 * or text-jump icon, and the VIP and trial badges. A tap posts a VideoClickPlayEvent carrying the
 * index given at the last bind.
 */
package com.hq.tutor.activity.albumdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.event.VideoClickPlayEvent;
import com.hq.tutor.activity.albumdetail.network.ClassContent;
import com.hq.tutor.model.CurrentUserInfo;
import com.hq.tutor.util.TimeStringUtil;

import org.greenrobot.eventbus.EventBus;

public class VideoAlbumClassContentViewHolder extends RecyclerView.ViewHolder {

    private ImageView mImageViewClock;
    private ImageView mImageViewCover;
    private TextView mTextViewTitle;
    private TextView mTextViewClassDuration;
    private ImageView mImageViewJump;
    private View mRootView;
    /**
     * Reset on every bind because holders are recycled, so a tap reports the row's current
     * position.
     */
    private int mIndex;
    private boolean mIsVipAlbum;
    private ClassContent mClassContent;
    private TextView mTvTrial;
    private ImageView mTypeIv;

    public static VideoAlbumClassContentViewHolder createViewHolder(ViewGroup parent, boolean isVipAlbum) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_album_class_content, parent, false);
        return new VideoAlbumClassContentViewHolder(v, isVipAlbum);
    }

    public VideoAlbumClassContentViewHolder(@NonNull View itemView, boolean isVipAlbum) {
        super(itemView);
        mRootView = itemView;
        mIsVipAlbum = isVipAlbum;

        mImageViewClock = itemView.findViewById(R.id.imageview_class_clock);
        mImageViewCover = mRootView.findViewById(R.id.imageview_class_image);
        mTvTrial = mRootView.findViewById(R.id.tv_video_trial);
        mTextViewTitle = mRootView.findViewById(R.id.textview_class_title);
        mTextViewClassDuration = mRootView.findViewById(R.id.textview_class_length);
        mImageViewJump = mRootView.findViewById(R.id.imageview_text_class);
        // The VIP badge is an ImageView, even though its id carries a text-view prefix.
        mTypeIv = mRootView.findViewById(R.id.textview_class_type);

        mRootView.setOnClickListener(v -> {
            // The holder does not start playback itself; it only posts the bound index.
            EventBus.getDefault().post(new VideoClickPlayEvent(mIndex));
        });
    }

    public void bindClassContent(ClassContent classContent, int index, boolean isSelect) { //内容绑定方法
        mIndex = index;
        mClassContent = classContent;
        Glide.with(mRootView.getContext())
                .load(classContent.contentCover)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                .placeholder(R.drawable.icon_video_album_cover_default)
                .into(mImageViewCover);

        mTextViewTitle.setText(classContent.contentTitle);
        // The title is enabled only for the selected row; this is what marks that row as selected.
        mTextViewTitle.setEnabled(isSelect);//判断是否是选中状态


        // Content types 2 and 4 count as video, and only they show the clock icon and the
        // duration.
        if (isVideoClass()) { //时钟图标和时间的显示控制
            mTextViewClassDuration.setText(TimeStringUtil.timeParse(classContent.duration));
            mTextViewClassDuration.setVisibility(View.VISIBLE);
            mImageViewClock.setVisibility(View.VISIBLE);
        } else {
            mTextViewClassDuration.setVisibility(View.GONE);
            mImageViewClock.setVisibility(View.GONE);
        }

        // The lock check comes before the type check. A locked video shows the lock icon, an
        // unlocked video hides the icon but keeps its space, and other types show the text-jump
        // icon.
        if (isLocked()) {
            mImageViewJump.setVisibility(View.VISIBLE);
            mImageViewJump.setImageResource(R.drawable.icon_audio_video_album_lock_jump);
        } else if (isVideoClass()) {
            mImageViewJump.setVisibility(View.INVISIBLE);
        } else {
            mImageViewJump.setVisibility(View.VISIBLE);
            mImageViewJump.setImageResource(R.drawable.icon_audio_video_album_text_jump);
        }
        mTypeIv.setVisibility(classContent.isVip==1 ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the trial label's space, while GONE lets the VIP badge collapse.
        mTvTrial.setVisibility(classContent.isTrial==1 ? View.VISIBLE : View.INVISIBLE);
    }


    private boolean isVideoClass() {
        return mClassContent.contentType == 2 || mClassContent.contentType == 4;
    }

    /**
     * Type 3 is never locked. Any other class is locked only when the album is VIP, the user is
     * not VIP and the class is not a trial. For example, a VIP album viewed by a non-VIP user
     * locks a class with isTrial 0 but not one with isTrial 1.
     */
    private boolean isLocked() {
        if (mClassContent.contentType == 3)
            return false; //文本内容不加锁
        return mIsVipAlbum && !CurrentUserInfo.get().isVip && mClassContent.isTrial == 0;
    }
}
