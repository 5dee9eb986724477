/*
 * Binds one album row: its rounded cover, title, interest names, audio or video badge, VIP crown
 * and content count, and records the album id and kind for the click handler. The click listener
 * is set once per holder in the constructor and reads the fields set by the latest
 * bindAlbumContent. A recycled holder therefore opens whichever album it currently shows, in
 * AudioAlbumActivity or VideoAlbumActivity.
 */
package com.hq.tutor.activity.albumlist;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.AudioAlbumActivity;
import com.hq.tutor.activity.albumdetail.VideoAlbumActivity;
import com.hq.tutor.model.Album;
import com.hq.tutor.model.Interest;

public class AlbumViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;
    /**
     * Id and kind of the album bound last, read on click, so bindAlbumContent sets them before the
     * row can be tapped.
     */
    private String mAlbumId;
    private boolean mIsVideoAlbum;
    public static AlbumViewHolder createViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_albumlist_album_content, viewGroup, false);
        return new AlbumViewHolder(view);
    }

    public AlbumViewHolder(@NonNull View itemView) {
        super(itemView);
        mRootView = itemView;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both target activities receive the album id as a string in the albumid extra.
                if (mIsVideoAlbum) {
                    Intent intent = new Intent(itemView.getContext(), VideoAlbumActivity.class);
                    intent.putExtra("albumid", mAlbumId);
                    itemView.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(itemView.getContext(), AudioAlbumActivity.class);
                    intent.putExtra("albumid", mAlbumId);
                    itemView.getContext().startActivity(intent);
                }

            }
        });
    }

    public void bindAlbumContent(FragmentActivity activity, Album albumContent) {

        mAlbumId = albumContent.id;
        ImageView coverImageView = mRootView.findViewById(R.id.imageview_album_image);
        // The RoundedCorners radius of 10 is in pixels; the placeholder drawable shows while the
        // cover loads.
        Glide.with(activity)
                .load(albumContent.cover)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                .placeholder(R.drawable.icon_albumlist_album_default)
                .into(coverImageView);
        // The else branch clears the title, so a recycled row never keeps the previous album's
        // name.
        if (!TextUtils.isEmpty(albumContent.name)) {
            TextView titleView = mRootView.findViewById(R.id.textview_album_title);
            titleView.setText(albumContent.name);
        } else {
            ((TextView) mRootView.findViewById(R.id.textview_album_title)).setText("");
        }

        TextView descTextView = mRootView.findViewById(R.id.textview_album_desc);
        StringBuilder stringBuilder = new StringBuilder();
        // Each interest name is followed by a space, so interests A and B give "A B " with a
        // trailing space.
        for (Interest interest: albumContent.interests) {
            stringBuilder.append(interest.interestName);
            stringBuilder.append(" ");
        }
        descTextView.setText(stringBuilder.toString());
        ImageView typeImageView = mRootView.findViewById(R.id.imageview_album_type);
        // Any other type value, including one not otherwise handled, counts as video, so the row
        // shows the video badge and a click opens VideoAlbumActivity.
        if (albumContent.type == 1 || albumContent.type == 5) {
            //type 1、5 按音频专辑处理
            typeImageView.setImageResource(R.drawable.icon_albumlist_album_audio_type);
            mIsVideoAlbum = false;
        } else {
            typeImageView.setImageResource(R.drawable.icon_albumlist_album_video_type);
            mIsVideoAlbum = true;
        }

        // The crown shows only when isVip is exactly 1. Any other value hides it, which also
        // resets a recycled row.
        if (albumContent.isVip == 1) {
            mRootView.findViewById(R.id.imageview_vip_crown).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.imageview_vip_crown).setVisibility(View.GONE);
        }

        TextView numberTextView = mRootView.findViewById(R.id.textview_album_number);
        // For example, a contentNum of 12 shows "12节".
        numberTextView.setText(albumContent.contentNum + "节");
    }
}
