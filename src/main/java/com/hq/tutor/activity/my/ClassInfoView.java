/*
 * Compound view showing one MyStudy course entry: cover image, type badge, progress text and
 * title. Every constructor inflates view_my_class_info into itself and caches the child views, so
 * update works any time after construction. A click opens AudioAlbumActivity for types 1 and 5 and
 * VideoAlbumActivity for any other type. The id is passed as a String extra named albumid.
 */
package com.hq.tutor.activity.my;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.AudioAlbumActivity;
import com.hq.tutor.activity.albumdetail.VideoAlbumActivity;
import com.hq.tutor.network.user.MyStudy;

public class ClassInfoView extends LinearLayout {
    /**
     * The last entry passed to update. It is null until then, and while it is null, clicks do
     * nothing.
     */
    private MyStudy mMyStudy;
    private ImageView mImageViewCover;
    private ImageView mImageViewType;
    private TextView mTextViewProgress;
    private TextView mTextViewTitle;

    public ClassInfoView(Context context) {
        super(context);
        init();
    }

    public ClassInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClassInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ClassInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Passing true for attachToRoot places the layout's views directly under this
        // LinearLayout, after which the orientation is forced to vertical.
        LayoutInflater.from(getContext()).inflate(R.layout.view_my_class_info, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        mImageViewCover = findViewById(R.id.imageview_class_image);
        mImageViewType = findViewById(R.id.imageview_class_type);
        mTextViewProgress = findViewById(R.id.textview_class_progress);
        mTextViewTitle = findViewById(R.id.textview_class_title);
        this.setOnClickListener(view -> {
            if (mMyStudy == null) {
                return;
            }
            if (mMyStudy.type == 1 || mMyStudy.type == 5) {
                Intent intent = new Intent(getContext(), AudioAlbumActivity.class);
                // Concatenating with an empty string turns the id into its String form, e.g. 42
                // becomes "42".
                intent.putExtra("albumid", "" + mMyStudy.id);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), VideoAlbumActivity.class);
                intent.putExtra("albumid", "" + mMyStudy.id);
                getContext().startActivity(intent);
            }
        });
    }

    public void update(MyStudy myStudy) {
        this.mMyStudy = myStudy;
        // The placeholder drawable shows until Glide finishes loading the cover.
        Glide.with(getContext()).load(myStudy.cover).placeholder(R.drawable.icon_video_album_cover_default).into(mImageViewCover);
        mTextViewProgress.setText(myStudy.percentage);
        mTextViewTitle.setText(myStudy.name);
        // The badge uses the same type test as the click handler, so the icon and the opened
        // screen agree.
        if (myStudy.type == 1 || myStudy.type == 5) {
            mImageViewType.setImageResource(R.drawable.icon_mainpage_album_audio_type);
        } else {
            mImageViewType.setImageResource(R.drawable.icon_mainpage_album_video_type);
        }

    }
}
