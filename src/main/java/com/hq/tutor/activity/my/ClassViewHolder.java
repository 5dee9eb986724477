/*
 * RecyclerView holder for one MyStudy course cell, with the same navigation as ClassInfoView.
 * createViewHolder inflates view_class_content, and the constructor installs one click listener
 * that reads whatever entry was bound last. bindMyStudy fills in the cover, type badge, progress,
 * title and an interest line. Child views are looked up on every bind rather than cached.
 */
package com.hq.tutor.activity.my;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hq.tutor.R;
import com.hq.tutor.activity.albumdetail.AudioAlbumActivity;
import com.hq.tutor.activity.albumdetail.VideoAlbumActivity;
import com.hq.tutor.model.Interest;
import com.hq.tutor.network.user.MyStudy;

public class ClassViewHolder extends RecyclerView.ViewHolder {
    private View mRootView;
    private MyStudy mMyStudy;

    public static ClassViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the parent's layout params are not applied to the root;
        // parent supplies only the context.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_class_content, null, false);
        return new ClassViewHolder(rootView);
    }

    public ClassViewHolder(View itemView) {
        super(itemView);
        mRootView = itemView;
        // Set once per holder. Because it reads mMyStudy at click time, a recycled holder opens
        // the entry from its latest bind.
        mRootView.setOnClickListener(view -> {
            if (mMyStudy == null) {
                return;
            }
            if (mMyStudy.type == 1 || mMyStudy.type == 5) {
                Intent intent = new Intent(mRootView.getContext(), AudioAlbumActivity.class);
                intent.putExtra("albumid", "" + mMyStudy.id);
                mRootView.getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(mRootView.getContext(), VideoAlbumActivity.class);
                intent.putExtra("albumid", "" + mMyStudy.id);
                mRootView.getContext().startActivity(intent);
            }
        });
    }

    public void bindMyStudy(MyStudy myStudy) {
        mMyStudy = myStudy;
        ImageView imageViewClassImage = mRootView.findViewById(R.id.imageview_class_image);
        Glide.with(mRootView.getContext()).load(myStudy.cover).into(imageViewClassImage);
        ImageView classType = mRootView.findViewById(R.id.imageview_class_type);
        if (myStudy.type == 1 || myStudy.type == 5) {
            classType.setImageResource(R.drawable.icon_mainpage_album_audio_type);
        } else {
            classType.setImageResource(R.drawable.icon_mainpage_album_video_type);
        }
        ((TextView) mRootView.findViewById(R.id.textview_class_text)).setText(myStudy.percentage);
        ((TextView) mRootView.findViewById(R.id.textview_class_title)).setText(myStudy.name);
        TextView textView = mRootView.findViewById(R.id.textview_class_desc);
        // Each interest name is followed by a space, e.g. [Art, Music] gives "Art Music ". A null
        // list leaves the description empty, which also clears text left by a previous bind.
        StringBuilder builder = new StringBuilder();
        if (myStudy.interests != null) {
            for (Interest interest : myStudy.interests) {
                builder.append(interest.interestName).append(" ");
            }
        }
        textView.setText(builder.toString());
    }
}
