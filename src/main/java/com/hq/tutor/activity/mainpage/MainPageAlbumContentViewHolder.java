/*
 * Fills a block of up to four album cards in two rows of two, taking albums at index 0 to 3 from
 * the bound list. Each card's click listener looks up its album only when tapped, so a rebind
 * changes where cards lead and a card with no album does nothing. updateOneClass fills one card:
 * cover, audio or video badge, lesson count, title, member crown and a line of interest names.
 */
package com.hq.tutor.activity.mainpage;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hq.tutor.R;
import com.hq.tutor.jump.JumpHandler;
import com.hq.tutor.model.Album;
import com.hq.tutor.model.Interest;

import java.util.List;

public class MainPageAlbumContentViewHolder extends RecyclerView.ViewHolder {
    public static MainPageAlbumContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mainpage_album_content_group, parent, false);
        return new MainPageAlbumContentViewHolder(view);
    }

    // Group1
    private ViewGroup mLayoutGroup1;
    private ViewGroup mClassContent1;
    private ViewGroup mClassContent2;

    // Group2
    private ViewGroup mLayoutGroup2;
    private ViewGroup mClassContent3;
    private ViewGroup mClassContent4;

    private List<Album> mAlbumList;
    private FragmentActivity mActivity;

    public MainPageAlbumContentViewHolder(View itemView) {
        super(itemView);
        mLayoutGroup1 = itemView.findViewById(R.id.layout_group1);
        mLayoutGroup2 = itemView.findViewById(R.id.layout_group2);
        mClassContent1 = itemView.findViewById(R.id.layout_class1);
        mClassContent2 = itemView.findViewById(R.id.layout_class2);
        mClassContent3 = itemView.findViewById(R.id.layout_class3);
        mClassContent4 = itemView.findViewById(R.id.layout_class4);
        // Cards 1 to 4 open the album at list index 0 to 3, passing its type and id.
        mClassContent1.setOnClickListener(v -> {
            Album album = getAlbum(0);
            if (album == null) return;
            JumpHandler.jumpToAlbum(mActivity, album.type, album.id, -1);
        });
        mClassContent2.setOnClickListener(v -> {
            Album album = getAlbum(1);
            if (album == null) return;
            JumpHandler.jumpToAlbum(mActivity, album.type, album.id, -1);
        });
        mClassContent3.setOnClickListener(v -> {
            Album album = getAlbum(2);
            if (album == null) return;
            JumpHandler.jumpToAlbum(mActivity, album.type, album.id, -1);
        });
        mClassContent4.setOnClickListener(v -> {
            Album album = getAlbum(3);
            if (album == null) return;
            JumpHandler.jumpToAlbum(mActivity, album.type, album.id, -1);
        });
    }

    public void bindClassContent(FragmentActivity activity, List<Album> albumList) {
        mAlbumList = albumList;
        mActivity = activity;

        // Group1
        mLayoutGroup1.setVisibility(View.GONE);
        mLayoutGroup2.setVisibility(View.GONE);
        // Both rows were just hidden, so a reused holder shows nothing from an earlier list when
        // this one is null or empty.
        if (mAlbumList == null || mAlbumList.size() == 0) {
            return;
        }
        mLayoutGroup1.setVisibility(View.VISIBLE);
        Album albumClass1 = getAlbum(0);
        updateOneClass(albumClass1, mClassContent1);
        Album albumClass2 = getAlbum(1);
        // With only one album the second card turns INVISIBLE rather than GONE, so it keeps its
        // space in the row.
        if (albumClass2 == null) {
            mClassContent2.setVisibility(View.INVISIBLE);
        } else {
            updateOneClass(albumClass2, mClassContent2);
        }

        // Group2
        Album albumClass3 = getAlbum(2);
        // The second row appears only when a third album exists. Example: three albums show both
        // cards of row 1, card 3 in row 2 and an invisible card 4; albums past index 3 are never
        // shown.
        if (albumClass3 == null) {
            return;
        }
        mLayoutGroup2.setVisibility(View.VISIBLE);
        updateOneClass(albumClass3, mClassContent3);
        Album albumClass4 = getAlbum(3);
        if (albumClass4 == null) {
            mClassContent4.setVisibility(View.INVISIBLE);
        } else {
            updateOneClass(albumClass4, mClassContent4);
        }
    }

    private Album getAlbum(int index) {
        // An index past the end gives null, which callers treat as no album.
        if (index >= mAlbumList.size()) {
            return null;
        }
        return mAlbumList.get(index);
    }

    private void updateOneClass(Album album, ViewGroup layoutClassContent) {
        ImageView classImage = layoutClassContent.findViewById(R.id.imageview_class_image);
        ImageView classTypeImage = layoutClassContent.findViewById(R.id.imageview_class_type);
        TextView textView = layoutClassContent.findViewById(R.id.textview_class_text);
        TextView titleText = layoutClassContent.findViewById(R.id.textview_class_title);
        TextView descText = layoutClassContent.findViewById(R.id.textview_class_desc);
        // A card may have been made invisible by an earlier bind, so it is made visible again
        // here.
        layoutClassContent.setVisibility(View.VISIBLE);
        if (album.isVip == 1) {
            View crownImage = layoutClassContent.findViewById(R.id.imageview_member_crown);
            crownImage.setVisibility(View.VISIBLE);
        } else {
            layoutClassContent.findViewById(R.id.imageview_member_crown).setVisibility(View.GONE);
        }
        Glide.with(mActivity).load(album.cover)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                .placeholder(R.drawable.icon_mainpage_class_content_default)
                .into(classImage);
        // Types 1 and 5 get the audio badge; every other type gets the video badge.
        if (album.type == 1 || album.type == 5) {
            classTypeImage.setImageResource(R.drawable.icon_mainpage_album_audio_type);
        } else {
            classTypeImage.setImageResource(R.drawable.icon_mainpage_album_video_type);
        }
        // The count is shown with the unit 节 after it.
        textView.setText(album.contentNum + "节");
        // An empty name clears the title left by an earlier bind.
        if (!TextUtils.isEmpty(album.name)) {
            titleText.setText(album.name);
        } else {
            titleText.setText("");
        }
        StringBuilder descBuilder = new StringBuilder();
        // Interest names are joined with a space after each, so "A" and "B" give "A B ", and an
        // empty list gives an empty line.
        for (Interest interest : album.interests) {
            descBuilder.append(interest.interestName);
            descBuilder.append(" ");
        }
        descText.setText(descBuilder.toString());
    }
}
