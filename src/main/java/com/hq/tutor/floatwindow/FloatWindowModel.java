/*
 * Builds the floating audio window's view and drives it. The play/pause button toggles the current
 * MediaPlayer, the delete button stops it and closes the window, and progress callbacks write
 * elapsed/duration text. getView must run first, because every other method uses the child views
 * it finds. Only one player is held at a time.
 */
package com.hq.tutor.floatwindow;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hq.tutor.App;
import com.hq.tutor.R;
import com.hq.tutor.player.MediaPlayer;
import com.hq.tutor.util.TimeStringUtil;

public class FloatWindowModel {

    private ImageView mImgIv;
    private TextView mTitleTv;
    private TextView mTimeTv;
    private ImageView mPlayIv;

    private MediaPlayer mMediaPlayer;
    String mStrDuration;

    public View getView() {
        View view = LayoutInflater.from(App.sApp).inflate(R.layout.window_audio, null, false);
        // Inflating with a null root drops the layout root's params, so width and height are set
        // here.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mImgIv = view.findViewById(R.id.iv_windowAudio_img);
        mTitleTv = view.findViewById(R.id.tv_windowAudio_title);
        mTimeTv = view.findViewById(R.id.tv_windowAudio_time);
        mPlayIv = view.findViewById(R.id.iv_windowAudio_play);
        initListener(view);
        return view;
    }

    /**
     * Stops and releases the previous player before taking the new one, so only one is kept.
     * mediaPlayer must not be null. Each progress callback rewrites the time text. It is handed
     * over as it starts playing, so the button shows pause.
     */
    public void onChangePlayerState(MediaPlayer mediaPlayer) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = mediaPlayer;
        mPlayIv.setSelected(true);
        mPlayIv.setImageResource(R.drawable.icon_audio_class_pause_status);
        mediaPlayer.setOnMediaListener(position -> {
            mTimeTv.setText(formatSeekbarString(position));
        });
    }

    public void setWindowInfo(FloatWindowInfo info) {
        if (info != null) {
            mTitleTv.setText(info.title);
            // Glide loads the image with rounded corners of radius 80 and shows the default image
            // until it loads; a null info is ignored.
            Glide.with(App.sApp)
                    .load(info.imgUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(80)))
                    .placeholder(R.drawable.icon_audio_class_image_default)
                    .into(mImgIv);
        }
    }

    public void setDuration(String duration) {
        mStrDuration = duration;
    }

    private void initListener(View view) {
        // Stops and drops the player, then closes the window through the helper singleton.
        view.findViewById(R.id.iv_windowAudio_del).setOnClickListener(v -> {
            onStop();
            AlbumHelper.getInstance().onCancel();
        });
        mPlayIv.setOnClickListener(v -> {
            // Selected means playing: pause and show the play icon, otherwise play and show the
            // pause icon, then flip the state.
            if (mPlayIv.isSelected()) {
                onPause();
                mPlayIv.setImageResource(R.drawable.icon_audio_class_play_status);
            } else {
                onPlay();
                mPlayIv.setImageResource(R.drawable.icon_audio_class_pause_status);
            }
            mPlayIv.setSelected(!mPlayIv.isSelected());
        });
    }

    private void onPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.play();
        }
    }

    private void onPause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    private void onStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Cleared so later play and pause are no-ops and onChangePlayerState does not stop it
            // again.
            mMediaPlayer = null;
        }
    }

    private String formatSeekbarString(long position) {
        // The time text stays blank until setDuration gives a non-empty value. Example: if
        // timeParse gives 01:23 and the duration is 05:00, the text is 01:23/05:00.
        if (TextUtils.isEmpty(mStrDuration)) {
            return "";
        }
        String pos = TimeStringUtil.timeParse(position);
        return pos + "/" + mStrDuration;
    }

}
